/*
 * Shows one reminder in detail and offers actions on it: edit, duplicate, delete, skip, dismiss,
 * snooze, call, send and opening its contacts. onCreate reads the reminder id from the intent's
 * data URI and loads the reminder and its category. It then binds the labels, times, repeat text
 * and contact info, and for location reminders a map with the trigger radius. Actions that need
 * runtime permissions go through EasyPermissions, whose results return through
 * onRequestPermissionsResult and either re-run the annotated method or reach onPermissionsGranted
 * and onPermissionsDenied. Most actions end by finishing the screen, and the map view's lifecycle
 * is forwarded only for location reminders.
 */
package com.welrolix.LifeReminders.UI

import LR.ActivityReminderViewBinding
import LR.AnalyticsTracker
import LR.Preferences
import LR.AppState
import LR.BackupHelper
import LR.CallActions
import LR.CallPermissionChecker
import LR.CategoryEntry
import LR.CategoryUris
import androidx.core.content.ContextCompat
import LR.ConfirmSnackbar
import LR.ContactShortcutHelper
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import LR.BitmapLoader
import LR.DateTimeUtils
import LR.DistanceConverter
import LR.ErrorReporter
import LR.EventUris
import LR.Logger
import LR.OrdinalFormatter
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AfterPermissionGranted
import LR.PermissionRequester
import LR.RecurrenceRule
import LR.RecurrenceRuleFactory
import LR.Reminder
import LR.ReminderCleaner
import LR.ReminderDatabase
import LR.ReminderRefresher
import LR.SmsSender
import LR.ThemeHelper
import LR.ViewVisibilityRules
import LR.SelectedContactList
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Contacts.ContactAccessor
import com.welrolix.LifeReminders.Utils.Contacts.ContactInfo
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements EasyPermissions.PermissionCallbacks for permission outcomes and
 * ReminderListeners.PermissionResultListener so the snooze dialog can report back through
 * onSnoozeSet.
 */
class ReminderDetailsView : BaseSnackActivity(), EasyPermissions.PermissionCallbacks, ReminderListeners.PermissionResultListener {

    companion object {
        private const val TAG = "ReminderDetailsView"
        private const val REQUEST_PERMISSION_CONTACT = 5001
        private const val REQUEST_PERMISSION_SMS = 5002
        private const val REQUEST_PERMISSION_CALL = 5003
        private const val REQUEST_PERMISSION_CALL_CLOSE_CALL = 5004

        private const val REQUEST_PERMISSION_GEO_FENCING = 5007
    }

    /**
     * Parsed from the second path segment of the intent data in onCreate; loadInstance only checks
     * it for null and loads the reminder from the intent data URI itself.
     */
    private var reminderId: Long? = null
    /**
     * Set by loadInstance to whether the status equals 4; bindInstance unwraps it, so loadInstance
     * must run first.
     */
    private var dismissed: Boolean? = null
    /**
     * Set only by loadInstance; code that may run after an early finish checks
     * ::currentInstance.isInitialized before reading it.
     */
    private lateinit var currentInstance: Reminder
    private  lateinit var currentCategory: CategoryEntry
    /**
     * True when the intent extra CALLER_IS_WIDGET is set; the home button then shows the widget
     * logo and only finishes the screen.
     */
    private var callerIsWidget: Boolean = false
    private lateinit var activityReminderViewBinding: ActivityReminderViewBinding

    /**
     * Map objects set inside the getMapAsync callback; drawGeoCircle removes the previous circle
     * before drawing another.
     */
    var radiusCircle: Circle? = null
    var marker: Marker? = null
    var googleMap: GoogleMap? = null
    /**
     * Set in showGeoLocation before getMapAsync, so the callback and drawGeoCircle can read it.
     */
    private  lateinit var geoPoint: LatLng

    /**
     * Raised while the code itself unticks the box, so the listener does not reopen the confirm
     * dialog.
     */
    private var suppressCheck = false

