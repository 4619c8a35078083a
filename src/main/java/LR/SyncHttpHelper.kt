package LR

import android.content.Context
import android.net.Uri
import okhttp3.OkHttpClient

/** The HTTP client of the sync server, and its addresses. */
object SyncHttpHelper {
    /**
     * A single client is shared by every call, so its connection pool and threads are reused.
     */
    private val client = OkHttpClient()

    @JvmStatic
    fun client(): OkHttpClient = client

    /** The given address, or its path on the server that the pref_sync_server_url setting names. */
    @JvmStatic
    fun url(context: Context, url: String): String {
        val server = Preferences.getSyncServerUrl(context)
        if (server.isNullOrEmpty()) return url
        // Only the encoded path of the given address is kept; its query and fragment are dropped.
        // Trailing slashes on the setting are trimmed so the path's leading slash is not doubled.
        return server.trimEnd('/') + Uri.parse(url).encodedPath
    }
}
