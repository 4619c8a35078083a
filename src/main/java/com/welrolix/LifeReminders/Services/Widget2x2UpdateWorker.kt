/*
 * Redraws every 2x2 widget from a WorkManager job. doWork calls updateWidgets, which builds a
 * single RemoteViews and pushes it to all widgets of Widget2x2Provider at once. buildViews first
 * wires the three create-reminder buttons and the body click. It then fills up to four rows with
 * the earliest matching events from the events content provider and colors the past-due rows. Row
 * views are found by name at run time, so the layout must define numbered ids for each row.
 */
package com.welrolix.LifeReminders.Services

import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.ErrorReporter
import LR.EventUris
import LR.ExperimentFlags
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

class Widget2x2UpdateWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) : Worker(appContext, workerParameters) {

    private fun buildViews() : RemoteViews {

        val views = RemoteViews(appContext.packageName, R.layout.widget2x2)

        // Intents are bound before the list, so the returned views still carry working click
        // actions if the list throws.
        bindClickIntents(views)

        try
        {
            bindEventList(views)
        }
        catch( e : IllegalStateException )
        {
            // pass exception to error reporter
            if ( ExperimentFlags.isEnabled("report_minor_exceptions", false))
            {
                ErrorReporter.report(appContext, e )
            }
        }

        return views
    }

    private fun updateWidgets() {
        val component = ComponentName(appContext, Widget2x2Provider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        val ids = appWidgetManager.getAppWidgetIds(component)

        if (ids != null && ids.isNotEmpty()) {
            // One RemoteViews goes to the whole component, so all 2x2 widgets show identical
            // content.
            appWidgetManager.updateAppWidget(component, buildViews())
        }
    }

    fun bindClickIntents(views: RemoteViews) {

        views.setViewVisibility( R.id.bnWidget_Call, View.VISIBLE )
        views.setViewVisibility( R.id.bnWidget_Notify, View.VISIBLE )
        views.setViewVisibility( R.id.bnWidget_SMS, View.VISIBLE )

        // click intent for bnWidget_Call
        run {
            val intent = Intent(appContext, ReminderEditor::class.java)
            intent.action = "com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER"
            // Each button's intent carries a different action, so despite the shared request code
            // 0 they resolve to separate PendingIntents instead of replacing one another.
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
            // The Main activity is named by a class-name string, so renaming that class breaks
            // this click without a compile error.
            intent.component = ComponentName( appContext.packageName, "com.welrolix.LifeReminders.UI.Main" )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent = PendingIntent.getActivity( appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0) )
            views.setOnClickPendingIntent(R.id.widget_body, pendingIntent)
        }
    }

    fun bindEventList(views: RemoteViews ) {

        val projection = arrayOf("_id", "label", "status", "sheduleTime" )

        val now = Calendar.getInstance()
        val nowMillis = now.timeInMillis

        // The no-license placeholder is hidden on every build, before any rows are filled.
        views.setViewVisibility( R.id.widget_item_no_license, View.GONE )

        // Rows with status 4 or fireEventOn 3 are left out. Ascending sheduleTime puts the
        // earliest events first, so overdue events come before upcoming ones.
        val cursor = appContext.contentResolver.query(
            EventUris.CONTENT_URI,
            projection,
            "status<>4 AND fireEventOn <> 3",
            null,
            "sheduleTime ASC")

        // A null cursor or an empty result binds no rows. Rows that are never bound keep the
        // visibility the layout gives them.
        if ((null != cursor))
        {
            if (cursor.moveToFirst())
            {
                var idx = 1


                // idx numbers display rows from 1 and stops after 4. For example, ten matching
                // events fill rows 1 to 4 and the rest are ignored.
                while (!cursor.isAfterLast && idx <= 4 )
                {
                    val sheduleTime = cursor.getLong(cursor.getColumnIndexOrThrow("sheduleTime"))
                    // A row is overdue when its time is at or before the moment captured above;
                    // sheduleTime 1000 with nowMillis 1000 counts as overdue.
                    val dueDateReached = sheduleTime <= nowMillis

                    val calEvent = Calendar.getInstance()
                    calEvent.timeInMillis = sheduleTime

                    val dtEvent = Date(sheduleTime)

                    // The weekday, date and time of the event are formatted through DateTimeUtils
                    // and placed one after another with spaces between.
                    val sWhen = String.format( "%1s %2s %3s", DateTimeUtils.getWeekdayFormat().format(dtEvent), DateTimeUtils.getDateFormat( appContext ).format(dtEvent), DateTimeUtils.getTimeFormat(appContext, false).format(dtEvent) )
                    val evtDescription = cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    bindEventRow(views, idx, evtDescription, sWhen, dueDateReached )
                    cursor.moveToNext()
                    ++idx
                }
            }

            cursor.close()
        }
    }

    fun bindEventRow(views: RemoteViews, index: Int, label: String, dateText: String, isOverdue : Boolean ) {

        val textViewID : Int
        val dateTextViewID : Int
        // Ids are looked up from the index by name. Index 2, for example, gives "widget_item2",
        // "widget_textview2" and "widget_textDate2". getIdentifier returns 0 when a name is not
        // among the resources.
        val viewID = appContext.resources.getIdentifier( "widget_item$index", "id", appContext.packageName )
        views.setViewVisibility( viewID, View.VISIBLE )
        textViewID = appContext.resources.getIdentifier( "widget_textview$index", "id", appContext.packageName )
        dateTextViewID = appContext.resources.getIdentifier( "widget_textDate$index", "id", appContext.packageName )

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
            // Rows that are not yet due get white label and date text, so every bound row has its
            // color set explicitly.
            val tvLabel = SpannableString(label)
            tvLabel.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0 )
            views.setTextViewText(textViewID, tvLabel )
            views.setTextColor(textViewID, Color.WHITE )


            val tvDate = SpannableString(dateText )
            tvDate.setSpan(StyleSpan(Typeface.NORMAL), 0, 0, 0)
            views.setTextViewText(dateTextViewID, tvDate )
            views.setTextColor(dateTextViewID, Color.WHITE )
        }
    }

    override fun doWork(): Result {
        // Success is returned once updateWidgets finishes, so the job is not retried even when
        // buildViews swallowed a list error.
        updateWidgets()
        return Result.success()
    }


    companion object Scheduler {

        fun buildRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(Widget2x2UpdateWorker::class.java).build()
        }

        fun enqueue(appContext: Context) {
            // KEEP drops a new request while one named "Widget2x2UpdateWorker" is still queued or
            // running, so repeated triggers collapse into one redraw.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Widget2x2UpdateWorker",
                ExistingWorkPolicy.KEEP,
                buildRequest()
            )
        }

    }

}
