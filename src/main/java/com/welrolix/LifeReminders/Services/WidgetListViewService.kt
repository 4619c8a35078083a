/*
 * Gives the list widget a WidgetListViewFactory. The factory holds the pending reminders read once
 * from ReminderDatabase, together with the widget id taken from the intent extra (default -1). Any
 * exception prints its stack trace and returns null.
 */
package com.welrolix.LifeReminders.Services

import android.content.Intent
import android.widget.RemoteViewsService
import LR.ReminderDatabase
import LR.WidgetListViewFactory

class WidgetListViewService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory? {
        try {
            val widgetId = intent.getIntExtra(widgetIdExtra, -1)
            "onGetViewFactory $widgetId".toString()
            val widgetItems = ReminderDatabase.instance.getPendingReminders(this)
            return WidgetListViewFactory(this.applicationContext,widgetItems,widgetId)
        }catch(ex:Exception){
            ex.printStackTrace()
        }
        return null
    }
    companion object {
        /**
         * The extra key is read through getWidgetIdExtra by WidgetSizableProvider.createViews, so
         * the provider and the service always agree on it.
         */
        private var widgetIdExtra:String = "appWidgetId"

        fun getWidgetIdExtra(): String {
            return widgetIdExtra
        }
    }
}
