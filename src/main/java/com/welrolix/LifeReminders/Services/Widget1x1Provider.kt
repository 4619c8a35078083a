/*
 * Responds to widget update broadcasts by scheduling Widget1x1UpdateWorker in two ways: a unique
 * request delayed 5000 days and a direct Widget1x1UpdateWorker.enqueue call.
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
class Widget1x1Provider : AppWidgetProvider() {
    private val TAG = "Widget1x1Provider"

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        val fr = OneTimeWorkRequest.Builder(Widget1x1UpdateWorker::class.java)
                .setInitialDelay(5000, TimeUnit.DAYS)
                .build()
        // KEEP leaves an existing request under this name in place, so repeated updates do not
        // restart its delay.
        WorkManager.getInstance(context).enqueueUniqueWork(
                Widget1x1UpdateWorker::class.simpleName + "_work",
                ExistingWorkPolicy.KEEP,
                fr)
        Widget1x1UpdateWorker.enqueue(context.applicationContext)
    }
}
