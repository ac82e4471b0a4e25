// Stand-in for play-services-fitness's DataReadResponse: the data sets answered for a DataReadRequest.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public final class DataReadResponse {
    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public DataSet getDataSet(DataType type) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType() == type) {
                return dataSet;
            }
        }
        return DataSet.create(type);
    }
}
