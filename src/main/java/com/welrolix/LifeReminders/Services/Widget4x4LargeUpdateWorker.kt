/*
 * Redraws every placed instance of the 4x4 reminder widget from a background WorkManager job.
 * doWork calls refreshWidget, which asks buildRemoteViews for one RemoteViews and pushes it to all
 * instances at once. buildRemoteViews sets the button clicks, hides the event rows, and then fills
 * up to nine rows from the events content provider. Errors raised while filling rows are reported,
 * not rethrown, so the widget still gets buttons and any rows already bound. enqueue uses unique
 * work named after the class with KEEP, so a request that is still pending is not replaced by a
 * new one.
 */
package com.welrolix.LifeReminders.Services

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.RemoteViews
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.ErrorReporter
import LR.EventUris
import androidx.work.ExistingWorkPolicy
import LR.ExperimentFlags
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderEditor
import java.sql.Date
import java.util.Calendar

class Widget4x4LargeUpdateWorker(
    val appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {
    private fun refreshWidget() {
        val manager = ComponentName(appContext, Widget4x4Provider::class.java)
        val widget = AppWidgetManager.getInstance(appContext)
        val widgetIds = widget.getAppWidgetIds(manager)
        // getAppWidgetIds may yield null or an empty array when no widget is placed; the safe call
        // plus "== false" skips the update in both cases. The ComponentName overload of
        // updateAppWidget gives the same views to every instance.
        if(widgetIds?.isEmpty() == false) {
            widget.updateAppWidget(manager, buildRemoteViews())
        }
    }

    /**
     * The three ReminderEditor intents differ only by action. PendingIntent matching compares
     * actions but not request codes alone, so sharing request code 0 still yields three separate
     * PendingIntents.
     */
    private fun bindClickIntents(views: RemoteViews) {
        views.setViewVisibility(R.id.bnWidget_Call, View.VISIBLE)
        views.setViewVisibility(R.id.bnWidget_Notify, View.VISIBLE)
        views.setViewVisibility(R.id.bnWidget_SMS, View.VISIBLE)

        var dummyIntent = Intent(appContext, ReminderEditor::class.java)
        dummyIntent.action = "com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER"
        views.setOnClickPendingIntent(R.id.bnWidget_Call,
            PendingIntent.getActivity(appContext, 0, dummyIntent, DeviceCapabilities.pendingIntentFlags(0)))

        dummyIntent = Intent(appContext, ReminderEditor::class.java)
        dummyIntent.action = "com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER"
        views.setOnClickPendingIntent(R.id.bnWidget_SMS,
            PendingIntent.getActivity(appContext, 0, dummyIntent, DeviceCapabilities.pendingIntentFlags(0)))

        dummyIntent = Intent(appContext, ReminderEditor::class.java)
        dummyIntent.action = "com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER"
        views.setOnClickPendingIntent(R.id.bnWidget_Notify,
            PendingIntent.getActivity(appContext, 0, dummyIntent, DeviceCapabilities.pendingIntentFlags(0)))

        // The body click opens the Main activity by its class-name string, in a new task, using
        // the launcher's action and category.
        dummyIntent = Intent(Intent.ACTION_MAIN, null)
        dummyIntent!!.addCategory(Intent.CATEGORY_LAUNCHER)
        val cn = ComponentName(appContext.packageName, "com.welrolix.LifeReminders.UI.Main")
        dummyIntent!!.component = cn
        dummyIntent!!.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        views.setOnClickPendingIntent(R.id.widget_body,
            PendingIntent.getActivity(appContext, 0, dummyIntent, DeviceCapabilities.pendingIntentFlags(0)))

    }
    /**
     * Shows the tools row and hides the no-license row. It then reads events whose status is not 4
     * and whose fireEventOn is not 3, oldest sheduleTime first, so the earliest events fill the
     * top rows.
     */
    private fun populateEvents(views: RemoteViews) {
        views.setViewVisibility(R.id.widget_item_no_license, View.GONE)
        views.setViewVisibility(R.id.layoutWidgetTools, View.VISIBLE)

        val tblColumns = arrayOf(
            "_id",
            "label",
            "status",
            "sheduleTime"
        )
        // The clock is read once before the loop, so every row is judged against the same instant.
        val currentTime = Calendar.getInstance().timeInMillis
        appContext.contentResolver.query(
            EventUris.CONTENT_URI,
            tblColumns, "status<>4 AND fireEventOn <> 3",
            null,
            "sheduleTime ASC"
        ).apply {

            // A null cursor binds nothing. The rows then stay as hideEventItems left them.
            this?.let {
                if (it.moveToFirst()) {
                    // Row numbers start at 1 to match the widget_itemN ids. With 12 matching
                    // events, rows 1 to 9 are filled and the last 3 are never read.
                    var i = 1
                    // show at most 9 items
                    while (!it.isAfterLast && i <= 9) {
                        val sheduleTimeVal =
                            it.getLong(it.getColumnIndexOrThrow("sheduleTime"))
                        val nowCal = Calendar.getInstance().apply {
                            timeInMillis = sheduleTimeVal
                        }
                        // An event due exactly now counts as overdue, because the test is <= and
                        // not <.
                        val evaluateOverdue = sheduleTimeVal <= currentTime
                        val date = Date(sheduleTimeVal)
                        // Builds the row's date text as weekday, date and time, separated by
                        // spaces.
                        val dtTimePart = String.format(
                            "%1s %2s %3s",
                            DateTimeUtils.getWeekdayFormat().format(date),
                            DateTimeUtils.getDateFormat(appContext).format(date),
                            DateTimeUtils.getTimeFormat(appContext, false).format(date)
                        )
                        val labelVal =
                            it.getString(it.getColumnIndexOrThrow("label"))
                        bindEventItem(views, i, labelVal, dtTimePart, evaluateOverdue)
                        it.moveToNext()
                        i++

                    }
                }
                it.close()
            }
        }
    }

    /**
     * Finds the row's views by name at run time, so i must have matching layout ids: i = 3 uses
     * widget_item3, widget_textview3 and widget_textDate3. Overdue rows get red label and date
     * text; all others get black.
     */
    private fun bindEventItem(views:RemoteViews, i: Int, labelVal: String, tm: String, evaluateOverdue: Boolean) {
        val identifierA = appContext.resources.getIdentifier("widget_item$i", "id", appContext.packageName)
        views.setViewVisibility(identifierA, View.VISIBLE)
        val identifierReminder = appContext.resources.getIdentifier("widget_textview$i", "id", appContext.packageName)
        val identifierDate = appContext.resources.getIdentifier("widget_textDate$i", "id", appContext.packageName)

        if (evaluateOverdue) {
            val reminderHL = SpannableString(labelVal)
            reminderHL.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, 0, 0)
            views.setTextViewText(identifierReminder, reminderHL)
            views.setTextColor(identifierReminder, Color.RED)

            val dtTimeHL = SpannableString(tm)
            dtTimeHL.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0)
            views.setTextViewText(identifierDate, dtTimeHL)
            views.setTextColor(identifierDate, Color.RED)


        } else {
            val reminderHL = SpannableString(labelVal)
            reminderHL.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0)
            views.setTextViewText(identifierReminder, reminderHL)
            views.setTextColor(identifierReminder, Color.BLACK)

            val sTimeHL = SpannableString(tm)
            sTimeHL.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0)
            views.setTextViewText(identifierDate, sTimeHL)
            views.setTextColor(identifierDate, Color.BLACK)
        }
    }

    fun buildRemoteViews(): RemoteViews {

        // The order matters. Rows are hidden before populateEvents runs, so any row it does not
        // reach stays GONE, even after it fails partway.
        val views = RemoteViews(appContext.packageName, R.layout.widget4x4)
        bindClickIntents(views)
        hideEventItems(views)
        // An IllegalStateException is reported only when the "report_minor_exceptions" flag is on
        // (default false). Every other exception is always reported. In both cases the partly
        // built views are still returned.
        try {
            populateEvents(views)
        } catch (ex: IllegalStateException) {
                    if(ExperimentFlags.isEnabled("report_minor_exceptions",false))
                        ErrorReporter.report(appContext,ex)
        } catch (e: Exception) {
            ErrorReporter.report(appContext, e)
        }
        return views
    }

    /**
     * Returns true, or false if hiding rows 4 to 8 throws. Rows 1 to 3 are hidden outside the try,
     * so an error there is not caught here.
     */
    fun hideEventItems(views: RemoteViews): Boolean? {

        var res: Boolean? = true
        views.setViewVisibility(R.id.widget_item1, View.GONE)
        views.setViewVisibility(R.id.widget_item2, View.GONE)
        views.setViewVisibility(R.id.widget_item3, View.GONE)
        try {
            views.setViewVisibility(R.id.widget_item4, View.GONE)

            views.setViewVisibility(R.id.widget_item5, View.GONE)
            views.setViewVisibility(R.id.widget_item6, View.GONE)
            views.setViewVisibility(R.id.widget_item7, View.GONE)
            views.setViewVisibility(R.id.widget_item8, View.GONE)
        } catch (ex: Exception) {
            res = false
        }
        return res
    }

    /**
     * Always reports success, so WorkManager never retries this job.
     */
    override fun doWork(): Result {
        refreshWidget()
        return Result.success()
    }
    companion object {
        fun buildWorkRequest() = OneTimeWorkRequest.Builder(Widget4x4LargeUpdateWorker::class.java).build()
        fun enqueue(appContext: Context) {
            val workManager = WorkManager.getInstance(appContext)
            val request = Widget4x4LargeUpdateWorker.buildWorkRequest()
            // KEEP with the fixed class-name key means calls made while a request is pending are
            // ignored.
            workManager.enqueueUniqueWork(Widget4x4LargeUpdateWorker::class.java.simpleName,ExistingWorkPolicy.KEEP,request)
        }
    }

}
