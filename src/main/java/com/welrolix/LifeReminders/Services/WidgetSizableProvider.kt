/*
 * Provides the resizable reminder list widget. Both onUpdate and a resize hand the redraw to
 * WidgetSizableWorker, which calls updateAll. updateAll runs updateWidget, then createViews, for
 * each widget id. createViews reads each widget's color scheme and transparency settings and tints
 * the body and header. It also binds the list to WidgetListViewService and sets the settings, add,
 * launch and list-item click intents.
 */
package com.welrolix.LifeReminders.Services

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews
import LR.AlphaUtils
import androidx.core.graphics.ColorUtils
import LR.DeviceCapabilities
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import LR.WidgetPreferences
import androidx.work.WorkManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.Main
import com.welrolix.LifeReminders.UI.ReminderDetailsView
import com.welrolix.LifeReminders.UI.ReminderEditor
import com.welrolix.LifeReminders.UI.WidgetSizeableSettingsActivity
import java.util.concurrent.TimeUnit

class WidgetSizableProvider : AppWidgetProvider() {

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // context!! throws if the system passes a null context. A resize only queues the worker;
        // it does not redraw directly.
        WidgetSizableWorker.enqueue(context!!.getApplicationContext())
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // Like Widget4x4Provider, this queues a 5000-day delayed job under "<simpleName>_work"
        // with KEEP, separate from the immediate job queued by enqueue.
        val recurringAlarmUpdaterWorkRequest =
            OneTimeWorkRequest.Builder(WidgetSizableWorker::class.java).setInitialDelay(5000, TimeUnit.DAYS).build()
        val workManager = WorkManager.getInstance(context!!)
        workManager.enqueueUniqueWork(
            WidgetSizableWorker::class.simpleName + "_work",
            ExistingWorkPolicy.KEEP,
            recurringAlarmUpdaterWorkRequest
        )
        // Tells the list right away that its data changed, ahead of the full redraw the worker
        // will do.
        appWidgetManager?.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.wListView)
        WidgetSizableWorker.enqueue(context.getApplicationContext())
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }


    companion object {

        fun updateAll(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
        ) {
            // An empty id array updates nothing.
            for (widgetId in appWidgetIds) {
                "updateAllAppWidget ==> processing : $widgetId".toString()
                updateWidget(context, appWidgetManager, widgetId)
            }
        }

        fun updateWidget(context: Context, app: AppWidgetManager, widgetId: Int) {
            val views = createViews(context, widgetId)
            app.updateAppWidget(widgetId, views)

        }

        fun createViews(context: Context, widgetId: Int): RemoteViews {
            var colorScheme = WidgetPreferences.getIntSetting(context,"widget_sizable_",widgetId,"color_scheme",0)
            var transparency = WidgetPreferences.getIntSetting(context,"widget_sizable_",widgetId,"transparency",0)
            // transparency / 100f is float division, so a value of 40 gives 255 - 0.4 × 255 = 153
            // before AlphaUtils.getAlpha. A value of 0 gives 255.
            val newAlpha = AlphaUtils.getAlpha(255f - transparency / 100f * 255f)

            // Scheme 0 is dark: black body, #424242 header, white title and white icons. Any other
            // value gives a white body and header with black title and black icons.
            val parentColor = if (colorScheme == 0) Color.BLACK else Color.WHITE
            val headerColor = if (colorScheme == 0) Color.parseColor("#424242") else Color.WHITE

            val views = RemoteViews(context.packageName, R.layout.widget_sizable)
            views.setInt(R.id.parentView,"setBackgroundColor",ColorUtils.setAlphaComponent(parentColor,newAlpha))
            views.setInt(R.id.toolbarView,"setBackgroundColor",ColorUtils.setAlphaComponent(headerColor,newAlpha))
            views.setTextColor(R.id.txtAppName,if(colorScheme == 0) Color.WHITE else Color.BLACK)

            val addLbl = if(colorScheme == 0) R.drawable.ic_add_white_24dp else R.drawable.ic_add_black_24dp
            val settingsLbl = if(colorScheme == 0) R.drawable.settings_inverse else R.drawable.settings
            views.setImageViewResource(R.id.widgetSettings,settingsLbl)
            views.setImageViewResource(R.id.bnAdd,addLbl)

            val widgetIntent = Intent(context, WidgetListViewService::class.java)
            widgetIntent.putExtra(WidgetListViewService.getWidgetIdExtra(), widgetId)
            // PendingIntent and adapter matching ignore extras, so the intent's own URI is stored
            // as its data. This makes each widget id's intent distinct, and each widget gets its
            // own list factory.
            widgetIntent.data = Uri.parse(widgetIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.wListView, widgetIntent)

            val settingsIntent = Intent(context, WidgetSizeableSettingsActivity::class.java)
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            settingsIntent.putExtra("LR_PARAM_WIDGET_ID", widgetId)
            // The settings activity starts in a task of its own.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Using widgetId as the request code gives each widget its own settings PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the stored extras with the current id.
            views.setOnClickPendingIntent(R.id.widgetSettings, PendingIntent.getActivity(context, widgetId, settingsIntent, DeviceCapabilities.mutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)))

            // Add intent button
            val iAdd = Intent(context, ReminderEditor::class.java)
            iAdd.action = "com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER"
            views.setOnClickPendingIntent(
                R.id.bnAdd,
                PendingIntent.getActivity(context, 0, iAdd, DeviceCapabilities.pendingIntentFlags(0))
            )

            // Launch app intent button
            val launchIntent = Intent(context, Main::class.java)
            views.setOnClickPendingIntent(
                R.id.parentView,
                PendingIntent.getActivity(context, 0, launchIntent, DeviceCapabilities.pendingIntentFlags(0))
            )

            // Open details for a list item
            val editModeIntent = Intent(context, ReminderDetailsView::class.java)
            editModeIntent.putExtra("CALLER_IS_WIDGET", true)
            views.setPendingIntentTemplate(
                R.id.wListView,
                PendingIntent.getActivity(context, 0, editModeIntent, DeviceCapabilities.mutableFlags(PendingIntent.FLAG_UPDATE_CURRENT))
            )

            return views
        }
    }
}
