package LR

import android.content.Context
import com.welrolix.LifeReminders.Utils.Core.UserEntry

/** Whether this device is registered for sync, that is, a sync user is signed in. */
object DeviceRegistration {
    @JvmStatic
    fun isRegistered(context: Context): Boolean {
        val user = UserEntry()
        user.loadFromPreferences(context)
        return user.isLoggedIn
    }
}
