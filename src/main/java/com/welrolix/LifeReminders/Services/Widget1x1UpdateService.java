/*
 * Refreshes every placed instance of the 1x1 widget provider with a count of due reminders and an
 * icon tap action. onHandleWork walks all widget ids, builds a RemoteViews for each and pushes it.
 * Each widget gets the same counter but its own click target, chosen from that widget's saved
 * option. Launcher.startUpdate queues the work under job id 7.
 */
package com.welrolix.LifeReminders.Services;

import LR.ReminderDatabase;
import LR.ReminderDatabase;
import LR.WidgetPreferences;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.ReminderEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Widget1x1UpdateService extends androidx.core.app.JobIntentService {

    @NotNull
    public static final Launcher companion = new Launcher();

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        updateAllWidgets();
    }

    public final void setCounterText(RemoteViews views) {
        views.setTextViewText(R.id.txtCounter,String.valueOf(ReminderDatabase.instance.countDueRemindersInCategory(getApplicationContext(), null)));
    }

    @NotNull
    public final RemoteViews buildViews(@NotNull Context context, @Nullable Integer appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1x1);

        setCounterText(views);
        bindClickIntent(context, views, appWidgetId);

        return views;
    }

    public final void updateAllWidgets() {
        ComponentName cn = new ComponentName(this, Widget1x1Provider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(this);

        int[] appWidgetIds = wm.getAppWidgetIds(cn);
        // No placed widgets, or no ids returned, means there is nothing to update.
        if (appWidgetIds != null && !(appWidgetIds.length == 0)) {
            int i = 0;

            for(int count = appWidgetIds.length; i < count; ++i) {
                int appWidgetId = appWidgetIds[i];
                // Views are built per id because the tap action can differ between widgets.
                wm.updateAppWidget(appWidgetId, buildViews(this, appWidgetId));
            }

        }
    }

    public final void enqueueService(@NotNull Context context, @NotNull Intent work) {
        androidx.core.app.JobIntentService.enqueueWork(context, Widget1x1UpdateService.class, 7, work);
    }

    public final void bindClickIntent(Context context, RemoteViews views, int appWidgetId) {
        Intent intent;
        Integer widgetType = WidgetPreferences.getSelectedOption(getApplicationContext(), "widget_1x1_", appWidgetId);
        // Compares boxed values, so a missing option (null) falls through to opening the main
        // screen; only option 1 opens the editor for a simple reminder.
        if ( kotlin.jvm.internal.Intrinsics.areEqual(1, widgetType)) {

            intent = new Intent(context, ReminderEditor.class);
            intent.setAction( "com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");

            // Request code 0 with an identical intent yields the same PendingIntent for every
            // widget with this option, as the intent holds no widget-specific data.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.icon, pi);
        } else {
            intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(this.getPackageName(), "com.welrolix.LifeReminders.UI.Main"));
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP and
            // MULTIPLE_TASK are applied along with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.icon, pi);
        }
    }

    public static final class Launcher {
        public Launcher() { }

        public final void startUpdate(@NotNull Context context) {
            Intent data = new Intent(context,Widget1x1UpdateService.class);
            // The instance only gives access to enqueueService, which uses nothing from it but the
            // passed context and the class.
            Widget1x1UpdateService update = new Widget1x1UpdateService();
            update.enqueueService(context,data);

        }
    }// launcher
}
