/*
 * Hosts the text-to-speech settings: the activity sets up theme, toolbar and a TtsFragment in
 * content_frame, and opens fragment-backed preferences as back-stack entries. The fragment
 * inflates R.xml.preference_tts and keeps the language preference summary showing the chosen
 * entry. It listens for preference changes only between onResume and onPause. A language change
 * cancels unfinished work tagged with the TextToSpeechWorker class name and refreshes the summary.
 */
package com.welrolix.LifeReminders.UI.Preferences

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartScreenCallback
import androidx.preference.PreferenceScreen
import androidx.work.WorkManager
import LR.ErrorReporter
import LR.ThemeHelper
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.TextToSpeechWorker
import com.welrolix.LifeReminders.UI.BaseSnackActivity

class PreferenceTTS : BaseSnackActivity(), OnPreferenceStartFragmentCallback {
    private var settingsFragment: TtsFragment? = null

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val fragment = Fragment.instantiate(this, pref.fragment!!, pref.extras)
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.preference_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setTitle(R.string.pref_title_settings)

        ThemeHelper.apply(this, window.decorView, false)
        // Held so onRequestPermissionsResult can forward results; the transaction below attaches
        // it only on first creation, since the FragmentManager restores the earlier fragment after
        // recreation.
        settingsFragment = TtsFragment()
        if (savedInstanceState == null) {
            // Add the TtsFragment to the container view with a tag
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, settingsFragment!!, "lrpref")
                .commit()
        }
        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        settingsFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    class TtsFragment : PreferenceFragmentCompat(), OnPreferenceStartScreenCallback,
        OnSharedPreferenceChangeListener {
        /**
         * Looked up by updateLanguageSummary; onSharedPreferenceChanged reuses it without a
         * lookup, relying on onCreatePreferences and onStart having filled it before onResume
         * registers the listener.
         */
        private var languagePref: ListPreference? = null
        private var activity: FragmentActivity? = null
        /**
         * Runs after inflation and again in onStart, so the summary also reflects changes made
         * while the listener was unregistered.
         */
        private fun updateSummaries() {
            updateLanguageSummary()
        }

        private fun addPreferences(s: String?) {
            setPreferencesFromResource(R.xml.preference_tts, s)
            updateSummaries()
        }

        override fun onCreatePreferences(bundle: Bundle?, s: String?) {
            addPreferences(s)
        }

        /**
         * Sets the summary to the entry, the display label of the stored value; a missing
         * preference makes the !! throw, and that or any other exception goes to ErrorReporter
         * instead of crashing.
         */
        fun updateLanguageSummary() {
            languagePref = preferenceScreen.findPreference("pref_text2speech_language")
            try {
                languagePref!!.summary = languagePref!!.entry
            } catch (ex: Exception) {
                ErrorReporter.report(requireContext(), ex)
            }
        }

        override fun onPreferenceStartScreen(
            preferenceFragment: PreferenceFragmentCompat,
            preferenceScreen: PreferenceScreen
        ): Boolean {
            // Shows the nested screen inside this fragment without adding a back-stack entry.
            preferenceFragment.preferenceScreen = preferenceScreen
            return true
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            activity = getActivity()
            // Applied before super.onCreate so the base class, which inflates the preferences
            // there, picks up the current theme.
            activity!!.setTheme(ThemeHelper.themeFor(activity!!))
            super.onCreate(savedInstanceState)
        }

        override fun onPause() {
            // Paired with onResume, so the listener only fires while the screen is in the
            // foreground; the summary is refreshed in onStart instead.
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // Other keys are ignored, and a null key never matches.
            if (key == "pref_text2speech_language") {
                // Stopping the speech work lets the next one pick up the new language.
                WorkManager.getInstance(requireContext()).cancelAllWorkByTag(TextToSpeechWorker::class.java.name)

                // Update the TTS language summary in the interface
                languagePref!!.summary = languagePref!!.entry
            }
        }

        override fun onStart() {
            super.onStart()
            updateSummaries()
        }
    }
}
