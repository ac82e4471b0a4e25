// Stand-in for play-services-fitness's HistoryClient: inserts data points into the store and reads them back.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final FitnessStore store;

    HistoryClient(FitnessStore store) {
        this.store = store;
    }

    public Task<Void> insertData(DataSet dataSet) {
        // Points are stored without any check of the data set or of permissions, and the task
        // succeeds at once; the library's task can fail, for example without the needed
        // permission.
        store.points.addAll(dataSet.getDataPoints());
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            List<DataPoint> points = new ArrayList<>();
            for (DataPoint point : store.points) {
                long time = point.getTimestamp(TimeUnit.NANOSECONDS);
                if (point.getDataType() == type && time >= start && time < end) {
                    points.add(point);
                }
            }
            points.sort(Comparator.comparingLong(point -> point.getTimestamp(TimeUnit.NANOSECONDS)));
            DataSet dataSet = DataSet.create(type);
            points.forEach(dataSet::add);
            dataSets.add(dataSet);
        }
        return Tasks.forResult(new DataReadResponse(dataSets));
    }
}
