/*
 * Passes the game rotation vector's first component, plus one, to the engine, which onDraw turns
 * into the reflection's sideways shift; other sensors and accuracy changes are ignored.
 */
package com.miletia.chronos

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class SensorListener(private val engine: WatchFace.Engine) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            engine.rotationSum = event.values[0] + 1
        }
    }

    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
    }
}
