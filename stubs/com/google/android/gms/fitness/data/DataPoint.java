// Stand-in for play-services-fitness's DataPoint: a timestamped set of values, one per field of its type.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final Value[] values;
    private long timestampNanos;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        this.values = new Value[dataType.getFields().size()];
    }

    public DataPoint setTimestamp(long time, TimeUnit unit) {
        timestampNanos = unit.toNanos(time);
        return this;
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public DataPoint setIntValues(int... values) {
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(values[i]);
        }
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(values[i]);
        }
        return this;
    }

    public Value getValue(Field field) {
        // A field that was never set gives null here, whereas the library returns an unset Value.
        return values[dataType.getFields().indexOf(field)];
    }

    public DataType getDataType() {
        return dataType;
    }
}
