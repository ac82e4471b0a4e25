// Stand-in for play-services-fitness's RecordingClient: records an account's subscriptions to data types.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {
    private final FitnessStore store;
    private final GoogleSignInAccount account;

    RecordingClient(FitnessStore store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    public Task<Void> subscribe(DataType type) {
        // Only noted; unlike the library, no data is then recorded.
        store.subscribe(account, type);
        return Tasks.forResult(null);
    }
}
