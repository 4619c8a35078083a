package LR

import android.content.Context
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth

/**
 * The Dropbox link: signing in stores the account's tokens, signing out removes them. While the
 * sign-in screen is away the link is pending.
 */
class DropBoxHelper(private val context: Context) {
    class UploadResult(@JvmField val success: Boolean, @JvmField val message: String?)

    /** Whether tokens are stored; a sign-in that came back while pending stores its tokens first. */
    fun isLinked(): Boolean {
        val credential = Auth.getDbxCredential()
        if (isDropBoxPending() && credential != null)
            Preferences.setDropboxTokens(context, false, credential.accessToken, credential.refreshToken ?: "")
        return Preferences.getDropboxAccessKey(context).isNotEmpty()
    }

    fun startAuthentication() = Auth.startOAuth2PKCE(context, APP_KEY, requestConfig())

    fun clearAuthentication() = Preferences.setDropboxTokens(context, true, "", "")

    companion object {
        const val APP_KEY = "lifereminders"

        @Volatile
        private var pending = false

        @JvmStatic
        fun isDropBoxPending(): Boolean = pending

        @JvmStatic
        fun setDropBoxPending(value: Boolean) {
            pending = value
        }

        @JvmStatic
        fun requestConfig(): DbxRequestConfig = DbxRequestConfig.newBuilder(APP_KEY).build()
    }
}
