package LR

import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Keeps the categories' notification channels in step with their flags, and tells the sync server
 * about categories removed on this device.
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
        // A canceled reminder never alerts, whatever its flags say.
        if (isCanceled) return false
        // With the default flag set, the user preference decides and the reminder's own
        // sound-always flag is not consulted.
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
        // Only categoryUid, sound, vibrate and led shape the channel; the other options do not
        // change which id is returned.
        val channelId = NotifyHelper.channelFor(categoryUid, sound, vibrate, led)
        NotifyHelper.ensureChannel(context, channelId, sound, vibrate, led)
        return channelId
    }

    /**
     * Each category's notification channel follows its flags: the channel for its alerts is made,
     * and channels of categories that no longer use them are removed.
     */
    @JvmStatic
    fun sync(context: Context) {
        // Notification channels exist only from Android 8.0 (API 26), so older versions have
        // nothing to keep in step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val used = HashSet<String>()
        for (category in ReminderDatabase.getCategories(context, false, false)) {
            val data = NotificationData()
            data.setCategoryUid(category!!.uid)
            data.applyCategoryFlags(context, category.flags)
            // used must hold every category's channel before the loop below runs, or live channels
            // would be deleted.
            used.add(data.ensureChannel(context))
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        for (channel in manager.notificationChannels) {
            // For an id such as "lr_abc_x" this yields "abc"; channels whose part is "app" are
            // always kept, and any other id missing from used is deleted.
            val uid = channel.id.removePrefix("lr_").substringBefore("_")
            if (uid != "app" && channel.id !in used) manager.deleteNotificationChannel(channel.id)
        }
    }
}
