/*
 * Redraws all placed resizable list widgets from a WorkManager job. doWork calls refreshWidgets,
 * which rebuilds every instance's views through WidgetSizableProvider.updateAll. It then tells the
 * list views to reload their data. enqueue uses unique work named after the class with KEEP, so
 * requests made while one is pending are dropped.
 */
package com.welrolix.LifeReminders.Services

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.welrolix.LifeReminders.R

class WidgetSizableWorker(
    val appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {
    companion object {
        const val UPDATE_ACTION = "com.welrolix.lifereminders.widgetsizableservice.update_app_widget_list"
        fun buildWorkRequest() = OneTimeWorkRequest.Builder(WidgetSizableWorker::class.java).build()
        fun enqueue(appContext:Context) {
            val workManager = WorkManager.getInstance(appContext)
            val request = buildWorkRequest()
            workManager.enqueueUniqueWork(WidgetSizableWorker::class.java.simpleName,ExistingWorkPolicy.KEEP,request)
        }
    }
    fun refreshWidgets(){
        val cn = ComponentName(this.appContext, WidgetSizableProvider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(this.applicationContext)
        val widgetIds = appWidgetManager.getAppWidgetIds(cn)

        WidgetSizableProvider.updateAll(this.appContext,appWidgetManager,widgetIds)
        // Runs after updateAll has pushed fresh views, so the list adapter bound by createViews
        // reloads its rows from the service's factory.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.wListView)
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.parentView)
    }
    /**
     * Always returns success, so WorkManager never retries.
     */
    override fun doWork(): Result {
        refreshWidgets()
        return Result.success()
    }
}
