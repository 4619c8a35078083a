/*
 * Runs one blocking sync pass. It loads the stored sync user, takes and resets the pending
 * reminder changes, and posts them as JSON with HTTP Basic authentication built from the email and
 * API token. It then hands the server's JSON answer to ReminderSyncManager together with what was
 * sent. Response.isDone tells the caller whether another pass is needed.
 */
package LR

import android.content.Context
import android.util.Base64
import com.welrolix.LifeReminders.Utils.Core.UserEntry
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/** One sync pass: sends the unsynced data to the sync server and applies what it answers. */
class SyncClient {
    class Response(val isDone: Boolean)

    fun sync(context: Context): Response {
        /**
         * The pending flag is cleared before the pass, so a change marked while the request runs
         * sets it again and the pass reports not done.
         */
        AppState.setPendingSync(false)
        val user = UserEntry()
        user.loadFromPreferences(context)
        if (!user.isLoggedIn) return Response(true)
        val manager = ReminderSyncManager()
        val sent = manager.getSyncDataAndReset(context)
        val auth = Base64.encodeToString("${user.email}:${user.apiToken}".toByteArray(), Base64.NO_WRAP)
        val request = Request.Builder()
            .url(SyncHttpHelper.url(context, "https://api.sync-service.example/api/v1.0/reminders/sync"))
            .addHeader("Authorization", "Basic $auth")
            .post(sent.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        try {
            SyncHttpHelper.client().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return Response(true)
                manager.applySyncResponse(context, sent, JSONObject(response.body!!.string()))
            }
        } catch (e: IOException) {
            ErrorReporter.report(context, e)
            return Response(true)
        }
        return Response(!AppState.hasPendingSync() && !ReminderDatabase.hasUnsyncedData(context))
    }
}
