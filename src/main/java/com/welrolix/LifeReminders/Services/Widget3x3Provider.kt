/*
 * Answers the 3x3 widget update broadcast by queueing WorkManager jobs; Widget3x3UpdateWorker
 * reads the events and draws the views.
 */
package com.welrolix.LifeReminders.Services

import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import java.util.concurrent.TimeUnit

class Widget3x3Provider : AppWidgetProvider() {

    val tag = "Widget3x3Provider"

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        // updating all widgets in this provider's group
        val worker = OneTimeWorkRequest.Builder(Widget3x3UpdateWorker::class.java).setInitialDelay(5000, TimeUnit.DAYS).build()
        // This job is queued as "Widget3x3UpdateWorker_work" with a 5000-day delay, and KEEP
        // leaves an already queued one untouched. The redraw without delay comes from
        // Scheduler.enqueue, which uses a different unique name.
        WorkManager.getInstance(context).enqueueUniqueWork(
            Widget3x3UpdateWorker::class.simpleName + "_work",
            ExistingWorkPolicy.KEEP,
            worker
        )
        Widget3x3UpdateWorker.Scheduler.enqueue(context.applicationContext)
    }

}
