/*
 * Handles the last known location: when present it goes to the weather lookup, and when null a
 * fresh location request follows.
 */
package com.miletia.chronos

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSuccessListener(private val engine: WatchFace.Engine) :
    OnSuccessListener<Location?> {

    override fun onSuccess(location: Location?) {
        when (location) {
            null -> engine.requestLocation()
            else -> engine.getWeatherByLocation(location)
        }
    }
}
