package com.miletia.chronos

private const val TAG = "chronos"
private const val TAGSENSOR = "tagsensor"
private const val TAGWEATHER = "flatweather"

/**
 * Updates rate in milliseconds for interactive mode. We update once a second to advance the
 * second hand.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Smooth-motion redraw interval: 10 ms gives about 100 updates per second.
 */
private const val INTERACTIVE_UPDATE_RATE_MS_SMOOTH = 10

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

private const val HOUR_STROKE_WIDTH = 7f
/**
 * The minute hand uses the same stroke width as the hour hand.
 */
private const val MINUTE_STROKE_WIDTH = HOUR_STROKE_WIDTH

private const val SECOND_TICK_STROKE_WIDTH = 2f

private const val SHADOW_RADIUS = 6f
private const val CENTER_GAP_AND_CIRCLE_RADIUS = 74f
