// Stand-in for play-services-wearable's NodeClient: Task-based access to the connected nodes.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.List;

public abstract class NodeClient {

    public abstract Task<List<Node>> getConnectedNodes();
}
