// Stand-in implementation of the Wear data layer: links the GoogleApiClients of one process.
// A client built with Wearable.API is a node while it is connected and has a message listener;
// nodes see each other only within the same application.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.LocalApi;

final class LocalDataLayer implements MessageApi, NodeApi {
    // Client has no equals(), so this map is keyed by identity.
    private static final Map<LocalApi.Client, Member> members = new LinkedHashMap<>();
    private static int nodeCount;
    private static int requestCount;

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        member(client).listeners.add(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        member(client).listeners.remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
            byte[] data) {
        Member sender = member(client);
        for (Member target : members.values()) {
            if (target.isNode() && target.nodeId.equals(nodeId) && target.application() == sender.application()) {
                MessageEvent event = new Message(++requestCount, path, data, sender.nodeId);
                new Handler(target.client.looper).post(() -> {
                    for (MessageListener listener : new ArrayList<>(target.listeners)) {
                        listener.onMessageReceived(event);
                    }
                });
                return PendingResults.immediatePendingResult(
                        new SendResult(Status.RESULT_SUCCESS, event.getRequestId()), client);
            }
        }
        return PendingResults.immediatePendingResult(new SendResult(new Status(CommonStatusCodes.ERROR), -1), client);
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Member caller = member(client);
        return PendingResults.immediatePendingResult(new NodesResult(nodes(caller.application(), caller)), client);
    }

    static NodeClient nodeClient(Context context) {
        return new NodeClient() {
            @Override
            public Task<List<Node>> getConnectedNodes() {
                return Tasks.forResult(nodes(context.getApplicationContext(), null));
            }
        };
    }

    private static Member member(GoogleApiClient client) {
        // Every GoogleApiClient gets its own node id on first use, counting up from node-1, so two
        // clients in one process look like two devices; the library gives all clients on a device
        // the local node's id.
        return members.computeIfAbsent(client.getClient(Wearable.KEY), c -> new Member(c, "node-" + ++nodeCount));
    }

    /** The nodes of the given application, leaving out {@code exclude}. */
    private static List<Node> nodes(Context application, Member exclude) {
        List<Node> nodes = new ArrayList<>();
        for (Member member : members.values()) {
            if (member != exclude && member.isNode() && member.application() == application) {
                nodes.add(new LocalNode(member.nodeId));
            }
        }
        return nodes;
    }

    private static final class Member {
        final LocalApi.Client client;
        final String nodeId;
        final List<MessageListener> listeners = new ArrayList<>();

        Member(LocalApi.Client client, String nodeId) {
            this.client = client;
            this.nodeId = nodeId;
        }

        boolean isNode() {
            return client.isConnected() && !listeners.isEmpty();
        }

        Context application() {
            return client.context.getApplicationContext();
        }
    }

    private record LocalNode(String id) implements Node {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            // The node id doubles as the display name here, and every node counts as nearby; the
            // library gives the device's name and its real proximity.
            return id;
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }

    private record Message(int requestId, String path, byte[] data, String sourceNodeId) implements MessageEvent {
        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }

    private record SendResult(Status status, int requestId) implements SendMessageResult {
        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }
    }

    private record NodesResult(List<Node> nodes) implements GetConnectedNodesResult {
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }
    }
}
