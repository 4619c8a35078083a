/*
 * Hosts the interface settings: the activity sets up theme, toolbar and a UiFragment in
 * content_frame, and opens fragment-backed preferences as back-stack entries. The fragment
 * inflates R.xml.preference_ui and writes descriptive summaries for the theme, sort and language
 * preferences after inflation and on every onStart. While resumed it listens for preference
 * changes. A sort change only rewrites its summary, while a theme or language change updates
 * app-wide state and then recreates the activity so the new theme or locale is applied.
 */
package com.welrolix.LifeReminders.UI.Preferences

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.res.Configuration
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
import LR.AppState
import LR.ErrorReporter
import LR.Preferences
import LR.ThemeHelper
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity
import java.util.Locale
import java.util.regex.Pattern

class PreferenceUi : BaseSnackActivity(), OnPreferenceStartFragmentCallback {
    private var settingsFragment: UiFragment? = null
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
        actionBar.setTitle(R.string.pref_cat_UI)
        ThemeHelper.apply(this, window.decorView, false)
        // Attached only on first creation; after recreation, such as the one restartActivity
        // triggers, the FragmentManager restores the previous fragment instead.
        settingsFragment = UiFragment()
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, settingsFragment!!, "lrpref")
            .commit()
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

    class UiFragment : PreferenceFragmentCompat(), OnPreferenceStartScreenCallback,
        OnSharedPreferenceChangeListener {
        /**
         * Filled by updateSortSummary; onSharedPreferenceChanged uses it directly, so that lookup
         * must have run through onCreatePreferences or onStart first.
         */
        var sortPref: ListPreference? = null
        private var activity: FragmentActivity? = null

        private fun updateSummaries() {
            updateThemeSummary()
            updateSortSummary()
            updateLanguageSummary()
        }

        private fun addPreferences(s: String?) {
            setPreferencesFromResource(R.xml.preference_ui, s)
            updateSummaries()
        }

        override fun onCreatePreferences(bundle: Bundle?, s: String?) {
            addPreferences(s)
        }

        /**
         * Formats pref_sort_by_desc with the chosen entry, falling back to the text Date when no
         * entry matches the stored value; any exception, including a missing preference, is
         * swallowed and leaves the summary unchanged.
         */
        private fun updateSortSummary() {
            sortPref = preferenceScreen.findPreference("pref_sort_by")
                try {
                    sortPref!!.summary =
                        String.format(
                            resources.getString(R.string.pref_sort_by_desc),
                            sortPref?.entry ?: "Date"
                        )
                } catch (ignored: Exception) {}
        }

        /**
         * Returns the leading run of word characters, for example English from "English (US)";
         * without a Unicode flag \w covers only ASCII letters, digits and underscore, so an entry
         * starting with a space, bracket or non-ASCII letter gives an empty string.
         */
        fun extractFirstWord(input: String): String {

            // Create a pattern to match the start of the string and capture the first word
            val pattern = "^(\\w+)"
            val compiledPattern = Pattern.compile(pattern)

            // Apply the pattern to the input string
            val matcher = compiledPattern.matcher(input)
            return if (matcher.find()) {
                // The first group contains the first word
                matcher.group(1)
            } else {
                // No match found, return an empty string
                ""
            }
        }
        /**
         * Builds the summary as the description followed by the first word of the entry in
         * brackets, e.g. "Language [English] " for description Language and entry "English (US)";
         * errors are reported, not thrown.
         */
        fun updateLanguageSummary() {
            val languagePref = preferenceScreen.findPreference<ListPreference>("pref_laguage_selector")
           try {
                val defaultSummary = resources.getString(R.string.pref_languade_selector_desc)
                languagePref!!.summary = "$defaultSummary ["+extractFirstWord(languagePref.entry.toString())+"] "
            } catch (ex: Exception) {
                ErrorReporter.report(requireContext(), ex)
            }
        }
        /**
         * Same layout with the full entry, e.g. "Theme [Dark] "; a missing preference is reported
         * through ErrorReporter.
         */
        fun updateThemeSummary() {
            val themePref = preferenceScreen.findPreference<ListPreference>("pref_current_theme")
            try {
                val defaultSummary = resources.getString(R.string.pref_themes_desc)
                themePref!!.summary = "$defaultSummary [" + themePref.entry + "] "
            } catch (ex: Exception) {
                ErrorReporter.report(requireContext(), ex)
            }
        }

        override fun onPreferenceStartScreen(
            preferenceFragment: PreferenceFragmentCompat,
            preferenceScreen: PreferenceScreen
        ): Boolean {
            preferenceFragment.preferenceScreen = preferenceScreen
            return true
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            activity = getActivity()
            // The theme goes on the activity before super.onCreate builds the preferences, so they
            // are inflated with it.
            activity!!.setTheme(ThemeHelper.themeFor(activity!!))
            super.onCreate(savedInstanceState)
        }

        override fun onPause() {
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        /**
         * Sets the AppState flag before recreate, which rebuilds this activity through onCreate so
         * the new theme and locale take effect.
         */
        private fun restartActivity() {
            AppState.restartRequested = true
            requireActivity().recreate()
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // A null key matches none of the handled preferences and is ignored.
            if (key != null) {
                if (key == "pref_sort_by") {
                    sortPref!!.summary = String.format(
                        resources.getString(R.string.pref_sort_by_desc), sortPref!!.entry
                    )
                } else if (key == "pref_current_theme") {

                    //Apply the current theme to the application
                    requireActivity().application.setTheme(ThemeHelper.themeFor(requireActivity()))

                    //Set the compensation colour
                    if(Preferences.getListItemLabelColor(requireActivity()) != 0x000007BB)
                        // Written only when the stored colour differs from 0x000007BB, so repeated
                        // theme changes do not rewrite the same value.
                        Preferences.setListItemLabelColor(requireActivity(),0x000007BB)

                    //Restart the settings activity
                    restartActivity()

                } else if (key == "pref_laguage_selector") {
                    //Get the new language from the preferences
                    val languageCode = Preferences.getLanguageSelector(requireActivity())
                    // The stored code becomes both the JVM default locale and the locale of a
                    // fresh Configuration pushed into the activity resources, so strings read
                    // after this point already use the new language.
                    val locale = Locale(languageCode)
                    Locale.setDefault(locale)
                    val configuration = Configuration()
                    configuration.locale = locale
                    requireActivity().resources.updateConfiguration(
                        configuration,
                        requireActivity().resources.displayMetrics
                    )

                    //Restart the settings activity
                    restartActivity()
                }
            }
        }

        /**
         * Refreshes all three summaries each time the screen becomes visible, covering changes
         * made while the listener was off.
         */
        override fun onStart() {
            super.onStart()
            updateSummaries()
        }
    }
}
