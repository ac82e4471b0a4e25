// Stand-in for play-services-wearable's Node: a device in the data layer.
package com.google.android.gms.wearable;

public interface Node {

    String getId();

    String getDisplayName();

    boolean isNearby();
}
