/*
 * Keeps 1x1 home-screen widgets showing how many reminders are due. Both onUpdate and
 * startUpdateService start the nested UpdateService. That service asks AppWidgetManager for every
 * placed instance of this provider, builds a fresh RemoteViews for each id and then stops itself.
 * Each build reads the per-widget option stored under the "widget_1x1_" prefix: option 1 makes the
 * icon open ReminderEditor for a simple reminder, and any other value makes it launch the main
 * screen.
 */
package com.welrolix.LifeReminders.Services;

import LR.ReminderDatabase;
import LR.WidgetPreferences;
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.ReminderEditor;

public class Widget1x1 extends AppWidgetProvider
{
    public static String configureAction="ConfigureWidget";
    public static String actionReceiverAction="ActionReceiverWidget";
    protected final static Integer maxItems=4;

    /**
     * Starts the update with the application as its context.
     */
    public static void startUpdateService()
    {
        // Uses the application singleton as context, so code elsewhere in the app can refresh the
        // widgets without holding a Context of its own.
        Context context = LifeReminderApp.Companion.getInstance();
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * The ids passed in are ignored; the service looks up every instance itself, so one update
     * request refreshes all of them.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {
        context.startService(new Intent(context, UpdateService.class));
    }

    @SuppressLint("Registered")
    public static class UpdateService extends Service
    {
        /**
         * Runs one full refresh per start request and then stops, so the service only lives for
         * the length of a single pass.
         */
        @Override
        public void onStart(Intent intent, int startId)
        {
            ComponentName thisWidget = new ComponentName(this, Widget1x1.class);

            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            int[] widgetIds = manager.getAppWidgetIds(thisWidget);
            if ((widgetIds != null) && (widgetIds.length > 0))
            {
                // Each id gets its own RemoteViews because the click target depends on that
                // widget's stored option.
                for (Integer widgetId : widgetIds)
                {
                    RemoteViews views = buildViews(this, widgetId);
                    manager.updateAppWidget(widgetId, views);
                }
            }
            stopSelf();
        }


        /**
         * A new RemoteViews is inflated from the widget1x1 layout on every call, so nothing from
         * an earlier pass carries over. The counter is set first and the click target second.
         */
        public RemoteViews buildViews(Context context, Integer widgetId)
        {
            WidgetPreferences.getSelectedOption(getApplicationContext(), "widget_1x1_", widgetId);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1x1);

            // Setup Counter Text
            setCounterText(views);

            // Setup Click Intents (changes depending on widget type).
            setClickIntent(context, views, widgetId);

            return views;
        }

        /**
         * Shows the count that ReminderDatabase returns for a null category as plain decimal text,
         * e.g. 3 due reminders gives "3".
         */
        private void setCounterText(RemoteViews views)
        {
            Integer mMaxReminders;
            mMaxReminders=1;

        // Update text
        views.setTextViewText(R.id.txtCounter, Integer.valueOf(ReminderDatabase.instance.countDueRemindersInCategory(getApplicationContext(), null)).toString());
    }

        /**
         * Only a stored option of exactly 1 selects the editor; any other returned value falls
         * through to the main-screen launch.
         */
        private void setClickIntent(Context context, RemoteViews views, int widgetId)
        {
        // If the ID is for the configured widget, allow quick entry.
            if (WidgetPreferences.getSelectedOption(getApplicationContext(), "widget_1x1_",widgetId) == 1)
            {

                Intent clickIntent = new Intent(context, ReminderEditor.class);
                clickIntent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");

                PendingIntent clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.icon, clickPI);
            }
            else
            {
                // Start Main Activity.

                Intent clickIntent = new Intent(Intent.ACTION_MAIN, null);
                clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Main is named by a class-name string rather than a class literal, and is
                // combined with ACTION_MAIN and CATEGORY_LAUNCHER so the tap starts it the way a
                // launcher would.
                ComponentName cname = new ComponentName(getPackageName(),"com.welrolix.LifeReminders.UI.Main");
                clickIntent.setComponent(cname);
                clickIntent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.icon, clickPI);
            }
        }

        /**
         * Returning null means the service can only be started, not bound.
         */
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }
}
