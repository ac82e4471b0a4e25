// Stand-in for play-services-fitness's DataType: a kind of fitness data, its fields and the scope to read it.
package com.google.android.gms.fitness.data;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class DataType {
    private static final Scope ACTIVITY_READ = new Scope(Scopes.FITNESS_ACTIVITY_READ);
    private static final Scope BODY_READ = new Scope(Scopes.FITNESS_BODY_READ);

    public static final DataType TYPE_STEP_COUNT_CUMULATIVE =
            new DataType("com.google.step_count.cumulative", ACTIVITY_READ, Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", ACTIVITY_READ, Field.FIELD_STEPS);
    public static final DataType TYPE_HEART_RATE_BPM =
            new DataType("com.google.heart_rate.bpm", BODY_READ, Field.FIELD_BPM);

    private final String name;
    private final Scope readScope;
    private final List<Field> fields;

    private DataType(String name, Scope readScope, Field... fields) {
        this.name = name;
        this.readScope = readScope;
        this.fields = List.of(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The OAuth scope that allows reading this type (used by FitnessOptions). */
    public Scope getReadScope() {
        return readScope;
    }
}
