/*
 * On each widget update this provider enqueues two unique jobs for Widget4x4LargeUpdateWorker,
 * both with KEEP. The first is delayed by 5000 days and uses the name "<simpleName>_work". The
 * second runs now through enqueue, under the plain class name. Because the names differ, neither
 * job blocks the other. Repeated updates add nothing while a job with the same name is pending.
 */
package com.welrolix.LifeReminders.Services

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */
class Widget4x4Provider : AppWidgetProvider() {
        private val tag = "Widget4x4Provider"
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val recurringAlarmUpdaterWorkRequest =
            OneTimeWorkRequest.Builder(Widget4x4LargeUpdateWorker::class.java).setInitialDelay(5000, TimeUnit.DAYS).build()
        val workManager = WorkManager.getInstance(context)
        // Kotlin's simpleName here gives the same class name the worker's enqueue uses, so the
        // "_work" suffix alone keeps the two unique names apart.
        workManager.enqueueUniqueWork(
            Widget4x4LargeUpdateWorker::class.simpleName + "_work",
            ExistingWorkPolicy.KEEP,
            recurringAlarmUpdaterWorkRequest
        )

        //Begin work if not running

        Widget4x4LargeUpdateWorker.enqueue(context.applicationContext)
    }

}