    /**
     * Ticking the box asks for confirmation and unticking does nothing; a cancelled confirmation
     * unticks it again under suppressCheck.
     */
    private fun setupCheckedListener() {
        activityReminderViewBinding.details.chkDontRepeat?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (suppressCheck) return@setOnCheckedChangeListener
            if (buttonView.isChecked) showMarkClosedDialog()
        }
    }

    /**
     * Runs after bindInstance has chosen between the skip and dismiss buttons, so it can still
     * hide either one.
     */
    private fun hideEmptyRows() {
        // Keyed by row id; rows the rules keep are removed from the map, the remaining ones get hidden
        val views = SparseArray<View>().apply {
            put(2, activityReminderViewBinding.actions.btnEdit)
            put(3, activityReminderViewBinding.actions.btnDelete)
            put(10, activityReminderViewBinding.actions.btnDuplicate)
            put(4, activityReminderViewBinding.actions.btnSkip)
            put(5, activityReminderViewBinding.actions.btnDismiss)
            put(6, activityReminderViewBinding.actions.btnSend)
            put(7, activityReminderViewBinding.actions.btnCall)
            put(8, activityReminderViewBinding.actions.btnCallClose)
            put(9, activityReminderViewBinding.actions.btnContacts)
            put(11, activityReminderViewBinding.actions.btnSnooze)
        }

        // Each id returned here leaves the map and keeps its current visibility. For example, ids
        // 2 and 7 leave the edit and call buttons untouched, and the other eight buttons are
        // hidden.
        for (hidden in ViewVisibilityRules.hiddenRows(currentInstance)) {
            views.remove(hidden.viewId)
        }

        for (i in 0 until views.size()) {
            // Every entry is cast to FrameLayout, so each bound action view must be one.
            val row = views.get(views.keyAt(i)) as FrameLayout
            row.visibility = View.GONE
        }
    }

    /**
     * Fills the detail rows from currentInstance and currentCategory, which loadInstance must have
     * set. Visibility is written in several passes and the last write wins. The don't-repeat box
     * is hidden when scheduled, shown again for location or repeating reminders, and hidden once
     * more when dismissed.
     */
    private fun bindInstance() {
        val first: Date = Date(currentInstance.sheduleTime)
        val last: Date = Date(currentInstance.sheduleEndTime)
        val fired: Date = Date(currentInstance.dissmissTimeValue)

        // In the pattern each %Ns is a minimum width, not an argument index, so weekday, date and
        // time are used in order and separated by single spaces.
        val time: String = String.format(
            "%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format(first),
            DateTimeUtils.getDateFormat(this@ReminderDetailsView).format(first), DateTimeUtils.getTimeFormat(this@ReminderDetailsView, false).format(first)
        )

        val time2: String = String.format(
            "%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format(fired),
            DateTimeUtils.getDateFormat(this@ReminderDetailsView)
                .format(fired), DateTimeUtils.getTimeFormat(this@ReminderDetailsView, false).format(fired)
        )

        val repeatEndTime = getString(R.string.lblRepeatEndTime) + " " + String.format("%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format (last),
            DateTimeUtils.getDateFormat(this@ReminderDetailsView).format(last),
            DateTimeUtils.getTimeFormat(this@ReminderDetailsView, false).format(last))

        // Scheduled means not location-triggered and either due later than now or with status 4;
        // this picks skip over dismiss. For example, a time-based reminder due tomorrow shows skip
        // and hides dismiss and the don't-repeat box.
        var isScheduled = !currentInstance.isLocationTriggered  && (currentInstance.sheduleTime  > Calendar.getInstance().timeInMillis
                || currentInstance.status == 4 )

        if (isScheduled) {
            activityReminderViewBinding.actions.btnSkip.visibility = View.VISIBLE
            activityReminderViewBinding.actions.btnDismiss.visibility = View.GONE
            activityReminderViewBinding.details.chkDontRepeat.visibility = View.GONE
        } else {
            activityReminderViewBinding.actions.btnSkip.visibility = View.GONE
            activityReminderViewBinding.actions.btnDismiss.visibility = View.VISIBLE
        }
        hideEmptyRows()

        supportActionBar!!.setTitle("")
        activityReminderViewBinding.details.txtCategory.text = currentCategory.label
        activityReminderViewBinding.details.txtLabel.text = currentInstance.label
        activityReminderViewBinding.details.txtComment.text = currentInstance.comment
        activityReminderViewBinding.details.txtTime.text = time

        activityReminderViewBinding.imgIcon.setColorFilter(currentCategory.getIconColor())
        activityReminderViewBinding.headerBar.setBackgroundColor(currentCategory.getColor(this))
        activityReminderViewBinding.imgIcon.setImageResource(ThemeHelper.getIconResourceId(applicationContext, getCategoryIconName()))

        // findRepeatOption must find a rule for repeatIndex; a null result makes the !! below
        // throw.
        val selectedRepeat = findRepeatOption(currentInstance.repeatIndex.toLong())
        val repeatInfo: String = getText(R.string.lblRepeatTime).toString() + " %s " + selectedRepeat!!.label

        // A zero interval is shown as 1; this changes only the loaded object, and nothing here
        // writes it back.
        if (currentInstance.repeatEvery == 0)
            currentInstance.repeatEvery = 1

        // repeatInfo carries one %s, filled with the interval: with interval 3 and a rule label of
        // days, the text reads the repeat caption followed by 3 days.
        var repeat: String = String.format(repeatInfo, currentInstance.repeatEvery)

        val recurrenceType = selectedRepeat.id
        // Monthly on a weekday position: "every <position> <weekday>"
        if (recurrenceType != null
            && recurrenceType.toInt() == 11) {
            val formatDay: DateFormat = SimpleDateFormat(
                "EEEE",
                Locale.getDefault())

            val dt = Date(currentInstance.sheduleTime)
            val pos_in_month= resources.getTextArray(R.array.pos_in_month)
            val ordinal = OrdinalFormatter(currentInstance.sheduleTime, pos_in_month)
            repeat = getText(R.string.lblRepeatTime).toString() + " " + resources.getText(R.string.every) + " " + ordinal.label + " " + formatDay.format(dt).replaceFirstChar { it.uppercase() }
        }

        // For rule type 3 the count from countWeekDays is appended in brackets, after any monthly
        // text built above.
        if (selectedRepeat.ruleType() == 3) {
            repeat += "[" + currentInstance.countWeekDays() + "]"
        }

        // Without isFromDismissTime the row keeps its text from the layout; only its visibility
        // changes.
        if (currentInstance.isFromDismissDate) {
            activityReminderViewBinding.details.txtFromDismiss.visibility = View.VISIBLE
            if (currentInstance.isFromDismissTime)
                activityReminderViewBinding.details.txtFromDismiss.setText(R.string.ev_from_dismiss_date_time)
        } else
            activityReminderViewBinding.details.txtFromDismiss.visibility = View.GONE

        activityReminderViewBinding.details.txtRepeat.text = repeat
        activityReminderViewBinding.details.txtRepeatEnd.text = repeatEndTime

        // The end line shows only for repeating reminders that have an end time.
        if (!currentInstance.isRepeatingEvent || !currentInstance.hasSheduleEndTime)
            activityReminderViewBinding.details.txtRepeatEnd.visibility = View.GONE

        // A rule id of 0 hides the repeat row and the box, though the next check can show the box
        // again.
        if (selectedRepeat.id == 0) {
            activityReminderViewBinding.details.repeatRow.visibility = View.GONE
            activityReminderViewBinding.details.chkDontRepeat.visibility = View.GONE
        }

        if (currentInstance.isFireOnLocation || currentInstance.isRepeatingEvent) {
           activityReminderViewBinding.details.chkDontRepeat.visibility = View.VISIBLE
        }

        // When dismissed, the time-left row is hidden but still filled with the gap between the
        // dismiss and schedule times; otherwise it shows the gap from now.
        if (dismissed!!) {
            activityReminderViewBinding.details.txtDismissTime.text = getString(R.string.lblDismissTime) + " "+time2
            activityReminderViewBinding.actions.btnSkip.visibility = View.GONE

            activityReminderViewBinding.details.txtTimeLeft.visibility = View.GONE
            activityReminderViewBinding.details.txtTimeLeft.text = DateTimeUtils.formatOverdueDifference (this@ReminderDetailsView, currentInstance.dissmissTimeValue, currentInstance.sheduleTime, true)

            activityReminderViewBinding.details.chkDontRepeat.visibility = View.GONE
        } else {
            activityReminderViewBinding.details.txtDismissTime.visibility = View.GONE
            activityReminderViewBinding.details.txtTimeLeft.text = DateTimeUtils.formatOverdueDifference(this@ReminderDetailsView, System.currentTimeMillis(), currentInstance.sheduleTime, true)
        }

        // The colour follows getStatusColor even when the row is hidden.
        activityReminderViewBinding.details.txtTimeLeft.setTextColor(getStatusColor(System.currentTimeMillis(), currentInstance.sheduleTime))

        // loadContactPhoto runs after innitContactInfo in both branches, so a media thumbnail
        // replaces any contact photo set just before.
        if (currentInstance.isActionSms || currentInstance.isActionCall) {
            activityReminderViewBinding.details.contactRow.visibility = View.VISIBLE
            innitContactInfo()
            loadContactPhoto()
        } else {
            activityReminderViewBinding.details.contactRow.visibility = View.GONE
            // Try to set a thumbnail even if contact is not linked (SMS/Call)
            loadContactPhoto()
        }
    }

    /**
     * With READ_CONTACTS granted it fills the contact row at once. Otherwise it asks, and
     * EasyPermissions calls it again after a grant through the annotation. A denial closes the
     * screen in onPermissionsDenied.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CONTACT)
    private fun innitContactInfo() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            loadContactInfo()
        } else {
            PermissionRequester.requestPermissions(
                this,
                "This app needs permission to contacts in order to display the info",
                REQUEST_PERMISSION_CONTACT,
                Manifest.permission.READ_CONTACTS
            )
        }
    }

    /**
     * With foreground location it shows the map at once. On Android versions above Q it also asks
     * for background location when that is missing, without waiting for the answer. Without
     * foreground location it asks first, and the map appears after a grant.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GEO_FENCING)
    private fun innitGeoFencing() {
        val foreground = PermissionRequester.getLocationPermissions()

        if (EasyPermissions.hasPermissions(this, *foreground)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val background = PermissionRequester.getBackgroundLocationPermissions()
                if (!EasyPermissions.hasPermissions(this, *background)) {
                    PermissionRequester.requestPermissions(
                        this,
                        getString(R.string.msgPermissionLocationBackground),
                        REQUEST_PERMISSION_GEO_FENCING,
                        *PermissionRequester.getBackgroundLocationPermissions()
                    )
                }
            }
            showGeoLocation()
        } else {
            PermissionRequester.requestPermissions(
                this,
                getString(R.string.msgPermissionLocation),
                REQUEST_PERMISSION_GEO_FENCING,
                *foreground
            )
        }
    }

    /**
     * Calls the contact once CALL_PHONE is granted and asks first otherwise; a denial only shows a
     * toast.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CALL)
    private fun selectCallAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            callContact()
        } else {
            PermissionRequester.requestPermissions(
                this,
                "This app needs permission to make a phone call",
                REQUEST_PERMISSION_CALL,
                Manifest.permission.CALL_PHONE
            )
        }
    }

    /**
     * Same flow as selectCallAction, but it ends in closeCall under its own request code.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CALL_CLOSE_CALL)
    private fun selectCallCloseAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            closeCall()
        } else {
            PermissionRequester.requestPermissions(
                this,
                "This app needs permission to make a phone call",
                REQUEST_PERMISSION_CALL_CLOSE_CALL,
                Manifest.permission.CALL_PHONE
            )
        }
    }

    /**
     * Past the default-SMS check, a direct send needs SEND_SMS, and a grant re-runs this method.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_SMS)
    private fun selectSendSmsAction() {
        // When this app is not the default SMS app the composer sends the message, and it finishes
        // the screen.
        if (!CallPermissionChecker.isDefaultSmsApp(this)) return openSmsComposer()


        val hasSmsRuntimePermission = EasyPermissions.hasPermissions(this, Manifest.permission.SEND_SMS)
        if (hasSmsRuntimePermission) {
            sendSmsDirect()
        } else {
            PermissionRequester.requestPermissions(
                this,
                "This app needs permission to send SMS",
                REQUEST_PERMISSION_SMS,
                Manifest.permission.SEND_SMS
            )
        }
    }

    /**
     * Every listener reads currentInstance when clicked, and onCreate attaches them only after
     * checking that it was loaded.
     */
    private fun setupClickListeners() {
        activityReminderViewBinding.actions.btnEdit.setOnClickListener {
            openEditor(currentInstance.getUri())
        }

        activityReminderViewBinding.actions.btnDuplicate.setOnClickListener {
            duplicateReminder(currentInstance.getUri())
        }

        activityReminderViewBinding.actions.btnSkip.setOnClickListener {
            showSkipDialog(currentInstance.id)
        }

        // Delete takes the id from the last segment of the reminder URI, which must parse as an
        // Int.
        activityReminderViewBinding.actions.btnDelete.setOnClickListener {
            showDeleteDialog(Integer.parseInt(currentInstance.getUri()!!
                .lastPathSegment!!))
        }

        activityReminderViewBinding.actions.btnCall.setOnClickListener {
            selectCallAction()
        }

        activityReminderViewBinding.actions.btnSend.setOnClickListener {
            selectSendAction()
        }

        activityReminderViewBinding.actions.btnCallClose.setOnClickListener {
            selectCallCloseAction()
        }

        activityReminderViewBinding.actions.btnContacts.setOnClickListener {
            openContactList(
                currentInstance.getUri()
            )
        }

        activityReminderViewBinding.actions.btnSnooze.setOnClickListener {
            showSnoozeDialog(currentInstance.getUri())
        }

        // Dismiss passes the don't-repeat box state on and closes the screen.
        activityReminderViewBinding.actions.btnDismiss.setOnClickListener {
            CallActions.launchReminderUpdate(
                this,
                currentInstance.getUri(),
                activityReminderViewBinding.details.chkDontRepeat.isChecked
            )
            finish()
        }
    }

    /**
     * A null URI does nothing; otherwise the editor opens on the URI with ACTION_EDIT and this
     * screen closes.
     */
    private fun openEditor(reminderUri: Uri?) {
        if (reminderUri == null) {
            return
        }
        val intent = Intent(
            baseContext,
            ReminderEditor::class.java
        )
        intent.action = Intent.ACTION_EDIT

        intent.data = reminderUri
        startActivity(intent)

        finish()
    }

    /**
     * Falls back to an icon chosen by action type only when the category has no icon name or an
     * empty one.
     */
    private fun getCategoryIconName(): String {
        val x: String? = currentCategory.iconName
        if (x != null && x != "")
            return x
        else {
            return when(currentInstance.actionType)
            {
                4 -> "ic_custom_call"
                2 -> "ic_custom_mail"
                3 -> "ic_custom_mail"
                else -> "ic_custom_task"
            }
        }
    }

    /**
     * Scans the rules built for the reminder's schedule time and returns the first whose id equals
     * repeatIndex, or null when none matches.
     */
    private fun findRepeatOption(repeatIndex: Long): RecurrenceRule?  {
        val repeatOptions = RecurrenceRuleFactory.getRepeatUnits(this, currentInstance.sheduleTime)
        for ( i in repeatOptions.indices) {

            val code = repeatOptions[i].id
            if (code != null && code == repeatIndex.toInt()) {
                return repeatOptions[i]
            }
        }
        return null
    }

    /**
     * Joins the reminder's contacts with commas, each led by a space, as name (info), or just info
     * when the name is empty. Two contacts, Home with 555 and an unnamed one with 777, give " Home
     * (555), 777".
     */
    private fun buildContactNames(): String {
        var result = ""
        val contacts = ReminderDatabase.getAllContactsForReminder(this, currentInstance.id)


        for (c in contacts) {
            if (result.isNotEmpty()) result += ","
            result += if (c.contactName != "") String.format(" %1s (%2s)", c.contactName, c.contactInfo)
            else String.format(" %1s", c.contactInfo)

        }
        return result
    }

    /**
     * Returns early when media is empty or no 150-size thumbnail loads, leaving the icon as it
     * was.
     */
    private fun loadContactPhoto() {
        val contactUri = currentInstance.media
        if (contactUri == "") return

        // Try to load a thumbnail for this contact/URI
        val thumb = BitmapLoader.loadThumbnail(this, Uri.parse(contactUri),150) ?: return
        val btnOpenContact = activityReminderViewBinding.imgIcon

        btnOpenContact.setImageBitmap(thumb)
        // Clears the category tint that bindInstance put on the icon, so the photo shows in its
        // own colours.
        btnOpenContact.setColorFilter(null)
        btnOpenContact.setOnClickListener {
            ContactShortcutHelper.openMedia(this, currentInstance.media)
        }
    }

    /**
     * Resolves contactUri through ContactAccessor. A found contact shows as its display name
     * followed by contactInfo in brackets, and an unresolved one as contactInfo alone. For SMS
     * reminders that text is then replaced by the full list from buildContactNames.
     */
    private fun loadContactInfo() {

        val contactAccessor = ContactAccessor.getInstance()

        var contactInfo: ContactInfo? = null

        if (currentInstance.contactUri != "") {
            val contactData: Uri = Uri.parse(currentInstance.contactUri)
            val intent = Intent()
            intent.data = contactData
            contactInfo = contactAccessor.getContactInfoFromIntent(this, intent, false)
        }
        if (contactInfo != null) {

            if (contactInfo.photo != null) {
                activityReminderViewBinding.imgIcon.setImageBitmap(
                    contactInfo.photo
                )
                activityReminderViewBinding.imgIcon.setColorFilter(null)

            }
            activityReminderViewBinding.details.txtContact.text =
                contactInfo.displayName + String.format(
                    " [%s]",
                    currentInstance.contactInfo
                )
        } else {
            activityReminderViewBinding.details.txtContact.text = currentInstance.contactInfo
        }

        if (currentInstance.isActionSms) {
            activityReminderViewBinding.details.txtContact.text = buildContactNames()
        }
    }

    /**
     * Swaps the schedule row for the location row, then builds the radius text and the map. It can
     * run both from innitGeoFencing and from onPermissionsGranted.
     */
    private fun showGeoLocation() {
        activityReminderViewBinding.details.scheduleRow?.visibility = if (!currentInstance.isFireOnLocation) View.VISIBLE else View.GONE
        activityReminderViewBinding.details.locationRow?.visibility = if (currentInstance.isFireOnLocation) View.VISIBLE else View.GONE

        // Without a location name there is no label and no map.
        if (currentInstance.locName == "") return

        val unit = Preferences.getDistanceUnitSystem(this)
        // The radius is used as stored for unit m, and any other unit goes through
        // DistanceConverter.convert; for example radius 200 with unit m reads 200 m, passed with
        // the location name into the arriving or leaving text.
        val currentDistance = if (unit == "m") currentInstance.locRadius else DistanceConverter.convert(currentInstance.locRadius)
        val triggerTypeLabel = if (currentInstance.isLocationArriving) R.string.msgLocationArriving else R.string.msgLocationLeaving
        val label = (java.lang.String.valueOf(currentDistance.toInt()) + " " + unit)
        activityReminderViewBinding.details.txtLocation?.text = getString(triggerTypeLabel, label, currentInstance.locName)

        // A MapView needs onCreate before getMapAsync; onResume lets it draw even when this runs
        // after the activity has already resumed, as after a permission grant.
        activityReminderViewBinding.details.mapView?.onCreate(null)
        activityReminderViewBinding.details.mapView?.onResume()

        // Initialization failures are only printed, and the map setup continues.
        try {
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        geoPoint = LatLng(
            currentInstance.locLat,
            currentInstance.locLgt
        )

        // The callback sets googleMap before calling drawGeoCircle, which unwraps it.
        activityReminderViewBinding.details.mapView?.getMapAsync { mMap ->
            googleMap = mMap
            if (currentInstance.locName != "") {

                mMap.uiSettings.isZoomControlsEnabled = false
                mMap.uiSettings.isCompassEnabled = true
                // Enabling the my-location layer requires a location permission to be held when
                // the callback runs.
                mMap.isMyLocationEnabled = true

                marker = mMap.addMarker(MarkerOptions().position(geoPoint).title(currentInstance.locName))
                drawGeoCircle()
            }
        }
    }

    /**
     * Replaces any earlier circle, and a radius of zero or less leaves none. Otherwise it draws a
     * circle of that radius in metres around geoPoint and moves the camera to a zoom level that
     * DistanceConverter picks for it.
     */
    private fun drawGeoCircle() {
        if (radiusCircle != null) radiusCircle!!.remove()

        if (currentInstance.locRadius <= 0) return

        radiusCircle = googleMap!!.addCircle(
            CircleOptions()
                .center(geoPoint)
                .radius(currentInstance.locRadius.toDouble())
                .strokeWidth(0.5f)
                .fillColor(0x220000FF)
        )

        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(radiusCircle!!.center, DistanceConverter.zoomForRadius(radiusCircle)))
    }

    /**
     * Returns false when reminderId is null or no reminder matches the intent data. The category
     * falls back in three steps: an id of zero or less becomes 1, a missing category becomes the
     * default one, and if that is missing too, a placeholder entry 1001 is used. For example,
     * categoryId -5 looks up CATEGORIES_URI/1.
     */
    private fun loadInstance(): Boolean {

        if (reminderId == null) {
            return false
        }
        var wi: Reminder = ReminderDatabase.instance.getReminderByUri(this, intent.data) ?: return false

        currentInstance = wi
        dismissed = wi.status == 4

        var cat: Long = wi.categoryId.toLong()
        if (cat <= 0 ) {
            cat = 1
        }

        val catId = cat.toString()

        var category2 = ReminderDatabase.getCategoryByUri(this, Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, catId))

        if (category2 == null) {
            category2 = ReminderDatabase.getCategoryByUri(this, Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, ReminderDatabase.instance.getDefaultCategoryId(this).toString()))
        }
        category2 = category2  ?: CategoryEntry(1001, "NO CATEGORY (Contact support)")

        this.currentCategory = category2!!
        return true

    }

    /**
     * Confirming keeps the box ticked, and the dismiss button and finishWithResult pass that state
     * on; cancelling unticks it.
     */
    private fun showMarkClosedDialog() {
        val sn: ConfirmSnackbar = ConfirmSnackbar.create(-1, R.string.msgMarkClosedMessage, 1)
        sn.setCallback(object : ConfirmSnackbar.Callback {
            override fun onConfirm() {
            }
            override fun onCancel() {
                suppressCheck = true
                activityReminderViewBinding.details.chkDontRepeat?.isChecked = false
                suppressCheck = false
            }
        })
        sn.show(supportFragmentManager, null)
    }

    /**
     * Returns the chosen quick action and the don't-repeat box state to the caller as RESULT_OK
     * extras, then finishes.
     */
    private fun finishWithResult(quickAction: Int) {
        val resultIntent = Intent()
        resultIntent.putExtra("SELECTED_QUICK_ACTION", quickAction)
        resultIntent.putExtra("SELECTED_DONT_REPEAT", activityReminderViewBinding.details.chkDontRepeat?.isChecked)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Needs CALL_PHONE, so it is reached only through selectCallAction once the permission is
     * held.
     */
    private fun callContact() {
        CallActions.callContact(this, currentInstance.getUri())
        finish()
    }

    private fun closeCall() {
        CallActions.callAndTrack(this, currentInstance.getUri())
        finish()
    }

    /**
     * Sends through SmsSender, flushes the log and reports quick action 6 to the caller.
     */
    private fun sendSmsDirect() {
        SmsSender.sendReminder(this, currentInstance.id)
        Logger.flush(applicationContext)
        finishWithResult(6)
        finish()
    }

    /**
     * Hands the message to another SMS app. The URI lists every not-yet-sent contact and the body
     * is the label. The reminder is updated without the don't-repeat flag before the screen
     * closes.
     */
    private fun openSmsComposer() {
        val items = ReminderDatabase.getNotSentContactsForReminder(this, currentInstance.id)

        AnalyticsTracker.logEvent(this, "cat_send_message", "send_sms", "send_sms")

        var sb = StringBuilder()
        // Builds smsto: followed by the numbers joined by commas; numbers 111 and 222 give
        // smsto:111,222.
        for (contact in items) {
            if (sb.isNotEmpty()) sb.append(",")
            if (sb.isEmpty()) sb.append("smsto:")
            sb.append(contact.contactInfo)
        }
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(sb.toString()))

        var preColoredValues = currentInstance.label
        // Only a single recipient gets a body that SmsSender builds from its lookup key; several
        // recipients get the plain label.
        if (items.size == 1) {
            preColoredValues = SmsSender.buildSmsText(
                this, items[0].lookupKey, preColoredValues
            )
        }

        intent.putExtra("sms_body", preColoredValues)
        startActivity(intent)
        CallActions.launchReminderUpdate(this, currentInstance.getUri(), false)
        Logger.flush(applicationContext)
        finishWithResult(6)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Order matters here. The theme is set before the layout is inflated, the action bar exists
     * before its flags are set, and the reminder is loaded before listeners, geofencing and
     * binding read it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(TAG, "ReminderDetailsView onCreate")
        super.onCreate(savedInstanceState)

        val themeId = ThemeHelper.themeFor(applicationContext)
        setTheme(themeId)

        activityReminderViewBinding = ActivityReminderViewBinding.inflate(layoutInflater)
        setContentView(activityReminderViewBinding.root)

        loadBannerAd()

        val decor = window.decorView
        ThemeHelper.apply(this, decor, false)

        val toolbarView = findViewById<View>(R.id.main_toolbar) as Toolbar
        setSupportActionBar(toolbarView)

        callerIsWidget = intent.getBooleanExtra("CALLER_IS_WIDGET", false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        if (callerIsWidget) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.widget_logo)
        }

        val uri: Uri? = intent.data
        // For example, a second path segment of 42 gives reminderId 42, while -1 leaves it null,
        // so loadInstance returns false and the screen finishes.
        if (uri != null && uri.pathSegments.size > 1) {
            val strId = uri.pathSegments[1]
            reminderId = if ("-1" == strId || strId == null) {
                null
            } else strId.toLong()
        }

        loadInstance()
        // The isInitialized check covers both cases in which loadInstance returns false.
        if (!::currentInstance.isInitialized) {
            finish()
            return
        }
        setupClickListeners()
        activityReminderViewBinding.details.locationRow.visibility = if (currentInstance.isFireOnLocation) View.VISIBLE else View.GONE

        if (currentInstance.isFireOnLocation) {
            innitGeoFencing()
        }
        bindInstance()
        // The checked listener is attached last, after binding.
        setupCheckedListener()
    }

    /**
     * This and the later lifecycle methods forward to the map view only for location reminders.
     * The isInitialized guard keeps currentInstance from being read after onCreate finished early.
     * NullPointerExceptions are ignored and other exceptions are reported.
     */
    public override fun onStart() {
        super.onStart()
        try {
            if (activityReminderViewBinding.details.mapView != null && ::currentInstance.isInitialized && currentInstance.isFireOnLocation) {
                activityReminderViewBinding.details.mapView?.onStart()
            }
        }
        catch (ignored: NullPointerException)
        {
            // Ignored
        }
        catch (e: Exception)
        {
            ErrorReporter.report(this, e)
        }
    }

    /**
     * Forwards state to the map view before the superclass saves its own.
     */
    public override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        if (activityReminderViewBinding.details.mapView != null) {
            activityReminderViewBinding.details.mapView?.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * When opened from a widget, home only closes the screen and returns false; otherwise the
     * superclass handles the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && callerIsWidget) {
            finish()
            return false
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        try {
            if (::currentInstance.isInitialized &&currentInstance.isFireOnLocation) {
                // mapView!! throws NullPointerException when the view is absent, and the catch
                // below ignores it.
                activityReminderViewBinding.details.mapView!!.onPause()
            }
        }
        catch (ignored: NullPointerException)
        {
            // Ignored
        }
        catch (e: Exception)
        {
            ErrorReporter.report(this, e)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        try {
            if (activityReminderViewBinding.details.mapView != null && ::currentInstance.isInitialized && currentInstance.isFireOnLocation) {
                activityReminderViewBinding.details.mapView?.onResume()
            }
        }
        catch (ignored: NullPointerException)
        {
            // Ignored
        }
        catch (e: Exception)
        {
            ErrorReporter.report(this, e)
        }
    }

    public override fun onStop() {
        super.onStop()
        try {
            if (activityReminderViewBinding.details.mapView != null && ::currentInstance.isInitialized && currentInstance.isFireOnLocation) {
                activityReminderViewBinding.details.mapView?.onStop()
            }
        } catch (ignored: NullPointerException) {
            // Ignored
        } catch (e: Exception) {
            ErrorReporter.report(this, e)
        }
    }

    public override fun onDestroy() {
        try {
            if (activityReminderViewBinding.details.mapView != null && ::currentInstance.isInitialized && currentInstance.isFireOnLocation) {
                activityReminderViewBinding.details.mapView?.onDestroy()
            }
        }
        catch (ignored: NullPointerException)
        {
            // Ignored
        }
        catch (e: Exception)
        {
            ErrorReporter.report(this, e)
        }

        super.onDestroy()
    }

    public override fun onLowMemory() {
        try {
            if (activityReminderViewBinding.details.mapView != null && ::currentInstance.isInitialized && currentInstance.isFireOnLocation) {
                activityReminderViewBinding.details.mapView?.onLowMemory()
            }
        }
        catch (ignored: NullPointerException)
        {
            // Ignored
        }
        catch (e: Exception)
        {
            ErrorReporter.report(this, e)
        }
        super.onLowMemory()
    }

    /**
     * Removes the reminder through ReminderDatabase, deletes its contacts, closes the backup
     * helper's database, cleans up through ReminderCleaner, refreshes widgets and finishes.
     * Failures in contact deletion or cleaning are reported or printed, and the remaining steps
     * still run.
     */
    private fun deleteReminder(eventUri: Uri) {
        ReminderDatabase.handleReminderRemoval(this, eventUri)

        val sReminderId = eventUri.pathSegments[1]
        try {
            val intId = Integer.decode(sReminderId)
            ReminderDatabase.instance.deleteContactsForReminder(this, intId)
        } catch (e: Exception) {
            ErrorReporter.report(this, e)
        }

        BackupHelper(this).closeDatabase()

        try {
            ReminderCleaner(baseContext, null, eventUri).clean()
        } catch (ee: Exception) {
            ee.printStackTrace()
        }

        ReminderRefresher.refreshAllWidgets(this)

        finish()
    }

    /**
     * Cancels the reminder's alarms before deleting it by id and returns the URI it deleted. An
     * IndexOutOfBoundsException from these steps, such as reading a path segment, is reported and
     * gives null.
     */
    private fun deleteById(position: Int): Uri? {
        return try {
        var contentUri: Uri?
        ReminderScheduler.getInstance().cancelAlarms(baseContext, null, position)

            contentUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, position.toLong())

        deleteReminder(contentUri)
        contentUri
    } catch (e: IndexOutOfBoundsException) {
            ErrorReporter.report(this, e)
        null
    }
}
    /**
     * Action type 2 goes to the SMS flow. Type 3 is marked updated without the don't-repeat flag,
     * widgets refresh and quick action 6 is returned. Other types do nothing.
     */
    private fun selectSendAction() {
        when (currentInstance.actionType) {
            2 -> selectSendSmsAction()
            3 -> {
                CallActions.launchReminderUpdate(applicationContext, currentInstance.getUri(), false)
                ReminderRefresher.refreshAllWidgets(this)
                finishWithResult(6)
            }
        }
    }

    /**
     * Only Yes deletes, and the deletion closes the screen.
     */
    private fun showDeleteDialog(position: Int) {
        val delDialog: Dialog = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_delete_title)
            .setPositiveButton(R.string.bnYes) { dialog, which -> deleteById(position) }
            .setNegativeButton(R.string.bnNo) { dialog, which -> }
            .setMessage(R.string.dialog_delete_msg)
            .create()

        delDialog.show()
    }

    /**
     * Like openEditor, but the editor gets the duplicate action with the source reminder's URI.
     */
    private fun duplicateReminder(reminderUri: Uri?) {
        if (reminderUri == null) {
            return
        }
        val intent = Intent(
            baseContext,
            ReminderEditor::class.java
        )
        intent.action = "com.welrolix.reminder.ACTION_DUPLICATE_REMINDER"

        intent.data = reminderUri
        startActivity(intent)

        finish()
    }
    /**
     * Yes runs loadReminder in lifecycleScope, so the work is tied to this activity's lifecycle
     * and is cancelled if the activity is destroyed.
     */
    private fun showSkipDialog(id: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_skip_title)
            .setPositiveButton(R.string.bnYes)
            { dialog, which ->
                lifecycleScope.launch {
                    loadReminder(id)
                }
            }
            .setNegativeButton(R.string.bnNo) { dialog, which -> }
            .setMessage(R.string.dialog_skip_msg)
            .create()
            .show()
    }
    /**
     * Without contact or location access this screen cannot be shown, so it closes; a declined
     * background location request leaves the map that foreground access shows. A denied call or
     * SMS permission only shows a message.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            REQUEST_PERMISSION_CONTACT -> {
                Toast.makeText(
                    this,
                    "This app needs permission to read contacts in order to open this type of reminders",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

            REQUEST_PERMISSION_GEO_FENCING -> {
                if (EasyPermissions.hasPermissions(this, *PermissionRequester.getLocationPermissions())) return
                Toast.makeText(
                    this,
                    "This feature needs permission to access current position",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

            REQUEST_PERMISSION_CALL, REQUEST_PERMISSION_CALL_CLOSE_CALL -> {
                Toast.makeText(
                    this,
                    "This feature needs permission to make a phone call (to the selected contact)",
                    Toast.LENGTH_SHORT
                ).show()
            }

            REQUEST_PERMISSION_SMS -> {
                Toast.makeText(
                    this,
                    "This feature needs permission to send an SMS to the selected contact(s)",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            REQUEST_PERMISSION_GEO_FENCING -> {
                showGeoLocation()
            }


        }

    }
    /**
     * Opens the ReminderListeners dialog with a one-item batch selection holding this reminder's
     * URI and the snooze flag; the outcome returns through onSnoozeSet.
     */
    private fun showSnoozeDialog(reminderUri: Uri?) {
        if (reminderUri == null) {
            return
        }
        val list: MutableList<String> = mutableListOf<String>()
        list.add(reminderUri.toString())
        val intent = Intent(this@ReminderDetailsView, ReminderListeners::class.java)
        intent.putExtra("is_snooze", true)
        intent.putExtra("is_batch", true)
        intent.putStringArrayListExtra("selection", ArrayList(list))
        val fm = this@ReminderDetailsView.supportFragmentManager
        val editNameDialog = ReminderListeners
            .newInstance("Some title", intent)
        editNameDialog.show(fm, "fragment_alert")
    }

    /**
     * Opens the selected-contact list for this reminder with ACTION_VIEW and closes the screen; a
     * null URI does nothing.
     */
    private fun openContactList(reminderUri: Uri?) {

        if (reminderUri == null) {
            return
        }
        val intent = Intent(
            baseContext,
            SelectedContactList::class.java
        )
        intent.action = "com.welrolix.reminder.ACTION_VIEW"

        intent.data = reminderUri
        startActivity(intent)

        finish()
    }
    /**
     * Closes the screen only when the dialog reports entries; otherwise the screen stays open.
     */
    override fun onSnoozeSet(
        which: Int,
        requestCode: Int,
        input: Long,
        hasEntries: Boolean
    ) {
        if (!hasEntries) return

        finish()
    }

    /**
     * Returns the theme's primary text colour before the scheduled time and red from then on. For
     * example, now 1000 and scheduled 2000 give the theme colour, while equal values give red.
     */
    private fun getStatusColor(now: Long, scheduled: Long) : Int {
        return if (now < scheduled) {
            val intValue = TypedValue()
            this.getTheme().resolveAttribute(android.R.attr.textColorPrimary, intValue, true)
            ContextCompat.getColor(this, intValue.resourceId)
        }else Color.RED
    }
    /**
     * Skips the current occurrence. It cancels the reminder's alarms and saves it. When
     * rescheduleAsync yields a next occurrence, it inserts that as a new row with copies of the
     * contacts and schedules it. Alarms are cancelled even when the reminder is gone, and nothing
     * else happens for a missing reminder or one with status 4.
     */
    private suspend fun loadReminder(position: Int) {
        // Get and update item being viewed
        val reminderUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, position.toLong())

        val db = ReminderDatabase.instance
        val wi_final = db.getReminderByUri(this, reminderUri)

        ReminderScheduler.getInstance().cancelAlarms(baseContext, null, position)

        if (wi_final == null)
            return

        if (wi_final.isStatus(4))
            return

        // Reads the row a second time; if it now has status 4, the loaded copy is only rescheduled
        // and saved.
        val remote_UpdatedWi = db.getReminderByUri(this, reminderUri)
        if (remote_UpdatedWi != null && remote_UpdatedWi.isStatus(4)) {
            saveAndNotify(reminderUri, wi_final)
            return
        }
        val now = Calendar.getInstance().timeInMillis

        // rescheduleAsync returns the next occurrence or null, and wi_final is saved right after
        // it.
        val newItem = wi_final.rescheduleAsync(now, false);
        wi_final.clearSendError()
        saveAndNotify(reminderUri, wi_final)
        var contactList: List<ContactItem>? = null
        if (newItem != null)
            contactList = ReminderDatabase.getAllContactsForReminder(this, wi_final.id)

        // With category flag 8192 set and the reminder closed, the reminder is removed and no next
        // occurrence is inserted.
        if (Logger.hasFlag(wi_final.getCategoryFlagsOrDefault(false), 8192) && wi_final.isStatusClosed) {
            ReminderDatabase.handleReminderRemoval(this, wi_final.getUri())
            return
        }
        if (newItem == null) { // close current entry
            ReminderDatabase.updateReminder(this, wi_final)

            saveAndNotify(reminderUri, wi_final)
            return
        } else if (wi_final.isActionSms) { // prepare notification
            if (contactList != null) {
                // For example, three contacts give toSend 3 and sent 0, and three pending contact
                // rows are copied below.
                newItem.toSend = contactList!!.size
            }
            newItem.sent = 0
        }
        newItem.clearSendError()
        newItem.errorMsg = ""

        val newReminderUri = contentResolver!!.insert(
            EventUris.CONTENT_URI,
            newItem.toContentValues()
        )

        // The new row's id comes from the last segment of the inserted URI and must parse as an
        // Int.
        val id = newReminderUri!!.lastPathSegment
        val newReminderId = id!!.toInt()

        if ((contactList) != null) {
            for (i in contactList.indices) {

                val contact = contactList[i]
                val newContact = ContactItem().apply {
                    this.reminderId = newReminderId
                    contactInfo = contact.contactInfo
                    contactName = contact.contactName
                    this.contactUri = contact.contactUri
                    this.lookupKey = contact.lookupKey
                    status = ContactItem.STATUS_PENDING
                }

                ReminderDatabase.insertContact(
                    this, newContact
                )
            }
        }

        // Only an id other than -1 or 0 is scheduled; the old reminder is then updated and the
        // screen closes.
        if ("-1" != id && "0" != id) {
            newItem.id = Logger.parseIntOrDefault(id, 0)
            ReminderScheduler.getInstance()
                .rescheduleReminder(this, newItem)
        }
        ReminderDatabase.updateReminder(this, wi_final)
        finish()
    }

    /**
     * Reschedules the given reminder, flushes the log and refreshes all widgets.
     */
    private fun saveAndNotify(
        reminderUri: Uri?,
        wi_final: Reminder
    ) {
        ReminderScheduler.getInstance().rescheduleReminder(this, wi_final)
        Logger.flush(this)

        ReminderRefresher.refreshAllWidgets(this)
    }

}
