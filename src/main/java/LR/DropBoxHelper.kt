package LR

import android.content.Context
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import java.net.URL

/**
 * The Dropbox link: signing in stores the account's tokens, signing out removes them. While the
 * sign-in screen is away the link is pending.
 */
class DropBoxHelper(private val context: Context) {
    /**
     * Carries the outcome of DropboxUploader.upload; on failure the message is the last failing
     * file's.
     */
    class UploadResult(@JvmField val success: Boolean, @JvmField val message: String?)

    /** Whether tokens are stored; a sign-in that came back while pending stores its tokens first. */
    fun isLinked(): Boolean {
        val credential = Auth.getDbxCredential()
        /**
         * Auth's credential is stored only while a sign-in is pending; otherwise it is ignored
         * here.
         */
        if (isDropBoxPending() && credential != null)
            /**
             * A missing refresh token is stored as an empty string.
             */
            Preferences.setDropboxTokens(context, false, credential.accessToken, credential.refreshToken ?: "")
        /**
         * Linked means a non-empty stored access key.
         */
        return Preferences.getDropboxAccessKey(context).isNotEmpty()
    }

    /**
     * The tokens this sign-in yields are picked up by isLinked while the link is pending.
     */
    fun startAuthentication() = Auth.startOAuth2PKCE(context, APP_KEY, requestConfig(context))

    /** The client of the linked account. */
    fun client(): DbxClientV2 = DbxClientV2(requestConfig(context), DbxCredential(
        Preferences.getDropboxAccessKey(context), Long.MAX_VALUE, Preferences.getDropboxRefreshToken(context), APP_KEY))

    /**
     * Stores empty tokens, so isLinked reports false afterwards.
     */
    fun clearAuthentication() = Preferences.setDropboxTokens(context, true, "", "")

    companion object {
        const val APP_KEY = "lifereminders"

        // Volatile so a change made on one thread is seen by reads on others.
        @Volatile
        private var pending = false

        @JvmStatic
        fun isDropBoxPending(): Boolean = pending

        @JvmStatic
        fun setDropBoxPending(value: Boolean) {
            pending = value
        }

        /** The SDK's settings; with a server set, requests go there instead of Dropbox's hosts. */
        @JvmStatic
        fun requestConfig(context: Context): DbxRequestConfig {
            // No server set: the SDK's default requestor and hosts are used.
            val server = Preferences.getDropboxServerUrl(context) ?: return DbxRequestConfig.newBuilder(APP_KEY).build()
            return DbxRequestConfig.newBuilder(APP_KEY).withHttpRequestor(ServerRequestor(server)).build()
        }
    }

    /** Sends each request to the same path on the given server. */
    private class ServerRequestor(private val server: String) : HttpRequestor() {
        private val http = StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE)

        /**
         * Keeps only the path and query of the SDK's URL and appends them to the server without
         * its trailing slashes; e.g. server "s/" and path "/2/files/upload" give
         * "s/2/files/upload".
         */
        private fun at(url: String) = server.trimEnd('/') + URL(url).file

        override fun doGet(url: String, headers: Iterable<Header>): Response = http.doGet(at(url), headers)

        override fun startPost(url: String, headers: Iterable<Header>): Uploader = http.startPost(at(url), headers)

        override fun startPut(url: String, headers: Iterable<Header>): Uploader = http.startPut(at(url), headers)
    }
}
