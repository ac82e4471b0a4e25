// Stand-in for play-services-fitness's DataReadRequest: which data types to read over which time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> dataTypes;
    private final long startNanos;
    private final long endNanos;

    private DataReadRequest(List<DataType> dataTypes, long startNanos, long endNanos) {
        this.dataTypes = dataTypes;
        this.startNanos = startNanos;
        this.endNanos = endNanos;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startNanos;
        private long endNanos;

        public Builder read(DataType type) {
            dataTypes.add(type);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startNanos = unit.toNanos(start);
            endNanos = unit.toNanos(end);
            return this;
        }

        public DataReadRequest build() {
            // No check here: the library throws when no data type or no valid time range was
            // given.
            return new DataReadRequest(List.copyOf(dataTypes), startNanos, endNanos);
        }
    }
}
