/*
 * Hosts the settings screen titled pref_wear_title: onCreate themes the activity, sets a toolbar
 * with an Up arrow and on first creation attaches a WearFragment that inflates
 * R.xml.preference_wear. Fragment-backed preferences open as back-stack entries in content_frame.
 * Unlike the other screens here, the fragment is kept only in a local variable and permission
 * results are not forwarded.
 */
package com.welrolix.LifeReminders.UI.Preferences

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartScreenCallback
import androidx.preference.PreferenceScreen
import LR.ThemeHelper
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity

class PreferenceWear : BaseSnackActivity(), OnPreferenceStartFragmentCallback {
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // The !! requires the clicked preference to name a fragment class, and its extras become
        // the new fragment's arguments.
        val fragment = Fragment.instantiate(this, pref.fragment!!, pref.extras)
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()

        // Returning true stops the preference library from handling the click itself.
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
        actionBar.setTitle(R.string.pref_wear_title)

        ThemeHelper.apply(this, window.decorView, false)

        // Created on every onCreate but attached only when savedInstanceState is null, since a
        // recreated activity gets its earlier fragment back from the FragmentManager.
        val settingsFragment = WearFragment()

        // Attach the settings fragment on first creation
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, settingsFragment, "lrpref")
            .commit()

        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up finishes the activity rather than navigating to a parent.
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    class WearFragment : PreferenceFragmentCompat(), OnPreferenceStartScreenCallback,
        OnSharedPreferenceChangeListener {
        private var activity: FragmentActivity? = null
        private fun addPreferences(s: String?) {
            setPreferencesFromResource(R.xml.preference_wear, s)
        }

        override fun onCreatePreferences(bundle: Bundle?, s: String?) {
            addPreferences(s)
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
            // Themed before super.onCreate so the preference hierarchy inflated there uses the
            // current theme.
            activity!!.setTheme(ThemeHelper.themeFor(activity!!))
            super.onCreate(savedInstanceState)
        }

        override fun onPause() {
            // Together with onResume this limits registration to the period when the screen is in
            // the foreground.
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        /**
         * Receives changes while resumed but acts on no key, so saving a preference triggers
         * nothing further from this screen.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}
    }
}
