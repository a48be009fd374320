/*
 * Gives short vibration feedback for taps, cart actions and order events on phones with different
 * Android versions. Each perform method passes a timing array to vibrateCompat, which gets a
 * Vibrator from getVibrator and tries up to four ways to play it: VibrationAttributes on API 31+,
 * AudioAttributes on API 26+, a plain VibrationEffect, and finally the old timing-based vibrate
 * call. createVibrationEffect turns the timings into a one-shot or a non-repeating waveform. No
 * state is kept between calls, and exceptions are logged rather than passed to the caller.
 */
package com.example.util

import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

object HapticHelper {
    private const val TAG = "HapticHelper"

    // Pattern for Order Status Notification: vibrate-pause-vibrate
    val ORDER_STATUS_NOTIFICATION_PATTERN = longArrayOf(0, 250, 150, 250)
    // Pattern for New Products Notification: soft-pause-soft
    val NEW_PRODUCTS_NOTIFICATION_PATTERN = longArrayOf(0, 150, 100, 150)

    /**
     * Prefers the VibratorManager's default vibrator on API 31+ and falls back to VIBRATOR_SERVICE
     * when that gives null or reports no hardware; each lookup tries the application context
     * first, then the given one. Returns null only if an exception escapes both lookups.
     */
    fun getVibrator(context: Context): Vibrator? {
        return try {
            val appContext = context.applicationContext ?: context
            var vibrator: Vibrator? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    val vibratorManager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                        ?: context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vibrator = vibratorManager?.defaultVibrator
                } catch (e: Exception) {
                    Log.d(TAG, "Error obteniendo VibratorManager, recurriendo a VIBRATOR_SERVICE: ${e.message}")
                }
            }

            // If both legacy lookups return null, the manager's vibrator is kept even when it has
            // no hardware, so the result may still report hasVibrator false; vibrateCompat checks
            // this again.
            if (vibrator == null || !vibrator.hasVibrator()) {
                // Keep the manager's vibrator when the legacy service is unavailable
                vibrator = (appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                    ?: (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                    ?: vibrator
            }
            vibrator
        } catch (e: Exception) {
            Log.w(TAG, "Error obteniendo servicio Vibrator", e)
            null
        }
    }

    /**
     * timings uses the waveform layout in milliseconds: initial off delay, then alternating on and
     * off spans; a single value means one pulse of that length. For example, 0, 60, 60, 60 is on
     * at once for 60, off for 60, on for 60. isTouch picks touch usage over notification usage.
     */
    fun vibrateCompat(context: Context, timings: LongArray, amplitudes: IntArray? = null, isTouch: Boolean = true) {
        try {
            val vibrator = getVibrator(context) ?: return

            if (!vibrator.hasVibrator()) {
                Log.d(TAG, "El dispositivo no reporta hardware de vibrador")
                return
            }

            // Each successful tier returns at once, so later tiers run only after the earlier one
            // threw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val usage = if (isTouch) VibrationAttributes.USAGE_TOUCH else VibrationAttributes.USAGE_NOTIFICATION
                try {
                    val attrs = VibrationAttributes.Builder()
                        .setUsage(usage)
                        .build()
                    vibrator.vibrate(createVibrationEffect(vibrator, timings, amplitudes), attrs)
                    return
                } catch (e: Exception) {
                    Log.d(TAG, "Fallo al vibrar con VibrationAttributes: ${e.message}, intentando AudioAttributes...")
                }
            }

            // Reached on API 26 to 30, or on API 31+ when the VibrationAttributes call threw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val usage = if (isTouch) AudioAttributes.USAGE_ASSISTANCE_SONIFICATION else AudioAttributes.USAGE_NOTIFICATION_EVENT
                try {
                    val audioAttrs = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(usage)
                        .build()
                    vibrator.vibrate(createVibrationEffect(vibrator, timings, amplitudes), audioAttrs)
                    return
                } catch (e: Exception) {
                    Log.d(TAG, "Fallo al vibrar con AudioAttributes: ${e.message}, intentando vibración directa...")
                    try {
                         vibrator.vibrate(createVibrationEffect(vibrator, timings, amplitudes))
                         return
                    } catch (std: Exception) {
                        Log.d(TAG, "Fallo al vibrar directamente con VibrationEffect: ${std.message}")
                    }
                }
            }

            // Legacy API
            if (timings.size == 1) {
                // Reached below API 26 or when all effect-based calls failed; amplitudes are
                // ignored here and -1 means play once without repeating.
                vibrator.vibrate(timings[0])
            } else {
                vibrator.vibrate(timings, -1)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error ejecutando vibración háptica", e)
        }
    }

    /**
     * Custom amplitudes are used only with more than one timing, an amplitudes array of the same
     * length, and hardware amplitude control; otherwise the default strength is used. For example,
     * timings 35 with null amplitudes gives createOneShot(35, DEFAULT_AMPLITUDE).
     */
    private fun createVibrationEffect(vibrator: Vibrator, timings: LongArray, amplitudes: IntArray?): VibrationEffect {
        return if (timings.size == 1) {
            val timing = timings[0]
            val amp = amplitudes?.firstOrNull() ?: VibrationEffect.DEFAULT_AMPLITUDE
            VibrationEffect.createOneShot(timing, amp)
        } else {
            if (amplitudes != null && amplitudes.size == timings.size && vibrator.hasAmplitudeControl()) {
                try {
                    VibrationEffect.createWaveform(timings, amplitudes, -1)
                } catch (e: Exception) {
                    // Fallback to a standard waveform pattern if custom amplitudes fail
                    VibrationEffect.createWaveform(timings, -1)
                }
            } else {
                VibrationEffect.createWaveform(timings, -1)
            }
        }
    }

    // 1. Click / Tap Feedback (short soft click)
    fun performClick(context: Context) {
        vibrateCompat(context, longArrayOf(35), isTouch = true)
    }

    // 2. Add to Cart Feedback (short click)
    fun performAddToCart(context: Context) {
        vibrateCompat(context, longArrayOf(50), isTouch = true)
    }

    // 3. Remove Item Feedback (short double pulse)
    fun performRemoveItem(context: Context) {
        // Two 60 ms pulses with a 60 ms gap, 180 ms in total.
        vibrateCompat(context, longArrayOf(0, 60, 60, 60), isTouch = true)
    }

    // 4. Quantity Change Feedback (light tick)
    fun performQuantityChange(context: Context) {
        vibrateCompat(context, longArrayOf(30), isTouch = true)
    }

    // 5. Order Confirmation / Success Feedback (vibrate-pause-vibrate)
    fun performOrderConfirmation(context: Context) {
        // The only preset that uses notification usage instead of touch usage; it runs 430 ms,
        // with the second pulse longer than the first.
        vibrateCompat(context, longArrayOf(0, 120, 90, 220), isTouch = false)
    }

    // 6. Local Success Feedback / Quick Feedback (vibrate-pause-vibrate)
    fun performSuccess(context: Context) {
        vibrateCompat(context, longArrayOf(0, 70, 70, 140), isTouch = true)
    }
}
