// Stand-in for play-services-fitness's FitnessOptions: the data types (and access) an app asks the user for.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Map<DataType, Integer> accesses;

    private FitnessOptions(Map<DataType, Integer> accesses) {
        this.accesses = accesses;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        // Every data type gives its read scope here, even when ACCESS_WRITE was asked for; the
        // library implies a read-write scope in that case.
        List<Scope> scopes = new ArrayList<>();
        for (DataType type : accesses.keySet()) {
            if (!scopes.contains(type.getReadScope())) {
                scopes.add(type.getReadScope());
            }
        }
        return scopes;
    }

    /** One int entry per data type: its name mapped to the access asked for. */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        accesses.forEach((type, access) -> bundle.putInt(type.getName(), access));
        return bundle;
    }

    public static final class Builder {
        private final Map<DataType, Integer> accesses = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder addDataType(DataType type, int access) {
            accesses.put(type, access);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashMap<>(accesses));
        }
    }
}
