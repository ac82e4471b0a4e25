// Stand-in for play-services-wearable's MessageApi: send messages to nodes and listen for them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * This stub declares only the plain addListener, while the library's MessageApi also has an
 * overload that filters messages by a Uri.
 */
public interface MessageApi {

    PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener);

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    interface SendMessageResult extends Result {
        int getRequestId();
    }
}
