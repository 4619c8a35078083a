package com.welrolix.LifeReminders.UI

import LR.Preferences
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.appcompat.app.AppCompatActivity
import com.welrolix.LifeReminders.UI.Preferences.PreferenceDateTime
import com.welrolix.LifeReminders.UI.Preferences.PreferenceEditor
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
    fun theEditorAndDateScreensStoreTheirSettings() {
        val editor = screen(PreferenceEditor::class.java)
        editor.findPreference<SwitchPreferenceCompat>("pref_editor_check_empty")!!.performClick()
        assertFalse(Preferences.isEditorCheckEmpty(context))

        val dates = screen(PreferenceDateTime::class.java)
        val format = dates.findPreference<ListPreference>("pref_date_format")!!
        format.value = "yyyy-MM-dd"
        assertEquals("yyyy-MM-dd", Preferences.getDateFormat(context))
        assertEquals("2026-12-31", format.summary.toString())
    }
}
