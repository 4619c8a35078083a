package LR

import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri

/**
 * Plays the notification sound on the alarm stream, so it is heard even in silent mode.
 */
object AlertHelper {
    @JvmStatic
    fun alert(context: Context) {
        val stored = Preferences.getNotificationRingtone(context)
        // An empty stored value means no sound was chosen, so the system default notification
        // sound is used.
        val uri = if (stored.isEmpty()) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) else Uri.parse(stored)
        // A URI that cannot be played gives null, and then nothing sounds.
        val ringtone = RingtoneManager.getRingtone(context, uri) ?: return
        ringtone.audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
        ringtone.play()
    }
}
