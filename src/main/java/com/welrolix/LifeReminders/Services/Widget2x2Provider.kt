/*
 * Answers the 2x2 widget update broadcast by queueing WorkManager jobs, and leaves all reading and
 * drawing to Widget2x2UpdateWorker.
 */
package com.welrolix.LifeReminders.Services

import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import java.util.concurrent.TimeUnit

class Widget2x2Provider : AppWidgetProvider() {

    val tag = "Widget2x2Provider"

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray? ) {

        // updating all widgets in this provider's group
        val worker = OneTimeWorkRequest.Builder(Widget2x2UpdateWorker::class.java).setInitialDelay(5000, TimeUnit.DAYS).build()
        // This job is queued as "Widget2x2UpdateWorker_work" with a 5000-day delay. With KEEP,
        // repeated updates leave the first request and its delay in place. The immediate redraw
        // comes from Scheduler.enqueue, whose different unique name keeps the two jobs apart.
        WorkManager.getInstance(context!!).enqueueUniqueWork(
            Widget2x2UpdateWorker::class.simpleName + "_work",
            ExistingWorkPolicy.KEEP,
            worker)
        Widget2x2UpdateWorker.Scheduler.enqueue(context.applicationContext)
    }

}
