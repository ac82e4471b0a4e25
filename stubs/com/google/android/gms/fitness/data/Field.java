// Stand-in for play-services-fitness's Field: a named field of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
    /** Step count, an int value. */
    public static final Field FIELD_STEPS = new Field("steps");
    /** Heart rate in beats per minute, a float value. */
    public static final Field FIELD_BPM = new Field("bpm");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
