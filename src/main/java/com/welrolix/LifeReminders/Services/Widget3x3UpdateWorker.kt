/*
 * Redraws every 3x3 widget from a WorkManager job. doWork calls updateWidgets, which gets one
 * RemoteViews from buildViews and sends it to every widget of Widget3x3Provider. buildViews wires
 * the three create-reminder buttons and the body click. It then fills up to seven rows with the
 * earliest events from the events content provider and colors the rows whose time has passed. Row
 * views are resolved by numbered names at run time, so the layout must supply ids for rows 1 to 7.
 */
package com.welrolix.LifeReminders.Services

import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.EventUris
import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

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

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderEditor

import java.sql.Date
import java.util.Calendar

class Widget3x3UpdateWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) : Worker(appContext, workerParameters) {

    private fun updateWidgets() {

        val component = ComponentName(appContext, Widget3x3Provider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        val ids = appWidgetManager.getAppWidgetIds(component)

        if (ids != null && ids.isNotEmpty()) {
            // A single RemoteViews is pushed to the whole component, so all 3x3 widgets look the
            // same; with no placed widgets nothing is queried.
            appWidgetManager.updateAppWidget(component, buildViews())
        }
    }

    private fun bindClickIntents(views: RemoteViews) {

        views.setViewVisibility(R.id.bnWidget_Call, View.VISIBLE)
        views.setViewVisibility(R.id.bnWidget_Notify, View.VISIBLE)
        views.setViewVisibility(R.id.bnWidget_SMS, View.VISIBLE)

        // click intent for bnWidget_Call
        run {
            val intent = Intent(appContext, ReminderEditor::class.java)
            intent.action = "com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER"
            // The actions differ between buttons, so sharing request code 0 still yields a
            // separate PendingIntent for each button.
            val pendingIntent = PendingIntent.getActivity(appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0))
            views.setOnClickPendingIntent(R.id.bnWidget_Call, pendingIntent)
        }

        // click intent for bnWidget_SMS
        run {
            val intent = Intent(appContext, ReminderEditor::class.java)
            intent.action = "com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER"
            val pendingIntent = PendingIntent.getActivity(appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0))
            views.setOnClickPendingIntent(R.id.bnWidget_SMS, pendingIntent)
        }

