/*
 * Shows the notification settings screen: an activity hosts a PreferenceFragmentCompat that
 * inflates R.xml.preference_notification. The fragment removes items based on DeviceCapabilities,
 * then binds summaries and listeners. Items that need a permission (storage for the ringtone,
 * phone state for SIM choice) request it with codes 5004 and 5003. The activity forwards
 * permission results to the fragment tagged "lrpref", and EasyPermissions routes them to
 * onPermissionsGranted or onPermissionsDenied. While the fragment is resumed,
 * onSharedPreferenceChanged reacts to saved values by refreshing summaries or notifications,
 * stopping the speech service, or recreating the activity for theme or language.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.AppState
import LR.BackupStorage
import LR.CallPermissionChecker
import LR.CategorySyncer
import LR.DeviceCapabilities
import LR.NotificationChannels
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.EasyPermissions
import LR.PermissionRequester
import LR.Preferences
import LR.SimRepository
import LR.ThemeHelper
import LR.Logger
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.DocumentsContract
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.InnitAlarmsWorker
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Services.TextToSpeechWorker
import com.welrolix.LifeReminders.UI.BaseSnackActivity
import java.util.Locale

/**
 * Activity that hosts the notification preference fragment in R.id.content_frame and passes
 * permission results on to it.
 */
