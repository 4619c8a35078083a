/*
 * Hosts the default-values settings screen. onCreate themes the activity, sets up a toolbar with
 * an up arrow, and adds a fragment tagged "lrpref" only when there is no saved state; that
 * fragment loads the defaults preference XML. A preference naming a fragment class replaces the
 * content with that fragment and can be undone with Back. Unlike the sibling screens, the fragment
 * field here is public.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.ThemeHelper
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity

class PreferenceDefaults : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    // ************************************************************************
    // Data
    // ************************************************************************
    var fragment: PreferenceDefaultsFragment? = null


    // ************************************************************************
    // Activity event overrides
    // ************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before inflation so the layout is drawn with it.
        setTheme(ThemeHelper.themeFor(applicationContext))

        setContentView(R.layout.preference_activity)
        // Get main layout items 
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Safe to unwrap, since setSupportActionBar was called just above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.pref_cat_defaults)

        ThemeHelper.apply(this, window.decorView, false)

        fragment = PreferenceDefaultsFragment()

        // Execute these bits only once on activity creation
        if (savedInstanceState == null) {
            // The fragment is skipped after recreation because the FragmentManager has already
            // restored the earlier one.
            supportFragmentManager.beginTransaction().add(R.id.content_frame, fragment!!, "lrpref").commit()
        }
        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home id comes from the toolbar's up arrow; handling it returns true, and every other
        // item falls through to super.
        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded to the fragment held in the field. PreferenceDefaultsFragment
        // has no override, so Fragment's default runs.
        fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The preference must carry a fragment class name, or the `!!` throws. The new fragment is
     * built with the preference extras and targets the caller. It is put on the back stack so Back
     * brings back the calling screen, and returning true stops default handling.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val fragment = Fragment.instantiate(this, pref.fragment!!, pref.extras)
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    class PreferenceDefaultsFragment : PreferenceFragmentCompat(),
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

        // ************************************************************************
        // Data
        // ************************************************************************
        private var activity: FragmentActivity? = null

        // ************************************************************************
        // Set up preferences
        // ************************************************************************
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            loadPreferences(rootKey)
        }

        private fun loadPreferences(rootKey: String?) {
            // Load the preferences from an XML resource 
            setPreferencesFromResource(R.xml.preference_defaults, rootKey)
        }

        override fun onPreferenceStartScreen(
            caller: PreferenceFragmentCompat,
            pref: PreferenceScreen
        ): Boolean {
            // The nested screen becomes the caller's root, so it shows within the same fragment.
            caller.preferenceScreen = pref
            return true
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            activity = getActivity()

            // Both `!!` calls throw if the fragment is not attached. The theme must be set before
            // super.onCreate, which calls onCreatePreferences.
            activity!!.setTheme(ThemeHelper.themeFor(getActivity()!!))
            super.onCreate(savedInstanceState)
        }
    }

}
