/*
 * Hosts the SMS settings: onCreate themes the activity, sets a toolbar with an Up arrow and a
 * title, and on first creation puts an SmsFragment built from R.xml.preference_sms into
 * content_frame. Preferences that name a fragment class open as back-stack entries in that
 * container, and permission results are handed on to settingsFragment.
 */
package com.welrolix.LifeReminders.UI.Preferences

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

class PreferenceSMS : BaseSnackActivity(), OnPreferenceStartFragmentCallback {
    private var settingsFragment: SmsFragment? = null
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // Instantiates the class named on the preference, with the preference extras as its
        // arguments; the !! throws if the preference names no fragment.
        val fragment = Fragment.instantiate(this, pref.fragment!!, pref.extras)
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
        // The back-stack entry lets Back return to the caller, and true tells the preference
        // library the navigation was handled.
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
        actionBar.setTitle(R.string.pref_cat_SMS)
        ThemeHelper.apply(this, window.decorView, false)
        // On recreation the FragmentManager restores the attached fragment itself, so the
        // transaction below runs only on first creation and keeps a single copy in content_frame.
        settingsFragment = SmsFragment()

        // Attach the settings fragment on first creation
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, settingsFragment!!, "lrpref")
            .commit()
        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up closes this screen directly rather than navigating to a declared parent
                // activity.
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

        // Ensure settingsFragment is not null before calling its method
        settingsFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    class SmsFragment : PreferenceFragmentCompat(), OnPreferenceStartScreenCallback {
        private var activity: FragmentActivity? = null
        private fun addPreferences(s: String?) {
            // A non-null s is a root key, and only the subtree under that key is shown.
            setPreferencesFromResource(R.xml.preference_sms, s)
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
            // Done before super.onCreate, which reads the preference theme from the activity and
            // then calls onCreatePreferences, so the inflated preferences use this theme.
            activity!!.setTheme(ThemeHelper.themeFor(activity!!))
            super.onCreate(savedInstanceState)
        }
    }
}
