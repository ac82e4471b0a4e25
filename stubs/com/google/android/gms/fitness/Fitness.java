// Stand-in for play-services-fitness's Fitness: the History API, the activity scope and the client factories.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import standin.LocalApi;

public final class Fitness {
    private static final Api.ClientKey<LocalApi.Client> HISTORY_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = LocalApi.create("Fitness.HISTORY_API", HISTORY_KEY);
    public static final Scope SCOPE_ACTIVITY_READ = new Scope(Scopes.FITNESS_ACTIVITY_READ);

    private Fitness() {
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient(FitnessStore.of(context), account);
    }

    /**
     * This stub ignores the account, so all accounts share one history; the library keeps each
     * account's data separate.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(FitnessStore.of(context));
    }
}
