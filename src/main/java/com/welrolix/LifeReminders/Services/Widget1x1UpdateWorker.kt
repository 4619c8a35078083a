/*
 * Refreshes every placed 1x1 widget from a WorkManager job. doWork calls updateWidgets, which asks
 * AppWidgetManager for the ids bound to Widget1x1Provider and builds a separate RemoteViews for
 * each id. Each view shows the number of due reminders read from ReminderDatabase. Its icon gets a
 * click action chosen by the option stored for that widget. The companion Scheduler queues the job
 * under one unique name, so overlapping requests do not stack.
 */
package com.welrolix.LifeReminders.Services

import LR.DeviceCapabilities
import androidx.work.OneTimeWorkRequest
import LR.ReminderDatabase
import LR.WidgetPreferences
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderEditor

class Widget1x1UpdateWorker(
    val appContext: Context,
    workerParameters: WorkerParameters
) : Worker(appContext, workerParameters) {

    /**
     * Callers must pass a non-null id; on null the !! throws NullPointerException after the
     * counter is bound but before any click intent is set.
     */
    fun buildViews( widgetId: Int? ) : RemoteViews {

        val views = RemoteViews(appContext.packageName, R.layout.widget1x1)

        bindCounter( views )
        bindClickIntents( views, widgetId!! )

        return views
    }

    fun updateWidgets() {

        val component = ComponentName(appContext, Widget1x1Provider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        val ids = appWidgetManager.getAppWidgetIds(component)

        // Views are built per id rather than once for the whole component, so each widget can
        // carry its own click action; with no placed widgets nothing is built.
        if (ids != null && ids.isNotEmpty()) {
            for (id in ids) {
                appWidgetManager.updateAppWidget(id, buildViews(id))
            }
        }
    }

    fun bindClickIntents( views: RemoteViews, widgetId: Int ) {

        // The option is read for this widget id under the "widget_1x1_" prefix. Only the value 1
        // makes the icon open the editor; any other value falls back to the launcher activity.
        val mode = WidgetPreferences.getSelectedOption(applicationContext, "widget_1x1_", widgetId )

        // click intent for icon
        if ( 1 == mode )
        {
            // open editor for new simple reminder
            val intent = Intent( appContext, ReminderEditor::class.java)
            intent.action = "com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER"
            val pendingIntent = PendingIntent.getActivity( appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0) )
            views.setOnClickPendingIntent( R.id.icon, pendingIntent)
        }
        else
        {
            // open main app
            val intent = Intent(Intent.ACTION_MAIN, null )
            intent.addCategory( Intent.CATEGORY_LAUNCHER )
            // The Main activity is named by a class-name string, so renaming that class breaks
            // this click without a compile error.
            intent.component = ComponentName( appContext.packageName, "com.welrolix.LifeReminders.UI.Main" )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent = PendingIntent.getActivity( appContext, 0, intent, DeviceCapabilities.pendingIntentFlags(0) )
            views.setOnClickPendingIntent( R.id.icon, pendingIntent )
        }
    }

    fun bindCounter( views: RemoteViews  ) {

        // counting number of "due" events
        val counter = ReminderDatabase.instance.countDueRemindersInCategory( appContext, null )
        // update icon text
        views.setTextViewText(R.id.txtCounter, counter.toString() )
    }

    override fun doWork(): Result {
        updateWidgets()
        // Success is returned once updateWidgets finishes, so the job is not retried.
        return Result.success()
    }


    companion object Scheduler {

        fun buildRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(Widget1x1UpdateWorker::class.java).build()
        }

        /**
         * With KEEP, a request made while one named "Widget1x1UpdateWorker" is still queued or
         * running is dropped, so bursts of calls collapse into one refresh.
         */
        fun enqueue(appContext: Context) {
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "Widget1x1UpdateWorker",
                ExistingWorkPolicy.KEEP,
                buildRequest()
            )
        }

    }


}
