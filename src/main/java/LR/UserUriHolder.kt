package LR

import android.net.Uri

/** The URI of UserProvider's user table. */
object UserUriHolder {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.welrolix.LifeReminders.Providers.UserProvider/user")
}
