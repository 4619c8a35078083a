/*
 * Hosts the call-reminder settings screen. The activity sets its theme, installs a toolbar with an
 * up arrow, and on first creation adds a preference fragment to content_frame under the tag
 * "lrpref". The fragment loads the call preference XML and ties the checkbox keyed
 * "pref_create_call_reminder" to the READ_PHONE_STATE permission. Ticking it without the
 * permission starts a request and rejects the tick. The result later reaches the fragment found by
 * tag, whose granted or denied callback sets the box.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.PermissionRequester
import LR.ThemeHelper
import pub.devrel.easypermissions.EasyPermissions
import android.Manifest
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity

/**
 * Preference Call
 */
class PreferenceCall : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    // ************************************************************************
    // Data
    // ************************************************************************
    private var fragment: PreferenceCallFragment? = null

    // ************************************************************************
    // Activity event overrides
    // ************************************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the views inflated from preference_activity
        // pick it up.
        setTheme(ThemeHelper.themeFor(applicationContext))

        setContentView(R.layout.preference_activity)
        // Get main layout items 
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.pref_cat_call)

        ThemeHelper.apply(this, window.decorView, false)

        fragment = PreferenceCallFragment()

        // Execute these bits only once on activity creation
        if (savedInstanceState == null) {
            // On recreation the FragmentManager restores the fragment it already holds under
            // "lrpref", so adding another would stack a second copy.
            supportFragmentManager.beginTransaction().add(R.id.content_frame, fragment!!, "lrpref").commit()
        }

        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow reports android.R.id.home and closes this activity; returning true marks it
        // handled, and other items go to the default handling.
        return if (id == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results go to the fragment on screen (found by its tag, also after recreation), whose
        // permission callbacks update the checkbox.
        val shown = supportFragmentManager.findFragmentByTag("lrpref") ?: return
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, shown)
    }

    /**
     * Runs for a preference that names a fragment class, which the `!!` requires. The new fragment
     * gets the preference's extras, takes the caller as its target and replaces content_frame. It
     * is put on the back stack so Back returns to the calling screen.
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

    class PreferenceCallFragment : PreferenceFragmentCompat(),
        EasyPermissions.PermissionCallbacks,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

        // ************************************************************************
        // Preference
        // ************************************************************************
        private var permissionPref: CheckBoxPreference? = null

        // ************************************************************************
        // Data
        // ************************************************************************
        private var activity: FragmentActivity? = null

        // ************************************************************************
        // Set up preferences
        // ************************************************************************

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Loading must come first, since bindPermissionPreference searches the loaded
            // hierarchy.
            loadPreferences(rootKey)
            bindPermissionPreference()
        }

        private fun loadPreferences(rootKey: String?) {
            // Load the preferences from an XML resource 
            setPreferencesFromResource(R.xml.preference_call, rootKey)
        }

        private fun bindPermissionPreference() {
            // The XML must hold a CheckBoxPreference with this key; otherwise the lookup yields
            // null and the `!!` below throws.
            permissionPref = preferenceManager.findPreference<Preference>("pref_create_call_reminder") as CheckBoxPreference?
            permissionPref!!.setOnPreferenceChangeListener { preference, newValue -> onReadPhoneStateToggled(this@PreferenceCallFragment, preference, newValue) }
        }

        override fun onPreferenceStartScreen(
            caller: PreferenceFragmentCompat,
            pref: PreferenceScreen
        ): Boolean {
            caller.setPreferenceScreen(pref)
            return true
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            activity = getActivity()

            // The host activity is themed before super.onCreate, because PreferenceFragmentCompat
            // builds its list inside super.onCreate.
            requireActivity().setTheme(ThemeHelper.themeFor(requireActivity()))
            super.onCreate(savedInstanceState)
        }

        /**
         * Only code 5003 is handled. The box is forced off so it never shows as enabled without
         * the permission.
         */
        override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
            when (requestCode) {
                PERMISSION_READ_PHONE_STATE -> {
                    Toast.makeText(getActivity(), "This app needs permission to check phone state", Toast.LENGTH_SHORT).show()
                    permissionPref!!.isChecked = false
                }
            }
        }

        /**
         * The box is ticked here, because onReadPhoneStateToggled rejected the tick while the
         * permission was missing.
         */
        override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
            when (requestCode) {
                PERMISSION_READ_PHONE_STATE -> {
                    permissionPref!!.isChecked = true
                }
            }
        }


        companion object {
            private const val PERMISSION_READ_PHONE_STATE = 5003

            /**
             * The return value decides whether the new value is stored. Unticking is always
             * accepted. Ticking with the permission held returns true. Ticking without it passes
             * the rationale, code 5003 and the permission to PermissionRequester, then checks
             * again. If the permission is still missing, false keeps the box off until
             * onPermissionsGranted ticks it.
             */
            fun onReadPhoneStateToggled(
                fragment: PreferenceCallFragment,
                preference: Preference?,
                newValue: Any
            ): Boolean {
                val enabled = newValue as Boolean
                if (!enabled) return true
                if (!EasyPermissions.hasPermissions(fragment.requireActivity(), Manifest.permission.READ_PHONE_STATE))
                    PermissionRequester.requestPermissions(fragment.requireActivity(), fragment.requireActivity().getString(R.string.permissionReadPhoneState), PERMISSION_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE)
                return EasyPermissions.hasPermissions(fragment.requireActivity(), Manifest.permission.READ_PHONE_STATE)
            }
        }
    }
}
