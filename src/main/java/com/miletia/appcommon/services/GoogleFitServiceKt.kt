@file:JvmName("GoogleFitServiceKt")

package com.miletia.appcommon.services

import com.google.android.gms.common.api.GoogleApiClient

/**
 * Set by subscribe; reading it before then throws UninitializedPropertyAccessException.
 */
lateinit var fitClient: GoogleApiClient

internal const val FIT_TAG = "ChronosService Fit"

/**
 * Differs from BATTERY_FOREGROUND_ID so both foreground notifications can show at once.
 */
internal const val FIT_FOREGROUND_ID = 1339

/**
 * How long startTimer waits before getData runs again.
 */
internal const val FIT_RETRY_MS = 60_000L
