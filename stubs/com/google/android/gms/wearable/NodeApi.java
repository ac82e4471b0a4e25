// Stand-in for play-services-wearable's NodeApi: lists the nodes connected to this one.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

public interface NodeApi {

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }
}
