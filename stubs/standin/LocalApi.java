// Stand-in helper: a Google Play services Api whose client "connects" inside this process, used by the Wear and Fit stand-ins.
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Builds a Play services Api whose client connects inside the process: create wires a builder that
 * returns a Client, and Client.connect posts a task to the given looper that sets connected,
 * reports a successful binding and calls onConnected with null, without binding to any service.
 */
public final class LocalApi {

    private LocalApi() {
    }

    public static Api<Api.ApiOptions.NoOptions> create(String name, Api.ClientKey<LocalApi.Client> key) {
        Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions> builder =
                new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
                    @Override
                    public Client buildClient(Context context, Looper looper, ClientSettings settings,
                            Api.ApiOptions.NoOptions options,
                            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                            GoogleApiClient.OnConnectionFailedListener failedListener) {
                        return new Client(context, looper, connectionCallbacks);
                    }
                };
        return new Api<>(name, builder, key);
    }

    public static class Client implements Api.Client {
        public final Context context;
        public final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            new Handler(looper).post(() -> {
                connected = true;
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                connectionCallbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
