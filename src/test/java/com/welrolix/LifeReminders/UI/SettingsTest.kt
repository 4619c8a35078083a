/*
 * Opens each settings activity and finds the PreferenceFragmentCompat it holds under the tag
 * "lrpref". Preferences are changed through that fragment as a user would. Each change is checked
 * through LR.Preferences or a side effect: cancelled speech work, posted notifications, started
 * intents, permission results or WorkManager jobs. Activities are kept as controllers when a test
 * must recreate, pause or feed a result back. Some tests grant permissions on the application's
 * shadow before building a screen, because what the screens show depends on them.
 */
package com.welrolix.LifeReminders.UI

import LR.Preferences
import android.Manifest
import android.content.pm.PackageManager
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.appcompat.app.AppCompatActivity
import com.welrolix.LifeReminders.UI.Preferences.PreferenceDateTime
import com.welrolix.LifeReminders.UI.Preferences.PreferenceCall
import com.welrolix.LifeReminders.UI.Preferences.PreferenceDefaults
import com.welrolix.LifeReminders.UI.Preferences.PreferenceEditor
import com.welrolix.LifeReminders.UI.Preferences.PreferenceSMS
import com.welrolix.LifeReminders.UI.Preferences.PreferenceTTS
import com.welrolix.LifeReminders.Services.TextToSpeechWorker
import com.welrolix.LifeReminders.useFreshWorkManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.welrolix.LifeReminders.UI.Preferences.PreferenceWear
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import LR.AppState
import LR.NotificationChannels
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.Preferences.ChannelSettingsActivity
import com.welrolix.LifeReminders.UI.Preferences.LifeRemindersPreference
import com.welrolix.LifeReminders.UI.Preferences.PreferenceBackup
import com.welrolix.LifeReminders.UI.Preferences.PreferenceMisc
import com.welrolix.LifeReminders.UI.Preferences.PreferenceNotification
import com.welrolix.LifeReminders.UI.Preferences.PreferenceUi
import com.welrolix.LifeReminders.settle
import org.robolectric.shadows.ShadowSubscriptionManager
import java.util.Locale
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings screens: each stores what the user changes. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The settings fragment the activity shows. */
    private fun shown(activity: AppCompatActivity) =
        activity.supportFragmentManager.findFragmentByTag("lrpref") as PreferenceFragmentCompat

    /**
     * Builds a fresh activity on each call and keeps no controller, so it suits only checks that
     * need no further lifecycle step or result.
     */
    private fun <T : AppCompatActivity> screen(type: Class<T>): PreferenceFragmentCompat =
        shown(Robolectric.buildActivity(type).setup().get())

    @Test
    fun theEditorDateDefaultsWatchAndSmsScreensStoreTheirSettings() {
        val editor = screen(PreferenceEditor::class.java)
        // One click leaves the check off, so it starts on; the editor test relies on that default
        // to refuse empty labels.
        editor.findPreference<SwitchPreferenceCompat>("pref_editor_check_empty")!!.performClick()
        assertFalse(Preferences.isEditorCheckEmpty(context))

        val dates = screen(PreferenceDateTime::class.java)
        val format = dates.findPreference<ListPreference>("pref_date_format")!!
        // Setting the value directly persists it to shared preferences, where getDateFormat reads
        // it.
        format.value = "yyyy-MM-dd"
        assertEquals("yyyy-MM-dd", Preferences.getDateFormat(context))
        // The summary shows a sample date rendered in the chosen pattern, not the pattern itself.
        assertEquals("2026-12-31", format.summary.toString())

        // The snooze dialog starts from these defaults.
        val defaults = screen(PreferenceDefaults::class.java)
        defaults.findPreference<EditTextPreference>("pref_snooze_default")!!.text = "15"
        defaults.findPreference<ListPreference>("pref_snooze_unit")!!.value = "1"
        // Both preferences are stored as strings and come back as ints: 15 and unit 1.
        assertEquals(listOf(15, 1), listOf(Preferences.getSnoozeDefault(context), Preferences.getSnoozeUnit(context)))

        val watch = screen(PreferenceWear::class.java)
        watch.findPreference<ListPreference>("pref_wear_snooze_unit")!!.value = "2"
        // The watch's snooze unit is read back as the int 2 from the stored "2".
        assertEquals(2, Preferences.getWearSnoozeUnit(context))

        // A failed SMS is retried this many times, this many minutes apart.
        val sms = screen(PreferenceSMS::class.java)
        sms.findPreference<EditTextPreference>("pref_SMS_Tries")!!.text = "5"
        sms.findPreference<EditTextPreference>("pref_SMS_Interval")!!.text = "30"
        // The text values "5" and "30" are read back as the ints 5 and 30.
        assertEquals(listOf(5, 30), listOf(Preferences.getSmsTries(context), Preferences.getSmsInterval(context)))
    }

    @Test
    fun aNewSpeechLanguageStopsTheSpeechUnderWay() {
        useFreshWorkManager(context)
        val tts = screen(PreferenceTTS::class.java)
        // The speech job is tagged with the worker's class name, which the query below uses to
        // find it.
        TextToSpeechWorker.enqueueSpeech(context, "Water the garden")
        val language = tts.findPreference<ListPreference>("pref_text2speech_language")!!
        language.value = "3"
        // The value "3" maps to the entry shown as the summary.
        assertEquals("French", language.summary.toString())
        val work = WorkManager.getInstance(context).getWorkInfosByTag(TextToSpeechWorker::class.java.name).get().single()
        // Changing the language cancels the queued speech job instead of letting it speak.
        assertEquals(WorkInfo.State.CANCELLED, work.state)
    }

    @Test
    fun callRemindersNeedThePhoneStatePermission() {
        val controller = Robolectric.buildActivity(PreferenceCall::class.java).setup()
        val calls = shown(controller.get())
        val offer = calls.findPreference<CheckBoxPreference>("pref_create_call_reminder")!!
        offer.performClick()
        // Without the permission, a click asks for it and leaves the box unticked.
        assertFalse(offer.isChecked)
        // The denial is passed straight to the activity's result handler; the box stays unticked.
        controller.get().onRequestPermissionsResult(5003, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(offer.isChecked)

        // Granted on the screen shown after a rotation: the box is ticked there.
        val shown = shown(controller.recreate().get())
        // The permission is granted before the result arrives, so any check the handler makes sees
        // it.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        controller.get().onRequestPermissionsResult(5003, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(shown.findPreference<CheckBoxPreference>("pref_create_call_reminder")!!.isChecked)
        // Granting also stores the setting, not only the tick on screen.
        assertTrue(Preferences.isCallReminderEnabled(context))
    }

    @Test
    fun mainOpensTheRootWhichOpensEachScreen() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_settings)
        assertEquals(LifeRemindersPreference::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val rootActivity = Robolectric.buildActivity(LifeRemindersPreference::class.java).setup().get()
        val root = shown(rootActivity)
        root.findPreference<Preference>("pref_edit_notification")!!.performClick()
        // The notification entry starts its own activity rather than swapping fragments.
        assertEquals(PreferenceNotification::class.java.name, shadowOf(rootActivity).nextStartedActivity.component!!.className)
        // Without the phone permission the call and SMS screens are left out; mail is for donors.
        assertEquals(null, root.findPreference<Preference>("pref_edit_call"))
        assertFalse(root.findPreference<Preference>("pref_edit_email_settings")!!.isEnabled)
        root.findPreference<Preference>("pref_sync_connect")!!.performClick()
        // Connecting sync starts the login activity by its action string.
        assertEquals("com.welrolix.LifeReminders.ACTION_SYNC_LOGIN", shadowOf(rootActivity).nextStartedActivity.action)
    }

    @Test
    fun miscShowsTheSortAndTogglesTheStatusBarShortcut() {
        val misc = screen(PreferenceMisc::class.java)
        misc.findPreference<ListPreference>("pref_sort_by")!!.value = "3"
        // The summary is built from the chosen value.
        assertEquals("Sorted by 3", misc.findPreference<ListPreference>("pref_sort_by")!!.summary.toString())
        val notifications = context.getSystemService(NotificationManager::class.java)
        misc.findPreference<SwitchPreferenceCompat>("pref_shortcut_in_status_bar")!!.performClick()
        // Turning the shortcut on posts exactly one notification, with id -5.
        assertEquals(-5, shadowOf(notifications).activeNotifications.single().id)
        misc.findPreference<SwitchPreferenceCompat>("pref_shortcut_in_status_bar")!!.performClick()
        // Turning it off again removes that notification.
        assertEquals(0, shadowOf(notifications).activeNotifications.size)
    }

    @Test
    fun themeAndLanguageRecreateTheScreen() {
        val controller = Robolectric.buildActivity(PreferenceUi::class.java).setup()
        val ui = shown(controller.get())
        ui.findPreference<ListPreference>("pref_current_theme")!!.value = "3"
        // A theme change asks for a restart and also changes the stored list label colour.
        assertTrue(AppState.restartRequested)
        assertEquals(0x7BB, Preferences.getListItemLabelColor(context))
        val original = Locale.getDefault()
        try {
            // The flag is cleared so the next assert shows the language change sets it on its own.
            AppState.restartRequested = false
            val shown = shown(controller.get())
            shown.findPreference<ListPreference>("pref_laguage_selector")!!.value = "de"
            assertTrue(AppState.restartRequested)
            // The language preference changes the JVM default locale; the finally block restores
            // it so later tests keep their locale.
            assertEquals("de", Locale.getDefault().language)
        } finally {
            Locale.setDefault(original)
        }
    }

    @Test
    fun notificationsGroupSimAndRingtone() {
        useFreshWorkManager(context)
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val second = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setDisplayName("Work").buildSubscriptionInfo()
        // One active subscription, in slot index 1 and named "Work", is all the SIM list can
        // offer.
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(second))
        val controller = Robolectric.buildActivity(PreferenceNotification::class.java).setup()
        val screen = shown(controller.get())

        // Grouping is applied at once and the alarms are set again.
        screen.findPreference<SwitchPreferenceCompat>("pref_group_notification")!!.performClick()
        assertTrue(NotificationChannels.isEnabled(context))
        // Grouping enables the channels and enqueues exactly one unique alarm-setting job.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("com.welrolix.LifeReminders.Services.InnitAlarmsWorker").get().size)

        // The SIM list names the slot and stores it.
        val sims = screen.findPreference<ListPreference>("pref_current_sim")!!
        // Slot index 1 is shown one-based as "Slot 2", with the display name in brackets.
        assertEquals(listOf("Slot 2 [Work]"), sims.entries.map { it.toString() })
        sims.value = sims.entryValues[0].toString()
        // The stored value is the slot index 1, not the subscription id 7.
        assertEquals(1, Preferences.getCurrentSim(context))

        // Without storage access the picker is replaced by the entry that asks for it.
        assertEquals(null, screen.findPreference<Preference>("pref_notification_ringTone"))
        shadowOf(context).grantPermissions(LR.PermissionRequester.getReadStoragePermission())
        // The storage grant is delivered to the same screen, which then shows the ringtone picker
        // entry.
        controller.get().onRequestPermissionsResult(5004, arrayOf(LR.PermissionRequester.getReadStoragePermission()), intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.findPreference<Preference>("pref_notification_ringTone")!!.performClick()
        // The picker is started for a result, which receiveResult then delivers back.
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val tone = Uri.parse("content://media/internal/audio/media/12")
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        // The picked URI is stored as its string form.
        assertEquals(tone.toString(), Preferences.getNotificationRingtone(context))
        // The categories' channels follow; the channel list shows them and opens the system's page.
        val channels = Robolectric.buildActivity(ChannelSettingsActivity::class.java).setup().get()
        val list = channels.findViewById<RecyclerView>(R.id.rvList)
        // Measure and layout make the RecyclerView create child views; without them getChildAt(0)
        // has no row to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertTrue(list.adapter!!.itemCount > 0)
        list.getChildAt(0).performClick()
        // A row opens the system's settings page for that channel.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(channels).nextStartedActivity.action)
    }

    @Test
    fun backupChoosesTheFolderAndLinksDropbox() {
        val controller = Robolectric.buildActivity(PreferenceBackup::class.java).setup()
        val backup = shown(controller.get())
        backup.findPreference<Preference>("pref_local_storage")!!.performClick()
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups")
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        // The chosen tree URI is stored whole.
        assertEquals(tree.toString(), Preferences.getStoragePath(context))
        // The summary shows the tree's decoded document id instead of the full URI.
        assertEquals("primary:Backups", backup.findPreference<Preference>("pref_local_storage")!!.summary.toString())

        // Sign-in comes back to the screen, which keeps the account's tokens.
        backup.findPreference<SwitchPreference>("pref_backup_dropbox")!!.performClick()
        // Pausing and resuming stands in for returning from sign-in; the resumed screen is where
        // the token is stored.
        controller.pause().resume()
        assertTrue(Preferences.getDropboxAccessKey(context).isNotEmpty())
        backup.findPreference<SwitchPreference>("pref_backup_dropbox")!!.performClick()
        // A second click unlinks the account and clears the stored key to empty.
        assertEquals("", Preferences.getDropboxAccessKey(context))
    }
}
