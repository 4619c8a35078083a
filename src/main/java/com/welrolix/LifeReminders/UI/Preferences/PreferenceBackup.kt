/*
 * Hosts the backup settings screen with two storage options: a local backup folder chosen through
 * the system document-tree picker, and Dropbox backup toggled by a switch. The activity adds
 * BackupPreferenceFragment once, forwards permission results to it and opens nested fragments on
 * request. The fragment shows the chosen folder's tree document id as the summary and stores a
 * newly picked folder through BackupStorage. While resumed, it watches shared preferences, so
 * turning the Dropbox switch on starts authentication and turning it off clears it. A pending flag
 * on DropBoxHelper spans the trip to the authentication screen: it is set before leaving and
 * cleared in onResume, which turns the switch back off if linking did not succeed.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.Preferences
import LR.BackupStorage
import LR.DropBoxHelper
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.EasyPermissions
import LR.ThemeHelper
import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.BaseSnackActivity

class PreferenceBackup : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Holds the instance created in onCreate so permission results can be forwarded to it; null
     * until onCreate runs.
     */
    private var backupFragment: BackupPreferenceFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme first, then layout, so the toolbar and content inflate with the selected theme.
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.preference_activity)
        setSupportActionBar(findViewById(R.id.toolbar))

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setTitle(R.string.pref_backup)

        ThemeHelper.apply(this, this.window.decorView, false)

        backupFragment = BackupPreferenceFragment()

        // Only on first creation; after recreation the fragment manager restores the fragment
        // under the "lrpref" tag.
        if (savedInstanceState == null)
            this.supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, backupFragment!!, "lrpref")
                .commit()

        this.loadBannerAd()
    }

    /**
     * Passes the result to the fragment, which hands it to EasyPermissions to reach
     * onPermissionsGranted or onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (backupFragment != null)
            backupFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Same navigation as the main settings screen: the named fragment replaces the content frame
     * and a back-stack entry lets Back return to this one.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new the new fragment for the preferecnes
        // and make sure the current tat is paased to the next one

        val fragmentName = pref.fragment!!

        val args = pref.extras

        val fragment = Fragment.instantiate(
            this, fragmentName, args
        )
        fragment.setTargetFragment(caller, 0)

        // Replace the existing Fragment with the new Fragment
        this.supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()// push null so the fragment can be navicated back to

        return true
    }

    /**
     * Shows nested screens in place through OnPreferenceStartScreenCallback, takes the storage
     * permission result through EasyPermissions, and follows the Dropbox switch through
     * OnSharedPreferenceChangeListener.
     */
    class BackupPreferenceFragment : PreferenceFragmentCompat(),
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        EasyPermissions.PermissionCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Created in onCreate, before onResume or any preference change can use it.
         */
        lateinit var dropBoxHelper: DropBoxHelper

        /**
         * Set by bindLocalStoragePreference; the !! uses in updateLocalStorageSummary and
         * onActivityResult rely on preference_backup containing pref_local_storage.
         */
        private var localStoragePreference: Preference? = null

        private var hostActivity: FragmentActivity? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            loadPreferences(rootKey)
        }

        private fun bindLocalStoragePreference() {
            localStoragePreference = preferenceScreen.findPreference<Preference>(
                "pref_local_storage"
            )

            updateLocalStorageSummary()
        }

        private fun loadPreferences(rootKey: String?) {
            setPreferencesFromResource(R.xml.preference_backup, rootKey)

            bindLocalStoragePreference()
        }

        private fun updateLocalStorageSummary() {
            val uriString = Preferences.getStoragePath(activity!!)

            try {
                // if we have a folder set, then show the folder name from the URI
                val parsedUri = Uri.parse(uriString)
                // only set summary if it is a valid URI.  Invalid URI leads to an exception here
                localStoragePreference!!.setSummary(
                    DocumentsContract.getTreeDocumentId(parsedUri)
                )

            } catch (ignored: Exception) {
            }

            // The listener is set again on every call; it always launches the same picker.
            localStoragePreference!!.setOnPreferenceClickListener { preference ->
                // Choose a directory using the system's file picker.
                val intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                launchPickerFromPreference(intent, preference)
            }
        }

        /**
         * 1111 is the request code onActivityResult checks to recognise the picker's reply.
         */
        private fun launchPickerFromPreference(intent: Intent, preference: Preference?): Boolean {
            startActivityForResult(intent, 1111)
            return true
        }

        /**
         * Only checks READ_EXTERNAL_STORAGE and does not ask for it; when it is granted, the
         * stored notification security error flag is cleared.
         */
        private fun requestStoragePermission() {

            val hasPermission = (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
                    == PackageManager.PERMISSION_GRANTED)

            if (hasPermission) {
                Preferences.setHasNotificationSecurityError(
                    this@BackupPreferenceFragment.requireActivity(),
                    false
                )
            }
        }

        /**
         * Reached through EasyPermissions from onRequestPermissionsResult; only REQUEST_STORAGE is
         * acted on.
         */
        override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
            if (requestCode == REQUEST_STORAGE) {
                requestStoragePermission()
            }
        }

        /**
         * A denial leaves the security error flag as it was.
         */
        override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // EasyPermissions splits the result into granted and denied permissions and calls the
            // two callbacks above on this fragment.
            EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this
            )
        }

        override fun onPreferenceStartScreen(
            caller: PreferenceFragmentCompat,
            pref: PreferenceScreen
        ): Boolean {
            // Shows the nested screen inside the same fragment instead of starting a new one.
            caller.preferenceScreen = pref
            return true
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
            super.onActivityResult(requestCode, resultCode, resultIntent)

            // A cancelled pick ends here, keeping the old folder and summary.
            if (resultCode != Activity.RESULT_OK)
                return

            if (requestCode == 1111) {

                // The !! assumes a RESULT_OK reply carries an intent; its data is the picked tree
                // URI.
                val treeUri = Uri.parse(resultIntent!!.data.toString())
                // The summary changes only when BackupStorage accepts the folder; a false return
                // keeps the previous summary.
                if (BackupStorage.setBackupFolder(
                        activity!!,
                        treeUri
                    )
                ) {
                    localStoragePreference!!.setSummary(DocumentsContract.getTreeDocumentId(treeUri))
                }
            }
        }

        /**
         * hostActivity is captured first because the theme below is set on it before
         * super.onCreate.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            hostActivity = activity

            // needs to maintain selected theming here in this overlap fragment
            hostActivity!!.setTheme(ThemeHelper.themeFor(hostActivity!!))
            super.onCreate(savedInstanceState)

            // Setup dropbox
            dropBoxHelper = DropBoxHelper(this.requireContext())
        }

        /**
         * Paired with registration in onResume, so the listener only runs while the screen is in
         * the foreground and is never registered twice.
         */
        override fun onPause() {
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onResume() {
            super.onResume()

            // Set up a listener whenever a key changes
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

            // When the activity resumes from the DropBox Auth screen, continue with the next step of the setup process.
            if (!DropBoxHelper.isDropBoxPending()) return

            // Pending but not linked means authentication was abandoned or failed, so the switch
            // is turned back off to match.
            if (!dropBoxHelper.isLinked()) {
                val switchPref = preferenceScreen.findPreference<SwitchPreference>("pref_backup_dropbox")
                if (switchPref != null) {
                    switchPref.isChecked = false
                }
            }

            // We're finished.
            DropBoxHelper.setDropBoxPending(false)
        }

        /**
         * Only the Dropbox switch key is handled. While a flow is pending it returns early, so a
         * change made then, such as the switch being turned off in onResume, neither restarts nor
         * clears authentication.
         */
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {

            if (key == "pref_backup_dropbox") {
                if (DropBoxHelper.isDropBoxPending()) return

                // Reads the new switch value from Preferences. When on, pending is set before
                // startAuthentication so onResume finishes the flow after the user returns; when
                // off, stored authentication is cleared.
                if (Preferences.isDropboxBackupEnabled(activity!!)) {
                    DropBoxHelper.setDropBoxPending(true)
                    dropBoxHelper.startAuthentication()
                } else {
                    dropBoxHelper.clearAuthentication()
                }
            }
        }

        /**
         * Rebinds on every start so the summary shows the stored path after returning from other
         * screens.
         */
        override fun onStart() {
            super.onStart()
            bindLocalStoragePreference()
        }

        companion object {
            /**
             * Request code checked in onPermissionsGranted; distinct from the picker's 1111.
             */
            private val REQUEST_STORAGE = 5004
        }
    }
}
