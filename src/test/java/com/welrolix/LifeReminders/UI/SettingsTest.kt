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
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings screens: each stores what the user changes. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun <T : AppCompatActivity> screen(type: Class<T>): PreferenceFragmentCompat =
        Robolectric.buildActivity(type).setup().get().supportFragmentManager.findFragmentByTag("lrpref") as PreferenceFragmentCompat

    @Test
    fun theEditorDateDefaultsWatchAndSmsScreensStoreTheirSettings() {
        val editor = screen(PreferenceEditor::class.java)
        editor.findPreference<SwitchPreferenceCompat>("pref_editor_check_empty")!!.performClick()
        assertFalse(Preferences.isEditorCheckEmpty(context))

        val dates = screen(PreferenceDateTime::class.java)
        val format = dates.findPreference<ListPreference>("pref_date_format")!!
        format.value = "yyyy-MM-dd"
        assertEquals("yyyy-MM-dd", Preferences.getDateFormat(context))
        assertEquals("2026-12-31", format.summary.toString())

        // The snooze dialog starts from these defaults.
        val defaults = screen(PreferenceDefaults::class.java)
        defaults.findPreference<EditTextPreference>("pref_snooze_default")!!.text = "15"
        defaults.findPreference<ListPreference>("pref_snooze_unit")!!.value = "1"
        assertEquals(listOf(15, 1), listOf(Preferences.getSnoozeDefault(context), Preferences.getSnoozeUnit(context)))

        val watch = screen(PreferenceWear::class.java)
        watch.findPreference<ListPreference>("pref_wear_snooze_unit")!!.value = "2"
        assertEquals(2, Preferences.getWearSnoozeUnit(context))

        // A failed SMS is retried this many times, this many minutes apart.
        val sms = screen(PreferenceSMS::class.java)
        sms.findPreference<EditTextPreference>("pref_SMS_Tries")!!.text = "5"
        sms.findPreference<EditTextPreference>("pref_SMS_Interval")!!.text = "30"
        assertEquals(listOf(5, 30), listOf(Preferences.getSmsTries(context), Preferences.getSmsInterval(context)))
    }

    @Test
    fun aNewSpeechLanguageStopsTheSpeechUnderWay() {
        useFreshWorkManager(context)
        val tts = screen(PreferenceTTS::class.java)
        TextToSpeechWorker.enqueueSpeech(context, "Water the garden")
        val language = tts.findPreference<ListPreference>("pref_text2speech_language")!!
        language.value = "3"
        assertEquals("French", language.summary.toString())
        val work = WorkManager.getInstance(context).getWorkInfosByTag(TextToSpeechWorker::class.java.name).get().single()
        assertEquals(WorkInfo.State.CANCELLED, work.state)
    }

    @Test
    fun callRemindersNeedThePhoneStatePermission() {
        val controller = Robolectric.buildActivity(PreferenceCall::class.java).setup()
        val calls = controller.get().supportFragmentManager.findFragmentByTag("lrpref") as PreferenceFragmentCompat
        val offer = calls.findPreference<CheckBoxPreference>("pref_create_call_reminder")!!
        offer.performClick()
        assertFalse(offer.isChecked)
        controller.get().onRequestPermissionsResult(5003, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(offer.isChecked)

        // Granted on the screen shown after a rotation: the box is ticked there.
        val shown = controller.recreate().get().supportFragmentManager.findFragmentByTag("lrpref") as PreferenceFragmentCompat
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        controller.get().onRequestPermissionsResult(5003, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(shown.findPreference<CheckBoxPreference>("pref_create_call_reminder")!!.isChecked)
        assertTrue(Preferences.isCallReminderEnabled(context))
    }
}
