/*
 * Hosts the top-level settings screen: onCreate applies the theme, toolbar and banner ad and adds
 * MainPreferenceFragment only on first creation. MainPreferenceFragment loads preference_main and
 * wires each section key to open its own settings activity. It also hides the SMS and call
 * sections when CallPermissionChecker reports no grant and enables the email entry only when
 * DonateChecker reports donation unlocked. The sync entry is pointed at a login or logout action
 * depending on the stored UserEntry. Preferences that name a fragment open through
 * onPreferenceStartFragment, which swaps the content frame and pushes a back-stack entry.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.CallPermissionChecker
import LR.DonateChecker
import LR.ThemeHelper
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity
import com.welrolix.LifeReminders.Utils.Core.UserEntry

class LifeRemindersPreference : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the inflated layout uses the chosen theme.
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.preference_activity)
        setSupportActionBar(findViewById(R.id.toolbar))

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setTitle(R.string.pref_title_settings)

        ThemeHelper.apply(this, this.window.decorView, false)

        val mainPrefs = MainPreferenceFragment()

        // Adding only when savedInstanceState is null keeps a fragment restored by the fragment
        // manager from getting a second copy stacked over it.
        if (savedInstanceState == null)
            this.supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, mainPrefs, "lrpref")
                .commit()

        this.loadBannerAd()
    }

    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat, pref: Preference
    ): Boolean {
        // Instantiate the new the new fragment for the preferecnes
        // and make sure the current tat is paased to the next one

        val fragmentName = pref.fragment!!

        // The preference library calls this only for preferences that declare a fragment class,
        // which the !! above relies on; the preference's extras become the new fragment's
        // arguments.
        val args = pref.extras

        val fragment = Fragment.instantiate(
            this, fragmentName, args
        )
        // The caller becomes the target fragment with request code 0, so the opened screen can
        // refer back to it.
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        this.supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()// push null so the fragment can be navicated back to
        // Returning true tells the preference library the click is handled.
        return true
    }

    class MainPreferenceFragment : PreferenceFragmentCompat() {
        /**
         * The XML must be loaded first, because every helper below looks its keys up in
         * preferenceScreen.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preference_main, rootKey)

            updateSyncPreference()

            // Each key must exist in preference_main, since bindActivityPreference uses !! and
            // throws for a missing one.
            bindActivityPreference("pref_edit_misc", PreferenceMisc::class.java)
            bindActivityPreference("pref_edit_notification", PreferenceNotification::class.java)
            bindActivityPreference("pref_edit_android_wear", PreferenceWear::class.java)
            bindActivityPreference("pref_edit_ui", PreferenceUi::class.java)
            bindActivityPreference("pref_edit_editor", PreferenceEditor::class.java)
            bindActivityPreference("pref_edit_datetime", PreferenceDateTime::class.java)
            bindActivityPreference("pref_edit_defaults", PreferenceDefaults::class.java)
            bindActivityPreference("pref_edit_tts", PreferenceTTS::class.java)
            bindActivityPreference("pref_edit_backup", PreferenceBackup::class.java)
            bindActivityPreference("pref_edit_sms", PreferenceSMS::class.java)

            // The SMS entry is bound before it may be removed; when the call permission check
            // fails it is taken off the screen, so its listener can never fire. activity!! holds
            // here because onCreatePreferences runs after the fragment is attached.
            if (!CallPermissionChecker.isGranted(activity!!)) {
                removePreference("pref_edit_sms")
            }

            bindActivityPreference("pref_edit_call", PreferenceCall::class.java)

            // The call entry is hidden by the same CallPermissionChecker test as the SMS entry.
            if (!CallPermissionChecker.isGranted(activity!!)) {
                removePreference("pref_edit_call")
            }

            updateEmailPreferenceSummary()
        }

        /**
         * A missing key is a no-op, so removing the same key twice does no harm.
         */
        private fun removePreference(key: String) {
            val pref = preferenceScreen.findPreference<Preference>(key) ?: return
            preferenceScreen.removePreference(pref)
        }

        private fun updateEmailPreferenceSummary() {
            // Returns quietly when the email entry is absent; otherwise the entry is clickable
            // only while DonateChecker reports donation unlocked.
            val emailPreferences = preferenceScreen.findPreference<Preference>("pref_edit_email_settings") ?: return

            // reset email preferences
            if (DonateChecker.isDonateUnlocked(activity!!)) {
                emailPreferences.isEnabled = true
            } else {
                emailPreferences.isEnabled = false
            }
        }

        @Suppress("SameParameterValue")
        private fun bindActivityPreference(preferenceKey: String, activityClass: Class<*>) {
            val pref = preferenceScreen.findPreference<Preference>(preferenceKey)!!

            pref.setOnPreferenceClickListener {
                openActivityPreference(activityClass, pref)
            }
        }

        /**
         * Starts activityClass with an explicit intent; the preference argument is not read.
         */
        private fun openActivityPreference(
            activityClass: Class<*>, preference: Preference
        ): Boolean {
            startActivity(
                Intent(activity, activityClass)
            )
            return true
        }

        /**
         * Chooses title, summary and intent action from the stored login state once, when the
         * screen is built. The click listener captures that intent, so the action stays the same
         * until the preferences are created again.
         */
        private fun updateSyncPreference() {
            var logonIntent = Intent()

            val syncConnect = preferenceScreen.findPreference<Preference>("pref_sync_connect")
            val entry = UserEntry()

            entry.loadFromPreferences(activity)

            // Signed in: offers sign-out with the account email as summary. Signed out: offers
            // sign-in with a feature description.
            if (entry.isLoggedIn) {
                syncConnect!!.setTitle(R.string.pref_sync_sign_out)
                syncConnect.setSummary(entry.getEmail())
                logonIntent.action = "com.welrolix.LifeReminders.ACTION_SYNC_LOGOUT"
            } else {
                syncConnect!!.setTitle(R.string.pref_sync_sign_in)
                syncConnect.setSummary(R.string.pref_sync_sign_in_feature)
                logonIntent.action = "com.welrolix.LifeReminders.ACTION_SYNC_LOGIN"
            }

            syncConnect.setOnPreferenceClickListener { preference ->
                launchLogonIntent(logonIntent, preference)
            }
        }

        /**
         * The intent carries only an action, so the system picks the handling activity; if none
         * matches, startActivity throws ActivityNotFoundException.
         */
        private fun launchLogonIntent(logonIntent: Intent, preference: Preference?): Boolean {
            startActivity(logonIntent)
            return true
        }
    }
}
