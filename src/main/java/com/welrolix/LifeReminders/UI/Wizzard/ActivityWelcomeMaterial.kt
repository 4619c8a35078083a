/*
 * Builds a first-run slide wizard whose slides depend on the device's current state, then reacts
 * to the user's button taps on those slides. onCreate always adds a welcome slide first. It then
 * adds storage, mail, notification, phone-state, location, battery and sync slides only when the
 * matching check calls for them, and always ends with a done slide. Each button either starts
 * another screen or asks for runtime permissions through EasyPermissions. Results flow back
 * through onRequestPermissionsResult into the granted and denied callbacks and the
 * @AfterPermissionGranted methods, which save reminder preferences and advance with nextSlide.
 */
package com.welrolix.LifeReminders.UI.Wizzard

import LR.Preferences
import LR.BackupStorage
import LR.ConfirmSnackbar
import LR.DeviceCapabilities
import LR.IntentPassThroughContract
import LR.PermissionRequester
import LR.ReminderDatabase
import LR.ResultCode
import LR.SlideIntroActivity
import LR.SnackbarFactory
import LR.WelcomeSlide

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.viewpager.widget.ViewPager

import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.UserEntry
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ActivityWelcomeMaterial : SlideIntroActivity(), EasyPermissions.PermissionCallbacks {

    companion object;
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; every picker result goes to handleFolderResult.
     */
    val folderPickerLauncher = registerForActivityResult(IntentPassThroughContract(), ::handleFolderResult)
    /**
     * Compared against the selected slide in onPageSelected to decide whether navigation is
     * blocked.
     */
    var page: WelcomeSlide? = null
    /**
     * Each slide field stays null when its check passes and the slide is skipped.
     */
    var storagePage: WelcomeSlide? = null
    var notificationPage: WelcomeSlide? = null
    /**
     * Set twice in onCreate: first to the phone-state slide, then replaced by the location slide
     * when that one is also added.
     */
    var permissionPage: WelcomeSlide? = null

    /**
     * Advances the wizard only when the user picked a folder and BackupStorage accepted it; a
     * cancelled picker or a rejected folder leaves the storage slide showing so the user can try
     * again.
     */
    private fun handleFolderResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK && result.data != null) {
            val data = result.data
            val treeUri = Uri.parse(data!!.data.toString())
            if (BackupStorage.setBackupFolder(applicationContext, treeUri)) {
                nextSlide() // next step
            }
        }
    }
    private fun launchFolderPicker(v: View) {
        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory through the system document
        // picker; the chosen tree URI comes back in the result's data.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        folderPickerLauncher.launch(intent)
    }

    private fun openGmailSettings(v: View) {
        // Started by a custom action string, so whatever activity declares that action handles the
        // request.
        startActivityForResult(Intent().apply { action = "com.welrolix.LifeReminders.EDIT_GMAIL_SETTINGS" }, 12)
    }

    /**
     * The slide button handlers take the clicked View only to match the listener signature, and
     * delegate to the annotated activation methods.
     */
    private fun requestNotificationPermission(v: View) {
        activateNotification()
    }
    private fun requestPhoneStatePermission(v: View) {
        activatePostCallReminders()
    }

    private fun requestLocationPermission(v: View) {
        activateLocationReminders()
    }

    private fun startSyncLogin(v: View) {
        val intent = Intent().apply { action = "com.welrolix.LifeReminders.ACTION_SYNC_LOGIN" }
        startActivityForResult(intent, 1234)
    }

    /**
     * EasyPermissions reruns this once every permission of a 5007 request is granted. On the first
     * pass with foreground location missing, the rationale snackbar asks for it. On the rerun,
     * foreground access is held, so on versions above Q background location is requested
     * separately under the same code, and that grant runs this method a third time.
     */
    @AfterPermissionGranted(5007)
    private fun activateLocationReminders()
    {
        val permissions = PermissionRequester.getLocationPermissions()
        if (EasyPermissions.hasPermissions(this, *permissions))
        {
            //Request background permission
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            {
                val permissionsBg = PermissionRequester.getBackgroundLocationPermissions()
                if (!EasyPermissions.hasPermissions(this, *permissionsBg))
                {
                    PermissionRequester.requestPermissions(this, getString(R.string.msgPermissionLocationBackground), 5007, *permissionsBg)
                }
            }
            // Runs even while the background request is still pending, so reminders turn on as
            // soon as foreground location is held.
            enableReminders(true)
        }
        else
        {
            //Permissions are missing so we need to request them
            showLocationRationale(this)
        }
    }

    /**
     * With the permission already held it just moves on. Otherwise the grant of the 5008 request
     * reruns this method, which then takes the nextSlide branch.
     */
    @AfterPermissionGranted(5008)
    private fun activateNotification()
    {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS))
        {
            nextSlide()
            return
        }
        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.msgPermissionNotification), 5008, Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * When the 5006 request is granted, both this method and onPermissionsGranted run, each
     * writing the same true values.
     */
    @AfterPermissionGranted(5006)
    private fun activatePostCallReminders()
    {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
        {
            enableReminders(true)
        }
        else
        {
            EasyPermissions.requestPermissions(this, getString(R.string.msgPermissionPhoneState), 5006, Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * Needs both SEND_SMS and READ_CONTACTS; if either is missing it requests both under 5002, and
     * showSmsStatusToast reports the outcome from whichever callback fires.
     */
    @AfterPermissionGranted(5002)
    private fun displaySmsPermissionToast()
    {
        if (EasyPermissions.hasPermissions(this,Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS))
        {
            //Permission just granted
            showSmsStatusToast()
        }
        else
        {
            val msg = getString(R.string.msgPermissionSMS)
            PermissionRequester.requestPermissions(this, msg, 5002, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS)
        }
    }

    /**
     * One flag drives both preferences, so a phone-state denial in onPermissionsDenied turns both
     * off.
     */
    fun enableReminders(bEnabled: Boolean)
    {
        Preferences.setCreateCallReminder(this, bEnabled)
        Preferences.setVibrateOngoing(this, bEnabled)
    }

    /**
     * Keeps the permission list so that the request is made only after the user confirms the
     * snackbar; cancelling does nothing and leaves the location slide as it was.
     */
    class LocationRationaleCallback(private val activity: Activity, private val material: ActivityWelcomeMaterial, private val ss: Array<String>) : ConfirmSnackbar.Callback
    {
        override fun onCancel() {
        }

        override fun onConfirm() {
            val msg = material.getString(R.string.msgPermissionLocation)
            PermissionRequester.requestPermissions(activity, msg, 5007, *ss)
        }

    }

    /**
     * Shows a confirmation first and defers the actual 5007 request to
     * LocationRationaleCallback.onConfirm.
     */
    fun showLocationRationale(activity: Activity)
    {
        val permissions = PermissionRequester.getLocationPermissions()
        val snack = ConfirmSnackbar.create(-1, R.string.msgPermissionLocation, 0)
        snack.setCallback(LocationRationaleCallback(activity, this, permissions))
        snack.show(supportFragmentManager, null)
    }

    fun showSmsStatusToast()
    {
        // Checks the permissions again rather than relying on the caller, so it reports the actual
        // state whether it is reached from a grant or a denial.
        val b = EasyPermissions.hasPermissions(this,Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS)
        if (b)
        {
            Toast.makeText(this, "We are now all set to use SMS reminders", Toast.LENGTH_SHORT).show()
        }
        else
        {
            Toast.makeText(this, "Some permissions are missing, SMS reminders wont work", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The activity's content frame, used as the anchor for warning snackbars.
     */
    val rootView: View
        get() = findViewById(android.R.id.content)

    /**
     * True when the user has exempted this package from battery optimizations; onCreate adds the
     * battery slide only when this is false.
     */
    fun isBatteryOptimizationIgnored(): Boolean {
        val pkg = packageName
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(pkg)
    }

    /**
     * Only 5002 and 5006 get feedback; a location (5007) or notification (5008) denial leaves the
     * user on the current slide without a message.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        //Display information to user
        val view = this.rootView
        when (requestCode)
        {
            5002 -> showSmsStatusToast()
            5006 -> {
                enableReminders(false)
                val msg = getString(R.string.msgPermissionPhoneState)
                SnackbarFactory.createWarning(view, msg, 0).show()
            }
        }
    }

    /**
     * Location and notification grants are not listed because their annotated methods handle them;
     * for 5002 and 5006 the wizard advances here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        when (requestCode)
        {
            5002 ->
            {
                showSmsStatusToast()
                nextSlide()
            }
            5006 -> {
                enableReminders(true)
                nextSlide() //continue
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackButtonMode(1)

        addSlide(WelcomeSlide.Builder().title("Welcome to Life Reminders")
            .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomeStartDetails).background(R.color.white)
            .scrollable(false).build())

        ReminderDatabase.instance.countEventsByActionType(this, 2)

        // The storage slide appears only when the backup location does not report Ok, so a device
        // with a working folder skips it.
        if (BackupStorage(this).getStatus() != ResultCode.Ok)
        {
            storagePage = WelcomeSlide.Builder().title("Storage settings")
                .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomStorage).background(R.color.white)
                .scrollable(false).buttonText("Select Folder").buttonClickListener(::launchFolderPicker).build()
            addSlide(storagePage)
        }

        // Counts reminders of action type 3; the mail slide is added when at least one exists, so
        // a count of 2 adds it and 0 skips it.
        val numBirtdayReminders = ReminderDatabase.instance.countEventsByActionType(this, 3)
        if (numBirtdayReminders > 0)
        {
            addSlide(WelcomeSlide.Builder().title("Mail Reminders")
                .image(R.drawable.welcome_sms).description("Make sure that you reconfigure your mail setting in order for your existing mail reminders to trigger")
                .background(R.color.white).scrollable(false).buttonText("Configure").buttonClickListener(::openGmailSettings).build())
        }

        //If missing permissions, ask for them

        //Request notification permission
        if (DeviceCapabilities.needsNotificationPermission())
        {
            // The slide is added only when the platform requires the notification permission and
            // the app does not yet hold it.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS))
            {
                notificationPage = WelcomeSlide.Builder().titleRes(R.string.lblWelcomeNotification)
                    .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomeNotificationPermission).background(R.color.white)
                    .scrollable(false).buttonText("Grant").buttonClickListener(::requestNotificationPermission).build()
                addSlide(notificationPage)
            }
        }

        //Request phone state permission
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
        {
            permissionPage = WelcomeSlide.Builder().titleRes(R.string.lblWelcomePhoneState)
                .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomPhoneState).background(R.color.white)
                .scrollable(false).buttonText("Grant").buttonClickListener(::requestPhoneStatePermission).build()
            addSlide(permissionPage)
        }

        //Request location permission
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            permissionPage = WelcomeSlide.Builder().titleRes(R.string.lblWelcomeLocation)
                .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomeLocationPermission).background(R.color.white)
                .scrollable(false).buttonText("Grant").buttonClickListener(::requestLocationPermission).build()
            addSlide(permissionPage)
        }

        if (!isBatteryOptimizationIgnored()) {
            // This slide has no button and only informs the user.
            val page = WelcomeSlide.Builder().titleRes(R.string.lblWelcomDoze)
                .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomDozeDetails).background(R.color.white)
                .scrollable(false).build()
            addSlide(page)
        }

        // Saved user data decides the sync slide: a returning user, for whom isNew is false, is
        // offered sync login.
        val userEntry = UserEntry()
        userEntry.loadFromPreferences(this)

        //IF REGISTERED, ASK FOR SYNC
        if (!userEntry.isNew())
        {
            addSlide(WelcomeSlide.Builder().titleRes(R.string.lblWizzardSyncTitle)
                .image(R.drawable.welcome_sync).descriptionRes(R.string.lblWelcomeSyncDetails).background(R.color.white)
                .scrollable(false).buttonTextRes(R.string.btnWizzardActivateSync).buttonClickListener(::startSyncLogin).build())
        }

        // Added last and unconditionally, so every run ends on this slide; when every conditional
        // check passes, the wizard is just the welcome and done slides.
        addSlide(WelcomeSlide.Builder().titleRes(R.string.lblWizzardDoneTitle)
            .image(R.drawable.ic_splash).descriptionRes(R.string.lblWelcomeStartDetails).background(R.color.white)
            .scrollable(false).build())

        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(i: Int) {
                //not used
            }

            // Runs on every slide change; when the selected slide equals page, navigation is
            // blocked until both SEND_SMS and READ_CONTACTS are held, and this is rechecked each
            // time the slide is selected.
            override fun onPageSelected(i: Int) {
                val selectedPage = getSlide(i)
                if (selectedPage == page)
                {
                    val missingPermissions = !EasyPermissions.hasPermissions(this@ActivityWelcomeMaterial.applicationContext,Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_CONTACTS)
                    setNavigationBlocked(missingPermissions)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //not used
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Hands the system result to EasyPermissions. It dispatches to onPermissionsGranted and
        // onPermissionsDenied, then reruns the @AfterPermissionGranted method whose code matches,
        // but only when all of that request's permissions were granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
