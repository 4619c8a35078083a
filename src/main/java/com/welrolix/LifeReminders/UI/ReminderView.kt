/*
 * Shows a fired reminder as a popup activity that can appear over the lock screen and wake the
 * display, and lets the user mark it done, snooze it, edit it, or run its contact action (SMS or
 * phone call). onCreate reads the reminder URI from the intent, loads the record through
 * loadReminder, binds the label, comment, date or location header, contact details, attachment and
 * ad banner, and finally runs any action carried by the intent. The fields currentInstance, rowId,
 * reminderUri and reminderType are set in onCreate and read by the click handlers, which
 * dereference them with !! and so assume onCreate has completed. SMS and call actions are gated by
 * EasyPermissions with request codes 5002 and 5003, and several exits go through closeWindow,
 * which clears the app's notifications before finishing.
 */
package com.welrolix.LifeReminders.UI

import android.Manifest
import android.app.KeyguardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import LR.AdManager
import LR.Preferences
import LR.AnalyticsTracker
import LR.CallActions
import LR.CallPermissionChecker
import LR.ConfirmSnackbar
import LR.ContactShortcutHelper
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.DistanceConverter
import LR.DonateChecker
import LR.EventUris
import LR.ExperimentFlags
import LR.LocaleHelper
import LR.Logger
import LR.BitmapLoader
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AfterPermissionGranted
import LR.PermissionRequester
import LR.Reminder
import LR.ReminderDatabase
import LR.ReminderRefresher
import LR.ReminderViewBinding
import LR.SmsSender
import LR.ThemeHelper

import com.google.android.gms.ads.AdSize
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Contacts.ContactAccessor
import com.welrolix.LifeReminders.Utils.Contacts.ContactInfo
import com.welrolix.LifeReminders.Utils.Core.ContactItem

import java.util.Calendar
import java.util.Date

/**
 * Receives EasyPermissions callbacks for the SMS and call requests, and the onSnoozeSet override
 * that decides whether the popup closes after a snooze choice.
 */
class ReminderView : BaseSnackActivity(), EasyPermissions.PermissionCallbacks, ReminderListeners.PermissionResultListener {
    /**
     * The loaded reminder. It is null until loadReminder succeeds, and onResume finishes the
     * activity if it is still null, so handlers using !! only run once a reminder is loaded.
     */
    private var currentInstance: Reminder? = null
    /**
     * Comes from the saved "_ID" value, or else from the second path segment of reminderUri. It is
     * used to cancel the pre-alarm notification and to build the editor URI.
     */
    private var rowId: Long? = null
    private val contactAccessor = ContactAccessor.getInstance()
    private var reminderUri: Uri = Uri.EMPTY
    /**
     * Read from the "reminder_type" extra with a default of 0. The value 1 marks a pre-alarm, and
     * the value 0 together with status 4 makes loadReminder close the popup.
     */
    private var reminderType: Int? = 0
    lateinit var reminderViewerBinding: ReminderViewBinding
    /**
     * Filled only for SMS reminders in loadReminder and read by buildContactNames; it stays null
     * for other action types.
     */
    private var contactItems: ArrayList<ContactItem>? = null
    /**
     * While true, onMarkClosedCheckChanged ignores checkbox changes, so code can uncheck the box
     * without starting the confirmation again.
     */
    private var suppressCheckChange = false

