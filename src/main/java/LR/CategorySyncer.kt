package LR

import android.content.Context

/**
 * Tells the sync server about categories removed on this device.
 */
object CategorySyncer {
    /** A category deleted here is deleted on the server at the next sync of a signed-in user. */
    @JvmStatic
    fun deleteRemote(context: Context, categoryUid: String) {
        SyncStatus.requestSync(context, true)
    }

    /** Whether the reminder's sound plays on the alarm stream as well, which its flags or the settings ask for. */
    @JvmStatic
    fun shouldAlert(context: Context, flags: Int, isCanceled: Boolean): Boolean {
        if (isCanceled) return false
        return if (Logger.hasFlag(flags, Reminder.FLAG_SETTINGS_SOUND_ALLWAYS_DEFAULT)) Preferences.isNotificationSoundAlways(context)
        else Logger.hasFlag(flags, Reminder.FLAG_SETTINGS_SOUND_ALLWAYS)
    }

    /** The notification channel of a category with these alerts, created when missing. */
    @JvmStatic
    fun ensureNotificationChannel(
        context: Context, categoryUid: String, sound: Boolean, vibrate: Boolean, led: Boolean,
        popup: Boolean, insistent: Boolean, speak: Boolean, soundAlways: Boolean, dontSave: Boolean,
        custom: Boolean
    ): String {
        val channelId = NotifyHelper.channelFor(categoryUid, sound, vibrate, led)
        NotifyHelper.ensureChannel(context, channelId, sound, vibrate, led)
        return channelId
    }
}
