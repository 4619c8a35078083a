/*
 * Shows the app's miscellaneous settings screen. An activity hosts a preference fragment built
 * from an XML resource. Nested preference fragments open by replacing the content frame and being
 * pushed onto the back stack. The fragment listens to shared preferences only between onResume and
 * onPause, so a change made while it is visible shows or cancels the status-bar shortcut
 * notification and rewrites the sort summary. The sort summary is also rebuilt on every onStart,
 * which runs before onResume, so sortPreference is set before any change callback reads it.
 */
package com.welrolix.LifeReminders.UI.Preferences

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import LR.DeviceCapabilities
import LR.ErrorReporter
import pub.devrel.easypermissions.EasyPermissions
import LR.Preferences
import LR.ThemeHelper
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.UI.BaseSnackActivity

class PreferenceMisc : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    var preferenceFragment: MiscPreferenceFragment? = null

    /**
     * Handles a preference whose fragment attribute names a fragment class; pref.fragment!! throws
     * if the preference has none. Returning true tells the calling fragment that navigation was
     * handled here.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // Instantiate the new Fragment
        val fragment = Fragment.instantiate(this, pref.fragment!!, pref.extras)
        // Links the new fragment back to the calling screen with request code 0. The transaction
        // below adds to the back stack, so Back returns to the caller instead of finishing the
        // activity.
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    /** {@inheritDoc}  */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before setContentView so that the layout is inflated with it.
        super.onCreate(savedInstanceState)

        // Set the appropriate theme for this activity
        setTheme(ThemeHelper.themeFor(applicationContext))

        // Set the layout.
        setContentView(R.layout.preference_activity)

        // Bind actionBar and set the title.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // These calls rely on setSupportActionBar having just installed the toolbar; without it
        // supportActionBar is null and the !! throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.pref_seciton_misc_title)
        ThemeHelper.apply(this, this.window.decorView, false)

        // Reference to the Preference Fragment.
        this.preferenceFragment = MiscPreferenceFragment()

        // Bind the preference fragment
        val fragment = MiscPreferenceFragment()

        // Display first fragment
        if (savedInstanceState == null) {
            // Only done on first creation; after recreation the FragmentManager restores the
            // fragment tagged "lrpref" itself, and replacing again would rebuild the screen and
            // drop its restored state.
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, "lrpref")
                .commit()
        }

        loadBannerAd()

    }

    /**
     * Special handling for actionBar buttons.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The home (Up) button finishes this activity and returns to whatever launched it.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Listen for permission request result, based on request-code, perform required action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        // Passes the result on to preferenceFragment, which forwards it to EasyPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Delegate permission results to the preference fragment for handling
        preferenceFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Preference fragment for the app's preference settings.
     */
    class MiscPreferenceFragment : PreferenceFragmentCompat(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Filled by updateSortSummary and read in onSharedPreferenceChanged.
         */
        var sortPreference: ListPreference? = null

        // Current activity.
        var currentActivity: FragmentActivity? = null

        /**
         * rootKey is passed through so a nested screen key can become the root of the loaded
         * hierarchy.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            configurePreferences(rootKey)
        }

        private fun configurePreferences(rootKey: String?) {

            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.preference_misc, rootKey)

            // Adjust the yellow icon preference outside API levels 10 to 19.
            val yellowPref = preferenceScreen.findPreference<CheckBoxPreference>("pref_notification_yellow_icon")
            // Outside API levels 10 to 19, the yellow-icon checkbox is moved into the
            // "pref_cat_other_option" category and disabled; yellowPref!! throws if the XML lacks
            // that key.
            if (!DeviceCapabilities.isApiInRange(10, 19)) {
                val cat = findPreference<PreferenceCategory>("pref_cat_other_option")
                cat?.addPreference(yellowPref!!)
                yellowPref?.isEnabled = false
            }

            // Refresh the preference summary.
            refreshSummary()

        }

        private fun refreshSummary() {
            updateSortSummary()
        }

        /**
         * Opens a nested PreferenceScreen in place by swapping this fragment's root screen rather
         * than creating a new fragment.
         */
        override fun onPreferenceStartScreen(preferenceFragmentCompat: PreferenceFragmentCompat,
                                             preferenceScreen: PreferenceScreen): Boolean {
            preferenceFragmentCompat.preferenceScreen = preferenceScreen
            return true
        }

        /**
         * The theme is set before super.onCreate so the preference views are created with it.
         */
        override fun onCreate(savedInstanceState: Bundle?) {

            // Retain current activity reference.
            currentActivity = activity

            // Retain the current theme.
            requireActivity().setTheme(ThemeHelper.themeFor(requireActivity()))
            super.onCreate(savedInstanceState)

        }

        /**
         * Unregistering here pairs with the registration in onResume, so no callbacks reach a
         * fragment that is not in the foreground.
         */
        override fun onPause() {
            val sharedPreferences = preferenceManager.sharedPreferences
            sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                       grantResults: IntArray) {
            // EasyPermissions gets the raw result and reports it to this fragment's callbacks, if
            // it implements them.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

            // Send result to helper method for processing and displaying permission results
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

        }

        override fun onResume() {
            super.onResume()

            // Set up a listener whenever a key changes
            val sharedPreferences = preferenceManager.sharedPreferences
            sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // Either key re-evaluates the shortcut: when isShortcutInStatusBar is true the
            // notification is (re)shown, otherwise the notification with id -5 is cancelled.
            if (key == "pref_shortcut_in_status_bar" || key == "pref_notification_dark_text") {
                if (Preferences.isShortcutInStatusBar(requireActivity())) {
                    ReminderScheduler.getInstance().showCallLogNotification(requireActivity(), true)
                } else {
                    ReminderScheduler.getInstance().cancelNotification(requireActivity(), -5)
                }
            }
            if (key == "pref_sort_by") {
                // Puts the stored list value, not its display entry, into the format string.
                // Unlike updateSortSummary this is not wrapped in a try, so a null sortPreference
                // here would throw.
                val summary = String.format(resources.getString(R.string.pref_sort_by_desc), sortPreference!!.value)
                sortPreference!!.summary = summary
            }
        }

        override fun onStart() {
            super.onStart()

            // Refresh this fragment preferences content.
            refreshSummary()
        }

        /**
         * Looks the preference up again on each call. Any failure, such as a missing preference or
         * a format mismatch, is passed to ErrorReporter, and the old summary is left unchanged.
         */
        fun updateSortSummary() {
            // Get current sort_by pref.
            sortPreference = preferenceScreen.findPreference("pref_sort_by")
            try {
                val summary = String.format(resources.getString(R.string.pref_sort_by_desc), sortPreference!!.value)
                sortPreference!!.summary = summary
            } catch (ex: Exception) {
                ErrorReporter.report(requireContext(), ex)
            }
        }
    }
}
