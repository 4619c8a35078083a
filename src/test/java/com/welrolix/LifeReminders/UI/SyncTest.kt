/*
 * Exercises sync against a StubServer whose URL device() stores as the sync server preference, so
 * every sync request goes to it. Each test also gets a fresh WorkManager, the network marked
 * online and a Google account on the device. signIn() walks the sync screen and leaves the user
 * signed in with token reg-1 registered. Other tests build on that state, read the server's users,
 * reminders and registration ids directly, and use eventually() to wait for work that finishes off
 * the main thread.
 */
package com.welrolix.LifeReminders.UI

import LR.Reminder
import LR.ReminderDatabase
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.view.View
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.welrolix.LifeReminders.Services.MyFcmListenerService
import com.welrolix.LifeReminders.Services.SyncIntentServiceWorker
import com.welrolix.LifeReminders.Utils.Core.UserEntry
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.online
import com.welrolix.LifeReminders.useFreshWorkManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Sync: Google sign-in, the sync exchange with the sync server (the stub server here), pushes, tokens, sign-out. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer(0)
    /**
     * One account name serves as the device account, the chooser's answer, and the key into the
     * server's maps.
     */
    private val email = "ann@example.com"

    @Before
    fun device() {
        useFreshWorkManager(context)
        online(context)
        shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_sync_server_url", server.url()).commit()
    }

    @After
    fun stop() = server.stop()

    /**
     * Each call creates a new messaging service instance.
     */
    private fun fcm() = Robolectric.buildService(MyFcmListenerService::class.java).create().get()

    /**
     * Stores a reminder with only a label and a time one hour ahead, then returns the stored row
     * so fields filled in on insert, such as uid, are present.
     */
    private fun localReminder(label: String): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.setSheduleTimeValue(System.currentTimeMillis() + 3600000)
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        return ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
    }

    /**
     * Returns an empty map while the user has no sync data on the server.
     */
    private fun serverReminders() = server.syncData[email]?.get("reminders") ?: emptyMap()

    /** Signs in from the sync screen with the device's Google account; the first sync follows. */
    private fun signIn() {
        fcm().onNewToken("reg-1")
        val intent = Intent("com.welrolix.LifeReminders.ACTION_SYNC_LOGIN")
        val activity = Robolectric.buildActivity(SyncParamsActivity::class.java, intent).setup().get()
        val signIn = activity.findViewById<View>(com.welrolix.LifeReminders.R.id.signInView)
        // Sign-in stays disabled until the sync switch is turned on.
        assertFalse(signIn.isEnabled)
        activity.findViewById<View>(com.welrolix.LifeReminders.R.id.syncSwitch).performClick()
        signIn.performClick()
        // The account chooser must have been started for a result. It is answered with the account
        // name as if that account had been picked.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email))
        // The screen finishes only once sign-in completes, which may happen off the main thread.
        eventually { assertTrue(activity.isFinishing) }
        val user = UserEntry()
        user.loadFromPreferences(context)
        assertEquals(email, user.email)
        // The token received before sign-in, reg-1, must be registered for the user by the end of
        // sign-in.
        assertEquals(listOf("reg-1"), server.registrationIds[email])
    }

    /** Sends a sync exchange to the server as another device of the same user would. */
    private fun otherDeviceSends(reminder: JSONObject) {
        // Authenticates like the app does, with Basic auth over email and the api token from the
        // server's user record. The empty last-modified fields are sent along with the reminder to
        // the same sync endpoint.
        val apiToken = server.syncUsers[email]!!.get("api_token").asString
        val payload = JSONObject().put("reminders", JSONArray().put(reminder)).put("categories", JSONArray())
            .put("last_modified_reminders", "").put("last_modified_category", "")
        val request = Request.Builder().url(server.url() + "api/v1.0/reminders/sync")
            .addHeader("Authorization", "Basic " + Base64.encodeToString("$email:$apiToken".toByteArray(), Base64.NO_WRAP))
            .post(payload.toString().toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }

    /**
     * Sync runs as unique work named after the worker class, and this returns that work's infos.
     */
    private fun syncWorks() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncIntentServiceWorker::class.java.name).get()

    @Test
    fun signingInUploadsTheDevicesRemindersAndANewTokenReachesTheServer() {
        val local = localReminder("Dentist")
        signIn()
        // The server keys reminders by uid. Locally, the isSync flag is set once the upload is
        // done.
        eventually { assertEquals("Dentist", serverReminders()[local.uid]!!.get("label").asString) }
        eventually { assertTrue(ReminderDatabase.instance.getReminderByUri(context, local.getUri())!!.isSync) }

        fcm().onNewToken("reg-2")
        // A new token while signed in replaces the registered one.
        assertEquals(listOf("reg-2"), server.registrationIds[email])
    }

    @Test
    fun aRefusedTokenIsNotKeptAndAFailedUpdateDoesNotStopTheMessagingThread() {
        signIn()
        fcm().onNewToken("reg-2")
        // Revoking the api token on the server makes the next token update fail, so reg-3 is not
        // kept and the stored token stays reg-2.
        server.syncUsers[email]!!.addProperty("api_token", "revoked")
        fcm().onNewToken("reg-3")
        assertEquals("reg-2", UserEntry().apply { loadFromPreferences(context) }.registrationId)

        // The messaging library hands new tokens over on a background thread.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_sync_server_url", "no-scheme").commit()
        val service = fcm()
        var failure: Throwable? = null
        // The call runs on a separate thread and any throwable is captured, so the test checks
        // that the bad URL does not throw out of onNewToken.
        kotlin.concurrent.thread { try { service.onNewToken("reg-4") } catch (e: Throwable) { failure = e } }.join()
        assertNull(failure)
    }

    @Test
    fun aSyncPayloadHoldsAtMostTheConfiguredNumberOfReminders() {
        localReminder("One")
        localReminder("Two")
        // Two unsynced reminders exist but the limit is set to "1", so the payload must hold one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_debug_sync_max_items", "1").commit()
        assertEquals(1, LR.ReminderSyncManager().getUnsyncedReminders(context).length())
    }

    @Test
    fun anotherDevicesReminderAndItsDeletionArriveAfterAPush() {
        val local = localReminder("Dentist")
        signIn()
        // Waits for the sign-in sync to finish, so the pushes below are compared against a
        // finished work item.
        eventually { assertTrue(syncWorks().single().state.isFinished) }
        // The other device's reminder has the fields this device sends.
        val remote = JSONObject(serverReminders()[local.uid].toString())
        remote.put("uid", "remote-uid-1").put("label", "From the tablet")
        otherDeviceSends(remote)

        // A push with a parcel_id is expected to start a sync that brings the remote reminder
        // down.
        fcm().onMessageReceived(RemoteMessage("sync", mapOf("parcel_id" to "p1")))
        eventually { assertNotNull(ReminderDatabase.getReminderByUid(context, "remote-uid-1", false)) }
        assertEquals("From the tablet", ReminderDatabase.getReminderByUid(context, "remote-uid-1", false)!!.label)

        val lastSync = syncWorks().single().id
        // A push without a parcel_id, or one repeating the parcel id p1, must start no new sync.
        // The unique work's id staying the same proves it.
        fcm().onMessageReceived(RemoteMessage("sync", mapOf("other" to "x")))
        fcm().onMessageReceived(RemoteMessage("sync", mapOf("parcel_id" to "p1")))
        assertEquals(lastSync, syncWorks().single().id)

        // The same reminder marked is_deleted arrives with the new parcel id p2 and must be
        // removed locally.
        otherDeviceSends(remote.put("is_deleted", 1))
        fcm().onMessageReceived(RemoteMessage("sync", mapOf("parcel_id" to "p2")))
        eventually { assertNull(ReminderDatabase.getReminderByUid(context, "remote-uid-1", false)) }
    }

    @Test
    fun signingOutFromSettingsClearsTheUserAndTheSyncFlags() {
        val local = localReminder("Dentist")
        signIn()
        eventually { assertTrue(ReminderDatabase.instance.getReminderByUri(context, local.getUri())!!.isSync) }

        val intent = Intent("com.welrolix.LifeReminders.ACTION_SYNC_LOGOUT")
        val activity = Robolectric.buildActivity(SyncParamsActivity::class.java, intent).setup().get()
        // Opened for sign-out, the screen shows the total count of the user's reminders, which is
        // one here.
        eventually { assertEquals(context.getString(com.welrolix.LifeReminders.R.string.lblCountTotalReminder, "1"),
            activity.findViewById<android.widget.TextView>(com.welrolix.LifeReminders.R.id.fullNameText).text.toString()) }
        activity.findViewById<View>(com.welrolix.LifeReminders.R.id.signOutButton).performClick()

        // Sign-out finishes the screen at once, clears the stored login and resets the local
        // reminder's isSync flag.
        assertTrue(activity.isFinishing)
        val user = UserEntry()
        user.loadFromPreferences(context)
        assertFalse(user.isLoggedIn)
        assertFalse(ReminderDatabase.instance.getReminderByUri(context, local.getUri())!!.isSync)
    }
}
