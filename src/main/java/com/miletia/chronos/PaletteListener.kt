/*
 * Turns colours sampled from the theme background into hand colours: vibrant for the second hand,
 * light vibrant for the hour and minute hands, and dark muted for their glow.
 */
package com.miletia.chronos

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.graphics.Palette

internal class PaletteListener(private val engine: WatchFace.Engine) : Palette.PaletteAsyncListener {

    /**
     * When the palette lacks a swatch, the app colors are used instead; the shadow defaults to
     * transparent.
     */
    override fun onGenerated(palette: Palette) {
        engine.mWatchHandHighlightColor = palette.getVibrantColor(
            ContextCompat.getColor(
                engine.watchFace.applicationContext,
                R.color.watch_face_second
            )
        )
        engine.mWatchHandColor = palette.getLightVibrantColor(
            ContextCompat.getColor(
                engine.watchFace.applicationContext,
                R.color.watch_face_bg_secondary
            )
        )
        engine.mWatchHandShadowColor = palette.getDarkMutedColor(Color.TRANSPARENT)
        // The paints keep filters built from the old colours until this call rebuilds them from
        // the new fields.
        engine.updateWatchHandStyle()
    }
}
