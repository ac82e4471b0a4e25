// Stand-in store behind the Fit clients: subscriptions and data points in memory, one store per application.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FitnessStore {
    /**
     * Nothing is kept once the process ends, unlike Google Fit, which stores the history
     * persistently.
     */
    private static final Map<Context, FitnessStore> stores = new HashMap<>();

    final Map<GoogleSignInAccount, Set<DataType>> subscriptions = new HashMap<>();
    final List<DataPoint> points = new ArrayList<>();

    static FitnessStore of(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), application -> new FitnessStore());
    }

    void subscribe(GoogleSignInAccount account, DataType type) {
        subscriptions.computeIfAbsent(account, a -> new HashSet<>()).add(type);
    }
}
