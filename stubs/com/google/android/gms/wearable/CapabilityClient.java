// Stand-in for play-services-wearable's CapabilityClient: holds only the capability listener interface.
package com.google.android.gms.wearable;

public abstract class CapabilityClient {

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }
}
