// Stand-in for play-services-fitness's Value: one int or float value of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final Number number;

    Value(int value) {
        number = value;
    }

    Value(float value) {
        number = value;
    }

    public int asInt() {
        if (!(number instanceof Integer)) {
            throw new IllegalStateException("Value is not in int format");
        }
        return number.intValue();
    }

    public float asFloat() {
        if (!(number instanceof Float)) {
            throw new IllegalStateException("Value is not in float format");
        }
        return number.floatValue();
    }
}
