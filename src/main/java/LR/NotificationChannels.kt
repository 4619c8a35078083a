/*
 * Caches the group-notification preference in a shared companion field. The first isEnabled call
 * reads Preferences, while setEnabled changes only the cache and never writes the preference back.
 */
package LR

import android.content.Context

abstract class NotificationChannels {
    companion object {
        private var cachedValue: Boolean? = null

        fun isEnabled(context: Context): Boolean {
            if (cachedValue == null) {
                cachedValue = Preferences.isGroupNotificationEnabled(context)
            }
            return cachedValue!!
        }

        fun setEnabled(enabled: Boolean) {
            cachedValue = enabled
        }
    }
}