        // click intent for bnWidget_Notify
        run {
            val intent = Intent(appContext, ReminderEditor::class.java)
            intent.action = "com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER"
            val pendingIntent = PendingIntent.getActivity(appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0))
            views.setOnClickPendingIntent(R.id.bnWidget_Notify, pendingIntent)
        }

        // click on widget body
        run {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory( Intent.CATEGORY_LAUNCHER )
            // The target activity is given as a class-name string, which the compiler cannot
            // check.
            intent.component = ComponentName( appContext.packageName, "com.welrolix.LifeReminders.UI.Main" )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent = PendingIntent.getActivity( appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0) )
            views.setOnClickPendingIntent(R.id.widget_body, pendingIntent)
        }
    }

    private fun bindEventList(views: RemoteViews) {

        val projection = arrayOf("_id", "label", "status", "sheduleTime" )

        val now = Calendar.getInstance()
        val nowMillis = now.timeInMillis

        // The no-license placeholder is hidden each time, before the rows are bound.
        views.setViewVisibility( R.id.widget_item_no_license, View.GONE )

        // Events with status 4 or fireEventOn 3 are skipped, and ascending sheduleTime lists
        // past-due events ahead of future ones.
        val cursor = appContext.getContentResolver().query(
            EventUris.CONTENT_URI,
            projection,
            "status<>4 AND fireEventOn <> 3",
            null,
            "sheduleTime ASC")

        // With a null cursor or no matching rows, nothing is bound and every row keeps its layout
        // visibility.
        if ( null != cursor)
        {
            if (cursor.moveToFirst()) {
                var idx = 1
                // idx runs from 1 to 7. For example, three events fill rows 1 to 3, and rows 4 to
                // 7 stay as the layout defines them.
                while ( !cursor.isAfterLast && idx <= 7 ) {

                    // Due time
                    val sheduleTime = cursor.getLong(cursor.getColumnIndex("sheduleTime"))
                    // Equal times count as due: sheduleTime 1000 against nowMillis 1000 marks the
                    // row overdue.
                    val dueDateReached = sheduleTime <= nowMillis

                    val calEvent = Calendar.getInstance()
                    calEvent.timeInMillis = sheduleTime

                    val dtEvent = Date(sheduleTime)

                    // The weekday, date and time from DateTimeUtils are joined into one line with
                    // spaces between them.
                    val sWhen = String.format( "%1s %2s %3s", DateTimeUtils.getWeekdayFormat().format(dtEvent), DateTimeUtils.getDateFormat( appContext ).format(dtEvent), DateTimeUtils.getTimeFormat(appContext, false).format(dtEvent) )
                    val evtDescription = cursor.getString(cursor.getColumnIndex("label"))

                    bindEventRow(views, idx, evtDescription, sWhen, dueDateReached )
                    cursor.moveToNext()
                    ++idx
                }
            }

            cursor.close()
        }
    }

    private fun bindEventRow(views: RemoteViews, index: Int, label: String, dateText: String, isOverdue: Boolean) {

        val textViewID : Int
        val dateTextViewID : Int
        // Names are built from the index. Index 7, for example, resolves "widget_item7",
        // "widget_textview7" and "widget_textDate7". getIdentifier returns 0 for a name that does
        // not exist.
        val viewID = appContext.resources.getIdentifier("widget_item$index", "id", appContext.packageName)

        views.setViewVisibility(viewID, View.VISIBLE)
        textViewID = appContext.resources.getIdentifier("widget_textview$index", "id", appContext.packageName)
        dateTextViewID = appContext.resources.getIdentifier("widget_textDate$index", "id", appContext.packageName)

        if(isOverdue)
        {
            // overdue rows are shown in red
            val tvLabel = SpannableString( label )
            tvLabel.setSpan( StyleSpan(Typeface.BOLD_ITALIC), 0, 0, 0 )
            views.setTextViewText( textViewID, tvLabel )
            views.setTextColor( textViewID, Color.RED )


            val tvDate = SpannableString( dateText )
            tvDate.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0 )
            views.setTextViewText( dateTextViewID, tvDate )
            views.setTextColor( dateTextViewID, Color.RED )
        }
        else
        {
            // Rows not yet due are colored white, so every bound row gets an explicit color.
            val tvLabel = SpannableString( label )
            tvLabel.setSpan( StyleSpan(Typeface.NORMAL), 0, 0, 0 )
            views.setTextViewText( textViewID, tvLabel )
            views.setTextColor( textViewID, Color.WHITE )


            val tvDate = SpannableString( dateText )
            tvDate.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0)
            views.setTextViewText( dateTextViewID, tvDate )
            views.setTextColor( dateTextViewID, Color.WHITE )
        }
    }

    fun buildViews(): RemoteViews {
        // Each call starts from a fresh copy of the widget3x3 layout. Click intents are bound
        // first, then the event rows.
        val views : RemoteViews = RemoteViews(appContext.packageName, R.layout.widget3x3)
        bindClickIntents(views)
        bindEventList(views)
        return views
    }

    override fun doWork(): Result {
        // Success is returned once updateWidgets finishes, so WorkManager does not retry the job.
        updateWidgets()
        return Result.success()
    }


    companion object Scheduler {

        fun buildRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder( Widget3x3UpdateWorker::class.java ).build()
        }

        fun enqueue(appContext: Context) {
            // With KEEP, a request made while "Widget3x3UpdateWorker" is still queued or running
            // is dropped, so repeated triggers yield one redraw.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Widget3x3UpdateWorker",
                ExistingWorkPolicy.KEEP,
                buildRequest()
            )
        }

    }

}