class PreferenceNotification : BaseSnackActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Assigned in onCreate, but this instance is never added to the fragment manager; the fragment
     * on screen is the one tagged "lrpref".
     */
    var preferencesFragment: NotificationPreferencesFragment? = null

    /**
     * Opens a nested preference fragment. It builds the class named by pref.fragment with
     * pref.extras, which must be non-null or the !! throws. It replaces the content frame and adds
     * the transaction to the back stack so Back returns to the caller. Returning true marks the
     * request as handled.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference,
    ): Boolean {
        val fragment =
            Fragment.instantiate(this, pref.fragment!!, pref.extras)
        fragment.setTargetFragment(caller, 0)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    /**
     * The theme is set before setContentView so the layout and toolbar inflate with the theme
     * chosen by ThemeHelper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.preference_activity)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.pref_cat_notification)
        ThemeHelper.apply(applicationContext, window.decorView, false)

        preferencesFragment = NotificationPreferencesFragment()

        val fragment = PreferenceNotification.NotificationPreferencesFragment ()

        // After recreation the FragmentManager restores the tagged fragment itself, so it is added
        // only on first creation. The "lrpref" tag must match the lookup in
        // onRequestPermissionsResult.
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "lrpref").commit()
        }
        loadBannerAd()
    }

    /**
     * The toolbar's home arrow closes this activity instead of navigating up to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Results go to the fragment on screen (found by its tag, also after recreation), whose
        // grant and deny callbacks update the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val shown = supportFragmentManager.findFragmentByTag("lrpref") ?: return
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, shown)
    }

    /**
     * Preference fragment that holds every notification setting. Its preference fields are filled
     * by bindPreferences and the bind methods, and stay null until onCreatePreferences has run.
     */
    class NotificationPreferencesFragment : PreferenceFragmentCompat(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback, EasyPermissions.PermissionCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {

        var callDurationPreference: EditTextPreference? = null

        var ringtonePreference: Preference? = null
        var ringtonePermissionPreference: Preference? = null

        var syncConnectPreference: Preference? = null
        var localStoragePreference: Preference? = null
        var simSelectionSwitch: SwitchPreference? = null

        /**
         * Current ringtone choice. It is read from Preferences in bindRingtonePreferences,
         * replaced by the picker result, and passed back to the picker as the existing selection.
         */
        var selectedRingtoneUri: Uri? = null
        var soundCategory: PreferenceGroup? = null
        var simPreference: ListPreference? = null

        var textToSpeechLanguagePreference: ListPreference? = null
        var sortByPreference: ListPreference? = null

        /**
         * Shows a nested PreferenceScreen in this same fragment by swapping its root screen,
         * instead of opening a new fragment.
         */
        override fun onPreferenceStartScreen(
            caller: PreferenceFragmentCompat,
            pref: PreferenceScreen,
        ): Boolean {
            caller.preferenceScreen = pref
            return true
        }

        /**
         * Lets EasyPermissions turn a raw result into onPermissionsGranted or onPermissionsDenied
         * calls on this fragment.
         */
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray,
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        }

        /**
         * Code 5003 is the READ_PHONE_STATE request from the SIM switch. When it is denied, the
         * user gets a toast and the switch is forced off.
         */
        override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
            when (requestCode) {
                5003 -> {
                    Toast.makeText(
                        activity,
                        "This app needs permission to check phone state",
                        Toast.LENGTH_SHORT,
                    ).show()
                    simSelectionSwitch!!.isChecked = false
                }
            }
        }

        /**
         * Code 5003 turns the SIM switch on after phone-state access is granted, because the
         * change listener rejected the first attempt. Code 5004 swaps the storage-permission item
         * for the real ringtone item.
         */
        override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
            when (requestCode) {
                5003 -> {
                    simSelectionSwitch!!.isChecked = true
                }
                5004 -> {
                    updateRingtoneVisibility()
                }
            }
        }

        /**
         * Any result that is not RESULT_OK, such as a cancelled picker, returns early and leaves
         * all settings unchanged.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode != android.app.Activity.RESULT_OK) {
                return
            }
            // Code 10 is the ringtone picker started by launchRingtonePicker. If the picker
            // returns no URI, pickedUri is null and toString() stores the text "null".
            if (requestCode == 10) {
                val pickedUri =
                    data!!.getParcelableExtra<Parcelable>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                        as Uri?
                selectedRingtoneUri = pickedUri
                Preferences.setNotificationRingtone(requireActivity(), pickedUri.toString())
                saveRingtoneSelection()
            }

            // Code 1111 carries a document tree URI for the backup folder. The summary shows the
            // tree document id only when BackupStorage accepts the folder; otherwise the old
            // summary stays.
            if (requestCode == 1111) {
                val uri: Uri = Uri.parse(data!!.data.toString())
                if (BackupStorage.setBackupFolder(requireActivity(), uri)) {
                    localStoragePreference!!.summary =
                        DocumentsContract.getTreeDocumentId(uri)
                }
            }
        }

        var hostActivity: FragmentActivity? = null

        /**
         * The theme is applied to the host activity before super.onCreate, so the preference views
         * are created with it.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            hostActivity = activity
            hostActivity!!.setTheme(ThemeHelper.themeFor(requireActivity()))
            super.onCreate(savedInstanceState)
        }

        /**
         * Permission-dependent bindings run again on every start, so a permission granted in
         * system settings while the app was away is picked up.
         */
        override fun onStart() {
            super.onStart()
            refreshPermissionStates()
        }

        /**
         * Inflates the XML for rootKey and keeps references to the items that later code changes.
         * It then trims items by device type and binds the permission-dependent items.
         * findPreference searches nested groups, so keys inside categories are found from the
         * screen root.
         */
        private fun bindPreferences(rootKey: String?) {
            setPreferencesFromResource(R.xml.preference_notification, rootKey)
            callDurationPreference =
                preferenceScreen.findPreference("pref_call_reminder_notification_duration")
            ringtonePreference =
                preferenceScreen.findPreference("pref_notification_ringTone")
            ringtonePermissionPreference =
                preferenceScreen.findPreference("pref_notification_ringTone_permissions")
            syncConnectPreference =
                preferenceScreen.findPreference("pref_sync_connect")
            localStoragePreference =
                preferenceScreen.findPreference("pref_local_storage")
            soundCategory = findPreference("pref_cat_notification_sound")
            // On legacy devices the looping-sound switch is removed from pref_cat_other_option.
            // Nothing is removed if either the category or the switch is missing.
            if (DeviceCapabilities.isLegacy()) {
                val startAtBootCategory: PreferenceCategory? =
                    findPreference("pref_cat_other_option")
                if (startAtBootCategory != null) {
                    val playLoop =
                        preferenceScreen.findPreference<SwitchPreference>(
                            "pref_notification_sound_always",
                        )
                    if (playLoop != null) {
                        startAtBootCategory.removePreference(playLoop)
                    }
                }
            }
            // On modern devices the screen-on, screen-delay and popup-over-lock items are removed
            // from pref_cat_other_option. The ongoing-notification item is hidden, not removed,
            // when wear support is enabled.
            if (DeviceCapabilities.isModern()) {
                val turnOnScreen =
                    preferenceScreen.findPreference<SwitchPreference>("pref_notification_turnon_screen")
                val screenOnDelay =
                    preferenceScreen.findPreference<EditTextPreference>("pref_screen_on_delay")
                val popupOverLock =
                    preferenceScreen.findPreference<SwitchPreference>("pref_notification_popup_over_lock")
                val startAtBootCategory: PreferenceCategory? =
                    findPreference("pref_cat_other_option")
                if (startAtBootCategory != null) {
                    val ongoing =
                        (startAtBootCategory.findPreference<Preference>("pref_ongoing_notification"))
                    if (Preferences.isWearEnabled(requireActivity()) && ongoing != null) ongoing.isVisible = false
                    if (turnOnScreen != null) {
                        startAtBootCategory.removePreference(turnOnScreen)
                    }
                    if (screenOnDelay != null) {
                        startAtBootCategory.removePreference(screenOnDelay)
                    }
                    if (popupOverLock != null) {
                        startAtBootCategory.removePreference(popupOverLock)
                    }
                }
            }
            refreshPermissionStates()
        }

        /**
         * Shows the current duration and keeps the summary in step with each edit. The listener
         * returns true, so every entered value is saved.
         */
        fun bindCallDurationPreference() {
            updateCallDurationSummary(null)
            callDurationPreference!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    updateCallDurationSummary(newValue)
                    true
                }
        }

        /**
         * A null newValue means "show the stored value". Otherwise the edited text is parsed with
         * 60 as the fallback, so "45" shows 45 and "abc" shows 60. The number fills the
         * pref_call_notification_data format string.
         */
        fun updateCallDurationSummary(newValue: Any?) {
            val callScreenDuration =
                Preferences.getCallReminderDuration(requireActivity())
            val value = if (newValue != null) Logger.parseIntOrDefault(newValue as String, 60) else callScreenDuration
            callDurationPreference!!.summary =
                java.lang.String
                    .format(
                        requireActivity().getString(R.string.pref_call_notification_data),
                        value.toString(),
                    )
        }

        /**
         * Shows exactly one of two items in the sound category: the ringtone picker when storage
         * read access is granted, or the item that asks for it when it is not. Both click
         * listeners are set either way, so a later swap needs no rebinding.
         */
        fun bindRingtonePreferences() {
            val storagePermission = PermissionRequester.getReadStoragePermission()
            val hasStoragePermission =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    storagePermission,
                ) == PackageManager.PERMISSION_GRANTED

            if (soundCategory != null) {
                val sChannelSettingsPref =
                    preferenceScreen.findPreference<Preference>("pref_channel_settings")

                // The two checks are complementary, so only one item is removed. If soundCategory
                // is null, both items stay.
                if (!hasStoragePermission) {
                    soundCategory!!.removePreference(ringtonePreference!!)
                }
                if (hasStoragePermission) {
                    soundCategory!!.removePreference(ringtonePermissionPreference!!)
                }
            }
            selectedRingtoneUri = Uri.parse(
                Preferences.getNotificationRingtone(requireActivity()),
            )
            ringtonePreference!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    launchRingtonePicker()
                    true
                }

            ringtonePermissionPreference!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    requestStoragePermission()
                    true
                }
            // The summary is built from the stored URI string; getRingtoneTitle turns an
            // unplayable URI into "Silent".
            setRingtoneSummary(
                ringtonePreference,
                Uri.parse(Preferences.getNotificationRingtone(requireActivity())),
            )
        }

        /**
         * Runs after the 5004 grant. It clears the stored notification security error flag first,
         * even when there is no sound category. It moves from the permission item to the ringtone
         * item only if the permission is now granted; otherwise nothing changes.
         */
        private fun updateRingtoneVisibility() {
            Preferences.setHasNotificationSecurityError(requireActivity(), false)
            if (soundCategory == null) return
            val storagePermission = PermissionRequester.getReadStoragePermission()
            val granted =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    storagePermission,
                ) == PackageManager.PERMISSION_GRANTED
            if (granted) {
                soundCategory!!.removePreference(ringtonePermissionPreference!!)
                soundCategory!!.addPreference(ringtonePreference!!)
            }
        }

        /**
         * The request uses code 5004, which onPermissionsGranted handles by calling
         * updateRingtoneVisibility.
         */
        fun requestStoragePermission() {
            PermissionRequester.requestPermissions(
                requireActivity(),
                resources.getString(R.string.msgRingtoneStoragePermissionRequest),
                5004,
                PermissionRequester.getReadStoragePermission(),
            )
        }

        /**
         * Binds the SIM selection switch and the SIM list. Turning the switch off is always
         * accepted. Turning it on without READ_PHONE_STATE starts a 5003 request and rejects the
         * change; the grant callback then sets the switch on.
         */
        fun bindSimPreferences() {
            simSelectionSwitch =
                preferenceScreen.findPreference<SwitchPreference>("pref_enable_sim_selection")
            simSelectionSwitch!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    if (!(newValue as Boolean)) {
                        return@OnPreferenceChangeListener true
                    }
                    val isEnableSimSelection =
                        EasyPermissions.hasPermissions(
                            requireActivity(),
                            Manifest.permission.READ_PHONE_STATE,
                        )
                    if (!isEnableSimSelection) {
                        PermissionRequester.requestPermissions(
                            requireActivity(),
                            requireActivity().getString(R.string.permissionReadPhoneState),
                            5003,
                            Manifest.permission.READ_PHONE_STATE,
                        )
                        return@OnPreferenceChangeListener false
                    }
                    // By this point newValue is true and the permission is held, so the SIM list
                    // is filled before the change is accepted.
                    if (newValue) {
                        populateSimEntries(activity, simPreference)
                    }
                    // The permission was confirmed just above, so this returns true and the switch
                    // change is saved.
                    EasyPermissions.hasPermissions(
                        requireActivity(),
                        Manifest.permission.READ_PHONE_STATE,
                    )
                }
            simPreference =
                preferenceScreen.findPreference<ListPreference>("pref_current_sim")
            // With phone-state access already granted, the list is filled at bind time so it has
            // entries before the first click.
            if (EasyPermissions.hasPermissions(
                    requireActivity(),
                    Manifest.permission.READ_PHONE_STATE,
                )
            ) {
                populateSimEntries(activity, simPreference)
            }
            // Each click refreshes the entries from the current active subscriptions when
            // permission is held. Returning false leaves the rest of the click handling to the
            // ListPreference itself.
            simPreference!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val isEnableSimSelection =
                        EasyPermissions.hasPermissions(
                            requireActivity(),
                            Manifest.permission.READ_PHONE_STATE,
                        )
                    if (!isEnableSimSelection) {
                        return@OnPreferenceClickListener false
                    }
                    if (isEnableSimSelection) {
                        populateSimEntries(activity, simPreference)
                    }
                    false
                }
        }

        /**
         * On modern devices bindPreferences may have removed pref_screen_on_delay, so the early
         * return keeps the lookup and !! below from running there.
         */
        fun bindScreenDelayPreference() {
            if (DeviceCapabilities.isModern()) {
                return
            }

            val preferenceScreenDelay =
                preferenceScreen.findPreference<EditTextPreference>("pref_screen_on_delay")
            // Summary shows the stored delay in seconds, for example "5 secs".
            preferenceScreenDelay!!.summary =
                Preferences.getScreenOnDelay(requireActivity()).toString() + " secs"
            preferenceScreenDelay.onPreferenceChangeListener =
                (
                    Preference.OnPreferenceChangeListener { preference: Preference?, newValue: Any ->
                        val stringValue = newValue.toString()
                        // Text that is not a whole number is rejected. Only values from 1 to
                        // 120 seconds are accepted. For example, 0 and 121 are rejected and the
                        // old value stays.
                        val i =
                            Logger.parseIntOrDefault(stringValue, 0)
                        (i in 1..120)
                    }
                )
        }

        /**
         * Registration in onResume and removal in onPause are paired, so saved changes are handled
         * only while this fragment is resumed.
         */
        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        /**
         * Each branch handles one key and returns. Keys not listed here are ignored. The handlers
         * read values back through Preferences or from the preference item, not from
         * sharedPreferences.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            if (key == "pref_notification_sound_length") {
                val etReminderSoundDuration =
                    preferenceScreen.findPreference<EditTextPreference>("pref_notification_sound_length")
                etReminderSoundDuration!!.summary =
                    Preferences.getNotificationSoundLength(requireActivity()).toString() + " secs"
                return
            }
            if (key == "pref_screen_on_delay") {
                val preferenceScreenDelay =
                    preferenceScreen.findPreference<EditTextPreference>("pref_screen_on_delay")
                preferenceScreenDelay!!.summary =
                    Preferences.getScreenOnDelay(requireActivity()).toString() + " secs"
                return
            }
            // Both keys rebuild the status-bar shortcut. It is shown again when enabled, so a new
            // text colour takes effect; otherwise notification id -5 is cancelled.
            if (key == "pref_shortcut_in_status_bar" ||
                key == "pref_notification_dark_text"
            ) {
                if (Preferences.isShortcutInStatusBar(requireActivity())) {
                    ReminderScheduler.getInstance().showCallLogNotification(requireActivity(), true)
                } else {
                    ReminderScheduler.getInstance().cancelNotification(requireActivity(), -5)
                }
                return
            }
            // The format string from pref_sort_by_desc gets the selected list value, looked up
            // again on each change.
            if (key == "pref_sort_by") {
                val summary = resources.getString(R.string.pref_sort_by_desc)
                sortByPreference = preferenceScreen.findPreference("pref_sort_by")
                sortByPreference?.let { it.summary = java.lang.String.format(summary, it.value) }
                return
            }
            // Stops the running TextToSpeechWorker service after a language change. The summary
            // shows the raw stored value.
            if (key == "pref_text2speech_language") {
                val objIntent = Intent(activity, TextToSpeechWorker::class.java)
                requireActivity().stopService(objIntent)
                textToSpeechLanguagePreference = preferenceScreen.findPreference("pref_text2speech_language")
                textToSpeechLanguagePreference?.let { it.summary = it.value }
                return
            }
            // Applies the new theme to the application and writes 1979 to the list item label
            // colour only when it differs. Then it recreates the activity so every view is drawn
            // again.
            if (key == "pref_current_theme") {
                requireActivity().application.setTheme(ThemeHelper.themeFor(requireActivity()))
                if (Preferences.getListItemLabelColor(requireActivity()) != 1979) {
                    Preferences.setListItemLabelColor(requireActivity(), 1979)
                }
                recreateActivity()
                return
            }

            // Updates group notification channels, then enqueues InnitAlarmsWorker with the flags
            // false, false, true.
            if (key == "pref_group_notification") {
                NotificationChannels
                    .setEnabled(Preferences.isGroupNotificationEnabled(requireActivity()))
                InnitAlarmsWorker.enqueueInitAlarms(requireActivity(), false, false, true)
                return
            }

            // Builds a Locale from the stored language code, makes it the default, and pushes it
            // into the activity's resource configuration. Recreating the activity then reloads its
            // strings in that language.
            if (key == "pref_laguage_selector") {
                val language = Preferences.getLanguageSelector(requireActivity())
                val locale = Locale(language)
                Locale.setDefault(locale)
                val configuration = Configuration()
                configuration.locale = locale
                requireActivity().resources
                    .updateConfiguration(configuration, requireActivity().resources.displayMetrics)
                recreateActivity()
                return
            }

        }

        /**
         * Sets AppState.restartRequested before recreate so code reading that flag sees that the
         * restart came from a settings change.
         */
        fun recreateActivity() {
            AppState.restartRequested = true
            requireActivity().recreate()
        }

        /**
         * Call duration and SIM items are bound only when CallPermissionChecker reports access.
         * Ringtone and screen-delay items are always bound. This runs from bindPreferences and
         * again from every onStart.
         */
        private fun refreshPermissionStates() {
            if (CallPermissionChecker.isGranted(requireActivity())) {
                bindCallDurationPreference()
            }

            bindRingtonePreferences()

            if (CallPermissionChecker.isGranted(requireActivity())) {
                bindSimPreferences()
            }

            bindScreenDelayPreference()
        }

        /**
         * Called by PreferenceFragmentCompat during creation. A non-null rootKey inflates only
         * that sub-screen of the XML.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            bindPreferences(rootKey)
        }

        fun setRingtoneSummary(
            ringtonePreference: Preference?,
            selectedNotificationRingtoneUri: Uri?,
        ) {
            ringtonePreference!!.summary =
                getRingtoneTitle(selectedNotificationRingtoneUri)
        }

        /**
         * Returns "Silent" when RingtoneManager gives no Ringtone for the URI, for example a null
         * URI. Otherwise it returns the ringtone's own title.
         */
        fun getRingtoneTitle(uri: Uri?): String {
            val ringtone =
                RingtoneManager.getRingtone(activity, uri) ?: return "Silent"
            return ringtone.getTitle(activity)
        }

        /**
         * Saves the selection, refreshes the summary, then calls CategorySyncer.sync with the new
         * ringtone stored.
         */
        fun saveRingtoneSelection() {
            Preferences.setNotificationRingtone(requireActivity(), selectedRingtoneUri.toString())
            setRingtoneSummary(ringtonePreference, selectedRingtoneUri)
            CategorySyncer.sync(requireContext())
        }

        /**
         * Opens the system ringtone picker for all sound types with the current choice
         * preselected, the silent option hidden and the default option shown. Request code 10 must
         * match the branch in onActivityResult.
         */
        fun launchRingtonePicker() {
            val ringtonePickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            ringtonePickerIntent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_ALL,
            )
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Alarm Sound")
            ringtonePickerIntent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                selectedRingtoneUri as Parcelable?,
            )
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            startActivityForResult(ringtonePickerIntent, 10)
        }

        companion object {
            // Fills the SIM list with one entry per active subscription.
            private fun populateSimEntries(context: Context?, simPreference: ListPreference?) {
                // context must be non-null; callers pass the fragment's activity. An empty
                // subscription list gives empty entry arrays.
                val subscriptionInfoList = SimRepository.getActiveSubscriptions(context!!)
                val simEntriesDescriptions = Array<CharSequence>(subscriptionInfoList.size) { "" }
                val simEntriesValues = Array<CharSequence>(subscriptionInfoList.size) { "" }

                for (i in subscriptionInfoList.indices) {
                    val subscriptionInfo = subscriptionInfoList[i]
                    // The label uses a 1-based slot number. Slot index 0 named "Carrier" becomes
                    // "Slot 1 [Carrier]" with the stored value "0".
                    simEntriesDescriptions[i] =
                        "Slot " + (subscriptionInfo.simSlotIndex + 1) + " [" + subscriptionInfo.displayName + "]"
                    // The stored value is the slot index, which SimRepository sends SMS through.
                    simEntriesValues[i] = subscriptionInfo.simSlotIndex.toString()
                }

                simPreference!!.entries = simEntriesDescriptions
                // "0" is the first SIM slot.
                simPreference.setDefaultValue("0")
                simPreference.entryValues = simEntriesValues
            }
        }
    }
}
