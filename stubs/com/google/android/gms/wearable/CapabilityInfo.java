// Stand-in for play-services-wearable's CapabilityInfo: a capability and the nodes offering it.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {

    String getName();

    Set<Node> getNodes();
}
