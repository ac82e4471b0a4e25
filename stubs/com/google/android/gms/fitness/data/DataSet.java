// Stand-in for play-services-fitness's DataSet: data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataType type) {
        return new DataSet(type);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint point) {
        // Takes any point, unlike the library, which checks that it matches this set.
        dataPoints.add(point);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public DataType getDataType() {
        return dataType;
    }
}
