/*
 * Hosts the editor settings screen. The activity sets its theme before inflating
 * preference_activity, configures the toolbar's up arrow to close the screen, and adds a fragment
 * tagged "lrpref" on first creation only. The fragment loads the editor preference XML. Fragment
 * preferences open as replacements on the back stack, and nested screens swap the root of the
 * calling fragment.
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

/**
 * Editor Preferences
 */
class PreferenceEditor : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    // ************************************************************************
    // Data
    // ************************************************************************
    private var fragment: PreferenceEditorFragment? = null

    // ************************************************************************
    // Activity event overrides
    // ************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme goes on before setContentView; views already inflated would not pick up a
        // later change.
        setTheme(ThemeHelper.themeFor(applicationContext))

        setContentView(R.layout.preference_activity)
        // Get main layout items
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar exists at this point because setSupportActionBar has just run.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.pref_cat_editor)

        ThemeHelper.apply(
            this,
            getWindow().getDecorView(), false
        )

        fragment = PreferenceEditorFragment()

        // Execute these bits only once on activity creation
        if (savedInstanceState == null) {
            // A restored activity already has this fragment back from the FragmentManager, so it
            // is added only when savedInstanceState is null.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment!!, "lrpref")
                .commit()
        }
        loadBannerAd()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // The up arrow (android.R.id.home) finishes the activity and returns true; other items use
        // the default.
        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to the instance in the field. PreferenceEditorFragment defines no override, so
        // Fragment's handler receives it.
        fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * getFragment() must return a class name, or the `!!` throws. The preference extras become the
     * new fragment's arguments. Adding to the back stack means Back brings back the caller, and
     * true reports the navigation as handled.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // Instantiate the new Fragment
        val fragment: Fragment = Fragment.instantiate(this, pref.getFragment()!!, pref.getExtras())
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null)
            .commit()
        return true
    }

    class PreferenceEditorFragment : PreferenceFragmentCompat(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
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
            setPreferencesFromResource(R.xml.preference_editor, rootKey)
        }

        override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
            // The nested screen becomes the caller's root, and true means no further handling is
            // needed.
            caller.setPreferenceScreen(pref)
            return true
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            activity = getActivity()

            // Throws when detached. The theme is set before super.onCreate, which builds the
            // preference list.
            activity!!.setTheme(ThemeHelper.themeFor(getActivity()!!))
            super.onCreate(savedInstanceState)
        }
    }
}
