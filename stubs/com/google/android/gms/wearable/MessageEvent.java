// Stand-in for play-services-wearable's MessageEvent: a message received from another node.
package com.google.android.gms.wearable;

public interface MessageEvent {

    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
