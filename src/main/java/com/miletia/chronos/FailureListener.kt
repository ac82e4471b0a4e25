/*
 * When the location task fails, asks the engine for one fresh location instead.
 */
package com.miletia.chronos

import com.google.android.gms.tasks.OnFailureListener

internal class FailureListener(private val engine: WatchFace.Engine) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        engine.requestLocation()
    }
}