    /**
     * Width for the adaptive banner in dp: the measured width of the adMob container, or the
     * screen width while the container is not yet laid out (width 0). Example: width 0, screen
     * 1080 px, density 2.625 gives 411.4, truncated to 411 dp.
     */
    private fun computeAdSize(): AdSize {
        var outMetrics = DisplayMetrics()
        // On API R and above the resource display metrics are used; older releases fill outMetrics
        // from the default display.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            outMetrics = resources.displayMetrics
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(outMetrics)
        }
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidthPixels = findViewById<LinearLayout>(R.id.adMob).width.toFloat()
        val adWidth = (if (adWidthPixels == 0f) widthPixels else adWidthPixels) / density
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
    }

    /**
     * Joins the recipients, each as " name (info)" or as " info" when the name is empty, with
     * commas between them. Every entry starts with a space, e.g. " A (555), 556". The result is
     * empty when there is no reminder or contactItems is null.
     */
    private fun buildContactNames(): String {
        if (currentInstance == null) {
            return ""
        }
        val contacts = contactItems
        var names = ""
        if (contacts != null) {
            for (contact in contacts) {
                if (names.isNotEmpty()) {
                    names += ","
                }
                names += if (contact.contactName != "") {
                    " " + String.format("%1s (%2s)", contact.contactName, contact.contactInfo)
                } else {
                    " " + String.format("%1s", contact.contactInfo)
                }
            }
        }
        return names
    }

    /**
     * Wires six of the buttons; the pre-alarm close button is wired separately in
     * setupPreAlarmView because it only appears for pre-alarms.
     */
    private fun setupClickListeners() {
        reminderViewerBinding.btnClose.setOnClickListener { onDismissClick() }
        reminderViewerBinding.headerView.btnCancel.setOnClickListener { onCancelClick() }
        reminderViewerBinding.buttonsView.btnDone.setOnClickListener { onMarkDoneClick() }
        reminderViewerBinding.buttonsView.btnSnooze.setOnClickListener { onSnoozeClick() }
        reminderViewerBinding.buttonsView.btnEdit.setOnClickListener { onEditClick() }
        reminderViewerBinding.imgAttachment.setOnClickListener { onAttachmentClick() }
    }

    private fun onDismissClick() {
        cancelAndClose()
    }

    private fun onCancelClick() {
        cancelAndClose()
    }

    private fun onMarkDoneClick() {
        saveAndClose()
    }

    private fun onSnoozeClick() {
        showSnoozeDialog()
    }

    private fun onEditClick() {
        editReminder()
    }

    private fun onAttachmentClick() {
        ContactShortcutHelper.openMedia(this, currentInstance!!.media)
    }

    /**
     * Behaves the same as dismiss and cancel: for a pre-alarm it also cancels that pre-alarm's
     * notification.
     */
    private fun onPreAlarmClick() {
        cancelAndClose()
    }

    private fun onActionButtonClick() {
        // action types: 2 = send SMS, 3 = mark done, 4 = phone call
        when (currentInstance!!.actionType) {
            2 -> {
                // selectSendAction either opens the messaging app, sends through SmsSender, or
                // asks for SEND_SMS. If direct sending is possible but the permission is still
                // missing, the early return keeps the popup open for the permission result, and
                // the @AfterPermissionGranted method retries the send.
                selectSendAction()
                if (CallPermissionChecker.canSendSms(this) && !EasyPermissions.hasPermissions(this, Manifest.permission.SEND_SMS)) {
                    return
                }
            }
            3 -> {
                // Mark-done action: records the update for the reminder URI with false as the flag
                // and refreshes widgets before the common exit below.
                CallActions.launchReminderUpdate(applicationContext, currentInstance!!.getUri(), false)
                ReminderRefresher.refreshAllWidgets(this)
            }
            4 -> {
                selectCallAction()
                // Without CALL_PHONE the popup stays open while permission is requested; after a
                // grant, EasyPermissions calls selectCallAction again through its annotation.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    return
                }
            }
        }
        // Reached for every action type except the permission-pending returns above; the activity
        // finishes without cancelling notifications.
        ReminderRefresher.refreshAllWidgets(this)
        finish()
    }

    private fun onMarkClosedCheckChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        if (suppressCheckChange) {
            return
        }
        // Only checking the box asks for confirmation; unchecking it takes effect silently.
        if (buttonView.isChecked) {
            showMarkClosedConfirmation()
        }
    }

    private fun showMarkClosedConfirmation() {
        val snackbar = ConfirmSnackbar.create(-1, R.string.msgMarkClosedMessage, 1)
        snackbar.setCallback(
            object : ConfirmSnackbar.Callback {
                // Confirming leaves the box checked. Its state is read later when saveAndClose or
                // recordCallAction passes chkMarkClosed.isChecked to the update.
                override fun onConfirm() {
                }

                override fun onCancel() {
                    // Raising the flag around the programmatic uncheck makes
                    // onMarkClosedCheckChanged return at once; the flag is then lowered for later
                    // user taps.
                    suppressCheckChange = true
                    reminderViewerBinding.chkMarkClosed.isChecked = false
                    suppressCheckChange = false
                }
            },
        )
        snackbar.show(this.supportFragmentManager, null)
    }

    /**
     * Posted from onCreate to run after the configured screen-on delay, so the screen can turn off
     * again normally.
     */
    private fun clearKeepScreenOn() {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * EasyPermissions invokes this again with code 5003 once CALL_PHONE is granted; a denial ends
     * in the 5003 toast in onPermissionsDenied.
     */
    @AfterPermissionGranted(5003)
    private fun selectCallAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            recordCallAction()
        } else {
            PermissionRequester.requestPermissions(this, "This app needs permission to make a phone call", 5003, Manifest.permission.CALL_PHONE)
        }
    }

    @AfterPermissionGranted(5002)
    private fun selectSendAction() {
        // When CallPermissionChecker reports that direct sending is not possible, the messaging
        // app is opened instead, which needs no SEND_SMS permission.
        if (!CallPermissionChecker.canSendSms(this)) {
            sendSmsIntent()
            return
        }
        if (EasyPermissions.hasPermissions(this, Manifest.permission.SEND_SMS)) {
            sendSmsService()
        } else {
            PermissionRequester.requestPermissions(this, "This app needs permission to send SMS", 5002, Manifest.permission.SEND_SMS)
        }
    }

    /**
     * Runs in lifecycleScope, so it is bound to this activity's lifecycle. The update, carrying
     * the reminder type and the mark-closed state, is recorded before the number in contactInfo is
     * dialled.
     */
    private fun recordCallAction() {
        lifecycleScope.launch {
            CallActions.launchReminderUpdateWithType(this@ReminderView, reminderType, currentInstance!!.getUri()!!, reminderViewerBinding.chkMarkClosed.isChecked)
            CallActions.dialNumber(this@ReminderView, currentInstance!!.contactInfo)
        }
    }

    /**
     * An empty media string, or a URI that BitmapLoader cannot turn into a bitmap, hides the
     * attachment view instead of showing an empty frame.
     */
    private fun loadAttachmentImage() {
        val bitmapUri = currentInstance!!.media
        if (bitmapUri == "") {
            reminderViewerBinding.imgAttachment.visibility = View.GONE
            return
        }
        val attachedImageUri = Uri.parse(bitmapUri)
        val bitmap = BitmapLoader.loadThumbnail(this, attachedImageUri, 150)
        if (bitmap == null) {
            reminderViewerBinding.imgAttachment.visibility = View.GONE
        } else {
            reminderViewerBinding.imgAttachment.setImageBitmap(bitmap)
        }
    }

    /**
     * Opens the ReminderListeners dialog as a batch snooze over a one-element selection holding
     * this reminder's URI string. The choice comes back through onSnoozeSet, which closes the
     * popup when asked to.
     */
    fun showSnoozeDialog() {
        val uriList = ArrayList<String>()
        uriList.add(currentInstance!!.getUri()!!.toString())
        val editIntent = Intent(this, ReminderListeners::class.java)
        editIntent.putExtra("is_reminder_popup", true)
        editIntent.putExtra("is_snooze", true)
        editIntent.putExtra("is_batch", true)
        editIntent.putStringArrayListExtra("selection", uriList)
        val fragment = ReminderListeners.newInstance("Snooze", editIntent)
        fragment.show(this.supportFragmentManager, "fragment_alert")
    }

    /**
     * Maps the stored unit code 0 to 3 to a Calendar field and snoozes without a dialog. Any other
     * code keeps the minute default. Example: code 1 and default 2 give snoozeFor(10, 2, 0), which
     * is two hours.
     */
    fun snoozeFromWearAction() {
        val unitCode = Preferences.getWearSnoozeUnit(this)
        val value = Preferences.getWearSnoozeDefault(this)
        // units are Calendar field constants: 12 minute, 10 hour, 6 day, 3 week
        var unit = 12
        if (unitCode == 0) {
            unit = 12
        } else if (unitCode == 1) {
            unit = 10
        } else if (unitCode == 2) {
            unit = 6
        } else if (unitCode == 3) {
            unit = 3
        }
        snoozeFor(unit, value, 0L)
    }

    private fun cancelAndClose() {
        // reminder type 1 is a pre-alarm
        if (reminderType == 1) {
            // rowId is needed here with !!, so this path relies on onCreate having resolved it.
            ReminderScheduler.getInstance().cancelNotification(baseContext, rowId!!.toInt())
        }
        closeWindow()
    }

    /**
     * cancelAll removes every notification this app has posted, not only the one for this
     * reminder.
     */
    fun closeWindow() {
        NotificationManagerCompat.from(this).cancelAll()
        finish()
    }

    /**
     * Records the update with the reminder type and the mark-closed state, then clears
     * notifications and closes.
     */
    fun saveAndClose() {
        CallActions.launchReminderUpdateWithType(this, reminderType, currentInstance!!.getUri()!!, reminderViewerBinding.chkMarkClosed.isChecked)
        closeWindow()
    }

    /**
     * Opens ReminderEditor with ACTION_EDIT on CONTENT_URI plus rowId; for example, rowId 42
     * appends "/42". The editor is started before this popup cancels the reminder's notification,
     * clears all the others, marks the reminder viewed and finishes.
     */
    fun editReminder() {
        val editIntent = Intent(baseContext, ReminderEditor::class.java)
        editIntent.data = ContentUris.withAppendedId(EventUris.CONTENT_URI, rowId!!)
        editIntent.action = Intent.ACTION_EDIT
        this.startActivity(editIntent)
        ReminderScheduler.getInstance().cancelNotification(baseContext, currentInstance!!.id)
        NotificationManagerCompat.from(this).cancelAll()
        ReminderDatabase.instance.markViewed(baseContext, reminderUri)
        finish()
    }

    /**
     * Runs last in onCreate, after all views are bound, because each branch may close the popup or
     * open a dialog. A missing, empty or unrecognized action does nothing.
     */
    fun handleIntentAction() {
        val action = intent.action
        if (action == null || action == "") {
            return
        }
        if (action == "com.welrolix.LifeReminders.UI.ReminderView.ACTION_CLOSE") {
            saveAndClose()
            return
        }
        if (action == "com.welrolix.LifeReminders.UI.ReminderView.ACTION_SNOOZE") {
            showSnoozeDialog()
            return
        }
        if (action == "com.welrolix.LifeReminders.UI.ReminderView.ACTION_WEAR_SNOOZE") {
            snoozeFromWearAction()
        }
    }

    /**
     * The resource must be a BitmapDrawable, otherwise the cast throws. The bitmap is rescaled to
     * 48 by 48 pixels with filtering.
     */
    fun getScaledIcon(icon: Int): Drawable {
        val bitmap = (ContextCompat.getDrawable(this, icon)!! as BitmapDrawable).bitmap
        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            48,
            48,
            true,
        )
        return BitmapDrawable(resources, scaledBitmap)
    }

    private fun setupAdBanner() {
        val adSize = computeAdSize()
        // Space is reserved before any flag is checked: the minimum height is 35 px plus the ad
        // height converted from dp. Example: 50 dp at density 2 gives 100 px, so the minimum
        // height is 135.
        val adHeightInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            adSize.height.toFloat(),
            resources.displayMetrics,
        ).toInt()
        reminderViewerBinding.adMob.minimumHeight = 35 + adHeightInPixels
        reminderViewerBinding.adMob.setBackgroundColor(android.graphics.Color.BLACK)
        // Each early return leaves the reserved black area empty and keeps its current visibility.
        if (!ExperimentFlags.isEnabled("ads_banner_on_popup_v2", true)) {
            return
        }
        // While the keyguard is locked, the banner is shown only if the lock-screen experiment
        // flag is enabled.
        if (!ExperimentFlags.isEnabled("ads_banner_on_popup_on_lock_screen", false) &&
            DeviceCapabilities.isKeyguardLocked(applicationContext)
        ) {
            return
        }
        val holder = AdManager.createAdaptiveBanner(this, true, computeAdSize())
        val adViewRequest = AdManager.buildAdRequest(this)

        // With the donate unlock the container is hidden; otherwise the ad is requested and its
        // view is added to the container.
        if (DonateChecker.isDonateUnlocked(applicationContext)) {
            reminderViewerBinding.adMob.visibility = View.GONE
        } else {
            reminderViewerBinding.adMob.visibility = View.VISIBLE
            holder.adView.loadAd(adViewRequest)
            reminderViewerBinding.adMob.addView(holder.adView)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before super so resources and strings resolve through the
        // context LocaleHelper returns.
        val context = LocaleHelper.wrapContext(newBase, "")
        super.attachBaseContext(context)
    }

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: List<String>) {
        when (requestCode) {
            // Without contacts access the popup cannot be shown, so it closes; for 5002 and 5003
            // it only shows a toast and stays open.
            5001 -> {
                Toast.makeText(this, "This app needs permission to read contacts in order to open this type of reminders", Toast.LENGTH_SHORT).show()
                finish()
            }
            5002 -> {
                Toast.makeText(this, "This feature needs permission to send an SMS to the selected contact(s)", Toast.LENGTH_SHORT).show()
            }
            5003 -> {
                Toast.makeText(this, "This feature needs permission to make a phone call (to the selected contact)", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only closes the popup when asked to; the snooze itself is not performed here.
     */
    override fun onSnoozeSet(timeUnit: Int, value: Int, offset: Long, closeActivity: Boolean) {
        if (!closeActivity) {
            return
        }
        finish()
    }

    /**
     * Always sets the content view, which must happen before the findViewById lookups in
     * adjustDialogMargins, computeAdSize and setupPreAlarmView. The contact section stays visible
     * only for action types 4, 2 and 3.
     */
    fun showLayout(layout: LinearLayout) {
        if (currentInstance!!.isActionType(4)) {
            this.setContentView(layout)
            return
        }
        if (currentInstance!!.isActionType(2) || currentInstance!!.isActionType(3)) {
            this.setContentView(layout)
            return
        }
        this.setContentView(layout)
        reminderViewerBinding.layoutContact.visibility = View.GONE
    }

    override fun onPermissionsGranted(requestCode: Int, loadedPermissions: List<String>) {
    }

    /**
     * Only for pre-alarms (type 1): shows the pre-alarm text and replaces the snooze button with a
     * close button that cancels the pre-alarm notification.
     */
    private fun setupPreAlarmView() {
        if (reminderType != 1) {
            return
        }
        this.findViewById<TextView>(R.id.txtPreAlarm).visibility = View.VISIBLE
        reminderViewerBinding.buttonsView.btnSnooze.visibility = View.GONE
        reminderViewerBinding.buttonsView.snoozeDivider.visibility = View.GONE
        reminderViewerBinding.buttonsView.preAlarmDivider.visibility = View.VISIBLE
        reminderViewerBinding.buttonsView.btnPreAlarmClose.visibility = View.VISIBLE
        reminderViewerBinding.buttonsView.btnPreAlarmClose.setOnClickListener { onPreAlarmClick() }
    }

    /**
     * The mark-closed checkbox appears only for repeating or location-triggered reminders.
     */
    private fun updateCheckVisibility() {
        if (currentInstance!!.isRepeatingEvent || currentInstance!!.isFireOnLocation) {
            reminderViewerBinding.chkMarkClosed.visibility = View.VISIBLE
        } else {
            reminderViewerBinding.chkMarkClosed.visibility = View.GONE
        }
    }

    /**
     * Looks up the contact behind contactUri to show a photo and name, falling back to the no-name
     * text. With multipleContacts, which onCreate passes for types 2 and 3, the name is replaced
     * by the joined recipient list. An empty contactInfo hides the action button.
     */
    private fun bindContactInfo(multipleContacts: Boolean) {
        var infos: ContactInfo? = null
        if (currentInstance!!.contactUri != "") {
            val myData = Intent()
            val contactUri = Uri.parse(currentInstance!!.contactUri)
            myData.data = contactUri
            infos = contactAccessor.getContactInfoFromIntent(this, myData, true)
        }
        if (infos != null) {
            if (infos.photo != null) {
                reminderViewerBinding.contactView.imgContactPhoto.setImageBitmap(infos.photo)
            }
            reminderViewerBinding.contactView.txtContactName.text = infos.displayName
        } else {
            reminderViewerBinding.contactView.txtContactName.setText(R.string.no_display_name)
        }
        if (multipleContacts) {
            reminderViewerBinding.contactView.btnContactAction.setImageDrawable(getScaledIcon(R.drawable.ic_user_add))
            reminderViewerBinding.contactView.txtContactName.text = buildContactNames()
        } else {
            reminderViewerBinding.contactView.btnContactAction.setImageDrawable(getScaledIcon(R.drawable.ic_user_add))
        }
        reminderViewerBinding.contactView.txtContactInfo.text = currentInstance!!.contactInfo
        if (currentInstance!!.contactInfo.isEmpty()) {
            reminderViewerBinding.contactView.btnContactAction.visibility = View.GONE
        }
        reminderViewerBinding.contactView.btnContactAction.setOnClickListener { onActionButtonClick() }
    }

    private fun setupCheckListener() {
        reminderViewerBinding.chkMarkClosed.setOnCheckedChangeListener { buttonView, isChecked ->
            onMarkClosedCheckChanged(buttonView, isChecked)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // The window feature is requested before super.onCreate and before any content view is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(bundle)
        val themeString = ThemeHelper.themeFor(this.baseContext, true)
        this.setTheme(themeString)

        // Inflated after setTheme, so the views pick up the chosen theme.
        reminderViewerBinding = ReminderViewBinding.inflate(layoutInflater)
        Logger.log(TAG, "onCreate")
        val popupOverLock = Preferences.isNotificationPopupOverLock(this)
        // On API 27 and above the activity itself is shown over the lock screen and asks to
        // dismiss the keyguard; older releases use the window flags.
        if (popupOverLock) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                this.setShowWhenLocked(true)
                val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
                keyguardManager.requestDismissKeyguard(this, null)
            } else {
                this.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                this.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        }

        val turnOnScreen = Preferences.isTurnOnScreenEnabled(this)
        // Keeps the screen on for the configured number of seconds, e.g. 10 becomes 10000 ms,
        // after which clearKeepScreenOn lets it time out normally.
        if (turnOnScreen) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                this.setTurnScreenOn(true)
            } else {
                this.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                clearKeepScreenOn()
            }, Preferences.getScreenOnDelay(this) * 1000L)
        }

        // On API 27 and above both preferences are applied again, which also turns the behaviours
        // off when they are disabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            this.setTurnScreenOn(Preferences.isTurnOnScreenEnabled(this))
            this.setShowWhenLocked(Preferences.isNotificationPopupOverLock(this))
        }

        // There is nothing to show without a reminder URI.
        if (intent.data == null) {
            finish()
            return
        }
        reminderUri = intent.data!!
        reminderType = intent.getIntExtra("reminder_type", 0)
        rowId = bundle?.getLong("_ID")
        if (Preferences.isVerboseLoggingEnabled(this)) {
            Logger.log(TAG, "RowId = $rowId")
        }
        if (rowId == null) {
            rowId = reminderUri.pathSegments[1]?.toLong()
        }

        // A true result means the reminder is missing, inactive or failed to load; the null check
        // below covers any other case where no reminder was set.
        if (loadReminder()) {
            finish()
            return
        }
        if (currentInstance == null) {
            finish()
            return
        }
        val layout = reminderViewerBinding.root

        showLayout(layout)
        setupCheckListener()

        adjustDialogMargins()
        // Action type 4 (phone call) shows a single contact; types 2 and 3 show the joined list of
        // recipients.
        if (currentInstance?.isActionType(4) == true) {
            bindContactInfo(false)
        } else {
            if (currentInstance?.isActionType(2) == true) {
                bindContactInfo(true)
            } else {
                if (currentInstance?.isActionType(3) == true) {
                    bindContactInfo(true)
                }
            }
        }
        reminderViewerBinding.txtLabel.text = currentInstance!!.label
        reminderViewerBinding.txtComment.text = currentInstance!!.comment
        val scheduledDate = Calendar.getInstance()
        scheduledDate.timeInMillis = currentInstance!!.sheduleTime
        val date = DateTimeUtils.getDateFormat(this).format(Date(currentInstance!!.sheduleTime))
        val time = DateFormat.getTimeFormat(this).format(Date(currentInstance!!.sheduleTime))
        val weekday = DateTimeUtils.getWeekdayFormat().format(Date(currentInstance!!.sheduleTime))
        // Shown as weekday, date and time from the reminder's schedule time.
        val formatedDate = String.format("%1s %2s %3s", weekday, date, time)
        reminderViewerBinding.headerView.txtDate.text = formatedDate
        // Location reminders show the trigger radius in the chosen unit, truncated to an integer
        // (e.g. 150.7 m shows "150 m"), and whether the reminder fires on arriving or leaving.
        if (currentInstance!!.isFireOnLocation) {
            reminderViewerBinding.headerView.layoutLocation.visibility = View.VISIBLE
            reminderViewerBinding.headerView.layoutTime.visibility = View.GONE
            val currentUnit = Preferences.getDistanceUnitSystem(this)
            val units: Float
            if (currentUnit == "m") {
                units = currentInstance!!.locRadius
            } else {
                units = DistanceConverter.convert(currentInstance!!.locRadius)
            }
            val radius = units.toInt().toString() + " " + currentUnit
            val id = if (currentInstance!!.isLocationArriving) {
                R.string.msgLocationArriving
            } else {
                R.string.msgLocationLeaving
            }
            reminderViewerBinding.headerView.txtLocation.text = getString(id, radius, currentInstance!!.locName)
        } else {
            reminderViewerBinding.headerView.layoutLocation.visibility = View.GONE
            reminderViewerBinding.headerView.layoutTime.visibility = View.VISIBLE
            // Time reminders show how long ago the schedule time was, measured from now.
            reminderViewerBinding.headerView.txtOverdue.text = DateTimeUtils.formatOverdueDifference(
                this,
                Calendar.getInstance().timeInMillis,
                currentInstance!!.sheduleTime,
                true,
            )
        }

        // handleIntentAction runs last because it may close the popup or open a dialog over the
        // fully bound view.
        setupAdBanner()
        setupClickListeners()
        loadAttachmentImage()
        setupPreAlarmView()
        updateCheckVisibility()
        handleIntentAction()
        AnalyticsTracker.logEvent(this, "reminder_view_activity", "app_version_status", AnalyticsTracker.getVersionTag(this.applicationContext))
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(TAG, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        Logger.log(TAG, "OnPause")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and any matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Runs after onCreate, so a saved id replaces the one derived there.
        rowId = savedInstanceState.getLong("_ID")
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The reminder is reloaded on each resume, so a reminder that has been deleted or deactivated
     * in the meantime closes the popup.
     */
    override fun onResume() {
        super.onResume()
        Logger.log(TAG, "onResume")
        if (currentInstance == null) {
            Logger.log(TAG, "onResume currentInstance == null")
            finish()
            return
        }
        Logger.log(TAG, "onResume uri == $reminderUri")
        if (loadReminder()) {
            finish()
            return
        }
    }

    /**
     * An id is saved only once it is known; otherwise onCreate derives it again from the URI.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        if (rowId != null) {
            savedInstanceState.putLong("_ID", rowId!!)
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        Logger.log(TAG, "onStop")
    }

    companion object {
        private const val TAG = "ReminderView"
    }

    /**
     * Returns true when the caller should stop, because the reminder is missing, inactive or
     * failed to load, and false once currentInstance is ready. Every return of true here except
     * the missing-reminder case also finishes the activity.
     */
    fun loadReminder(): Boolean {
        try {
            // A missing reminder returns true without finishing; both callers finish the activity
            // themselves.
            val reminder = ReminderDatabase.instance.getReminderByUri(this, reminderUri) ?: return true
            currentInstance = reminder
            // A non-numeric last segment throws here and is handled by the catch below.
            val eventId: Int = reminderUri.lastPathSegment?.toInt() ?: -1
            if (currentInstance == null) {
                ReminderScheduler.getInstance().cancelNotification(this, eventId)
                finish()
                return true
            }
            // Recipients are loaded only for SMS reminders; buildContactNames shows an empty list
            // otherwise.
            if (currentInstance!!.isActionSms) {
                contactItems = ReminderDatabase.getAllContactsForReminder(this, currentInstance!!.id)
            }

            // A regular reminder (type 0) with status 4 is treated as inactive: its notification
            // is cancelled and the popup closes. Pre-alarms skip this check.
            if (reminderType == 0 && currentInstance!!.status == 4) {
                ReminderScheduler.getInstance().cancelNotification(this, currentInstance!!.id)
                Logger.log(TAG, "reminder is not active, CLOSING reminderView")
                finish()
                return true
            }
        } catch (e: Exception) {
            Logger.log(TAG, "plantage lors du create ReminderView")
            e.printStackTrace()
            finish()
            return true
        }
        return false
    }

    /**
     * Recipients are joined into one "smsto:" URI, e.g. "smsto:555,556". A personalized body is
     * built only for exactly one recipient; with none no messaging screen is started.
     */
    private fun sendSmsIntent() {
        // Only contacts not yet sent to are included.
        val lContacts = ReminderDatabase.getNotSentContactsForReminder(this, currentInstance!!.id)
        AnalyticsTracker.logEvent(this, "cat_send_message", "send_sms", "send_sms")
        val contactListUri = java.lang.StringBuilder()
        for (lContact in lContacts) {
            if (contactListUri.isNotEmpty()) {
                contactListUri.append(",")
            }
            // The "smsto:" prefix is added on the first pass, while the builder is still empty.
            if (contactListUri.isEmpty()) {
                contactListUri.append("smsto:")
            }
            contactListUri.append(lContact.contactInfo)
        }
        val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(contactListUri.toString()))
        val smsBody = currentInstance!!.label
        // A single recipient gets text personalized by SmsSender from the contact's lookup key;
        // several recipients get the plain label.
        if (lContacts.size == 1) {
            val contactKey = lContacts[0].lookupKey
            val message = SmsSender.buildSmsText(this, contactKey, smsBody)
            sendIntent.putExtra("sms_body", message)
        } else {
            sendIntent.putExtra("sms_body", smsBody)
        }
        if (lContacts.isNotEmpty()) {
            startActivity(sendIntent)
        }
        // The update is recorded and the reminder marked viewed even when no messaging screen was
        // started.
        CallActions.launchReminderUpdate(this, currentInstance!!.getUri()!!, false)
        ReminderDatabase.instance.markViewed(applicationContext, reminderUri)
    }

    /**
     * Sends through SmsSender using the reminder id without opening any screen;
     * onActionButtonClick then closes the popup.
     */
    private fun sendSmsService() {
        val currentContext: Context = this@ReminderView
        SmsSender.sendReminder(currentContext, currentInstance!!.id)
        ReminderDatabase.instance.markViewed(applicationContext, reminderUri)
    }

    /**
     * Places the dialog at the bottom or in the vertical centre according to the preference. The
     * parent must be a CoordinatorLayout for the cast to succeed, and reassigning layoutParams
     * makes the new gravity take effect.
     */
    private fun adjustDialogMargins() {
        val view = this.findViewById<ScrollView>(R.id.dialoBackground)
        val layoutParams: CoordinatorLayout.LayoutParams =
            view.layoutParams as CoordinatorLayout.LayoutParams
        if (Preferences.isAlignBottomNotification(this)) {
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.anchorGravity = Gravity.BOTTOM
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            layoutParams.anchorGravity = Gravity.CENTER_VERTICAL
        }
        view.layoutParams = layoutParams
    }

    /**
     * countOffset must not be null. The unit is a Calendar field, and an unknown unit gives an
     * empty unit word in the toast. Example: snoozeFor(12, 5, 0) shows strSnoozeToast filled with
     * "5", the minute word and the formatted date. The date comes from currentInstance.sheduleTime
     * as currently held in memory.
     */
    fun snoozeFor(timeunit: Int, snoozeValue: Int, countOffset: Long?) {
        CallActions.snoozeReminder(this, currentInstance!!.getUri()!!, timeunit, snoozeValue, countOffset!!)
        var timeunitStr = ""
        if (timeunit == 12) {
            timeunitStr = getString(R.string.strMinute)
        } else if (timeunit == 10) {
            timeunitStr = getString(R.string.strHour)
        } else if (timeunit == 6) {
            timeunitStr = getString(R.string.strDay)
        } else if (timeunit == 3) {
            timeunitStr = getString(R.string.strWeek)
        }
        val scheduledDate = Calendar.getInstance()
        scheduledDate.timeInMillis = currentInstance!!.sheduleTime
        val date = DateTimeUtils.getDateFormat(this).format(Date(currentInstance!!.sheduleTime))
        val time = DateTimeUtils.getTimeFormat(this, false).format(Date(currentInstance!!.sheduleTime))
        val weekday = DateTimeUtils.getWeekdayFormat().format(Date(currentInstance!!.sheduleTime))
        val formatedDate = String.format("%1s %2s %3s", weekday, date, time)
        val str = getString(R.string.strSnoozeToast)
        val toast = String.format(str, snoozeValue.toString(), timeunitStr, formatedDate)
        showToast(toast, false)
        closeWindow()
    }
}
