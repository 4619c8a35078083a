/*
 * Asks the home-screen widgets to redraw: one update worker is enqueued per fixed widget size,
 * then the resizable widget's list data is marked as changed.
 */
package LR

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.Widget1x1UpdateWorker
import com.welrolix.LifeReminders.Services.Widget2x2UpdateWorker
import com.welrolix.LifeReminders.Services.Widget3x3UpdateWorker
import com.welrolix.LifeReminders.Services.Widget4x4LargeUpdateWorker
import com.welrolix.LifeReminders.Services.WidgetSizableProvider

object ReminderRefresher {

    fun refreshAllWidgets(applicationContext: Context) {
        Widget1x1UpdateWorker.enqueue(applicationContext)
        Widget2x2UpdateWorker.enqueue(applicationContext)
        Widget3x3UpdateWorker.enqueue(applicationContext)
        Widget4x4LargeUpdateWorker.enqueue(applicationContext)
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

        // Only instances of WidgetSizableProvider are notified, for the collection bound to
        // R.id.wListView, so the framework asks their RemoteViewsFactory to reload through
        // onDataSetChanged.
        appWidgetManager.notifyAppWidgetViewDataChanged(
            appWidgetManager.getAppWidgetIds(ComponentName(applicationContext, WidgetSizableProvider::class.java)),
            R.id.wListView,
        )
    }
}
