package LR

import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationManagerCompat

/**
 * What this device's Android version allows, and the PendingIntent flags that follow from it.
 */
object DeviceCapabilities {
    /**
     * True on this release and every later one; level is an API level such as
     * Build.VERSION_CODES.O.
     */
    @JvmStatic
    fun isSdkAtLeast(level: Int): Boolean = Build.VERSION.SDK_INT >= level

    /**
     * Both ends are inclusive: isApiInRange(26, 28) is true on 26, 27 and 28. It is never true
     * when min is above max.
     */
    @JvmStatic
    fun isApiInRange(min: Int, max: Int): Boolean = Build.VERSION.SDK_INT in min..max

    /** Before Android 8 there are no notification channels. */
    @JvmStatic
    fun isLegacy(): Boolean = !isSdkAtLeast(Build.VERSION_CODES.O)

    /** From Android 10 apps may not turn the screen on or start screens from the background. */
    @JvmStatic
    fun isModern(): Boolean = isSdkAtLeast(Build.VERSION_CODES.Q)

    /** From Android 13 posting notifications needs the user's permission. */
    @JvmStatic
    fun needsNotificationPermission(): Boolean = isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)

    /** From Android 10 apps write to their own storage without the storage permission. */
    @JvmStatic
    fun hasScopedStorage(): Boolean = isSdkAtLeast(Build.VERSION_CODES.Q)

    /** From Android 13 audio files are read with READ_MEDIA_AUDIO. */
    @JvmStatic
    fun usesMediaAudioPermission(): Boolean = isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)

    /** The platform date and time pickers exist from Android 5. */
    @JvmStatic
    fun supportsNativePicker(): Boolean = isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)

    /** The given flags, immutable where the platform knows the flag. */
    @JvmStatic
    fun pendingIntentFlags(flags: Int): Int =
        if (isSdkAtLeast(Build.VERSION_CODES.M)) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /** The given flags, mutable (for fill-in intents) where the platform asks for it. */
    @JvmStatic
    fun mutableFlags(flags: Int): Int =
        if (isSdkAtLeast(Build.VERSION_CODES.S)) flags or PendingIntent.FLAG_MUTABLE else flags

    @JvmStatic
    fun isKeyguardLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    /** Whether the user lets this app post notifications. */
    @JvmStatic
    fun canShowNotifications(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** One short vibration. */
    @JvmStatic
    fun vibrate(context: Context) {
        // Vibrating needs the VIBRATE permission in the manifest; without it the call throws
        // SecurityException.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists only from Android 8, so older releases take the duration-only
        // call.
        if (isSdkAtLeast(Build.VERSION_CODES.O)) {
            // Lasts 500 ms at the default strength, the same length as the older branch, so both
            // feel alike.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(500)
        }
    }
}
