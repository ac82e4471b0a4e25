// Stand-in for play-services-wearable's Wearable: entry point to an in-process data layer (see LocalDataLayer).
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import standin.LocalApi;

public final class Wearable {
    static final Api.ClientKey<LocalApi.Client> KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Wearable.API", KEY);
    public static final MessageApi MessageApi = new LocalDataLayer();
    public static final NodeApi NodeApi = new LocalDataLayer();

    private Wearable() {
    }

    /**
     * Lists every node of the application; the library leaves out the local device's own node.
     */
    public static NodeClient getNodeClient(Context context) {
        return LocalDataLayer.nodeClient(context);
    }
}
