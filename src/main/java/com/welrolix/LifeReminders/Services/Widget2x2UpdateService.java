/*
 * Redraws the 2x2 reminder widget. It has three buttons that open the reminder editor for a call,
 * SMS or simple reminder, a body tap that opens the main screen, and up to MAX_REMINDERS upcoming
 * entries. Reminders come from a content-provider query that excludes status 4 and is sorted by
 * schedule time. Each entry is written into numbered row views looked up by name. One RemoteViews
 * is applied to the whole provider component, so every placed 2x2 widget shows the same content.
 */
package com.welrolix.LifeReminders.Services;

import LR.DateTimeUtils;
import LR.EventUris;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.ReminderEditor;

import java.util.Arrays;
import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public final class Widget2x2UpdateService extends androidx.core.app.JobIntentService {
    /**
     * Job id for enqueueService, distinct from the ids used by the 1x1 (7) and 3x3 (5) services.
     */
    public final int jobId = 4;
    /**
     * Rows are found by the names widget_item1 upward, so each index up to this value needs
     * matching ids in the widget2x2 layout.
     */
    public static final int MAX_REMINDERS = 4;

    @NotNull
    public static final Launcher companion = new Launcher();

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        updateWidget();
    }

    public final RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x2);
        bindButtons(context,views);
        bindReminders(context,views);
        return views;
    }

    public final void updateWidget() {

        ComponentName cn = new ComponentName(this, Widget2x2Provider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = wm.getAppWidgetIds(cn);

        // Nothing to update when the manager returns no ids.
        if (appWidgetIds == null) return;
        // Updating by component rather than by id applies this one view set to all instances.
        if ( appWidgetIds.length > 0 ) wm.updateAppWidget(cn,buildViews(this));
    }


    public final void enqueueService(@NotNull Context context, @NotNull Intent work) {
        androidx.core.app.JobIntentService.enqueueWork(context, Widget2x2UpdateService.class, this.jobId, work);
    }

    public final void bindButtons(Context context, RemoteViews widgetView) {

        // call button press
        widgetView.setViewVisibility(R.id.bnWidget_Call, View.VISIBLE);
        widgetView.setViewVisibility(R.id.bnWidget_Notify, View.VISIBLE);
        widgetView.setViewVisibility(R.id.bnWidget_SMS, View.VISIBLE);
        Intent intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER");
        // The three editor intents differ only in action, which keeps their PendingIntents apart
        // even though all use request code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_Call, pi);

        // sms button press
        intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER");
        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_SMS, pi);


        // notify button press
        intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");
        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_Notify, pi);

        // body click
        intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName(this.getPackageName(),
                "com.welrolix.LifeReminders.UI.Main"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.widget_body, pi);
    }

    public final void bindReminders(Context context, RemoteViews widgetView) {

        // hide the no-license note
        widgetView.setViewVisibility(R.id.widget_item_no_license, View.GONE);

        // default columns
        String[] reminderColumns = new String[]{"_id", "label", "status", "sheduleTime"};

        // get current time
        Calendar calNow = Calendar.getInstance();
        long currentTime = calNow.getTimeInMillis();
        // The selection leaves out reminders whose status is 4; ascending sheduleTime puts the
        // earliest, including overdue ones, first.
        Cursor cur = context.getContentResolver().query(EventUris.CONTENT_URI, reminderColumns, "status<>" + 4, null, "sheduleTime ASC");


        if (cur != null) {
            // An empty result leaves every row as the layout defines it.
            if ( cur.moveToFirst() ) {

                // show at most MAX_REMINDERS rows
                for( int rowIndex = 1; !cur.isAfterLast() && rowIndex <= MAX_REMINDERS; ++rowIndex ) {
                    long requestedTime = cur.getLong(cur.getColumnIndex("sheduleTime"));
                    // A reminder due exactly now counts as overdue: with now at 1000 and
                    // sheduleTime 1000, 1000 <= 1000 holds, so it is drawn in red.
                    boolean isOverdue = requestedTime <= currentTime;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(requestedTime);

                    // build time text
                    java.sql.Date sqlDate = new java.sql.Date(requestedTime);

                    // The 1, 2 and 3 in the format are minimum widths, not argument positions; the
                    // weekday, date and time are used in order, and a part shorter than its width
                    // gets leading spaces.
                    String timeText = String.format("%1s %2s %3s", Arrays.copyOf(new Object[]{DateTimeUtils.INSTANCE.getWeekdayFormat().format(sqlDate), DateTimeUtils.getDateFormat(context).format(sqlDate), DateTimeUtils.getTimeFormat(context, false).format(sqlDate)}, 3));
                    // reminder label
                    String label = cur.getString(cur.getColumnIndex("label"));
                    // configure views with all retrieved data
                    bindReminderRow(widgetView, rowIndex, label, timeText, isOverdue);

                    // next reminder
                    cur.moveToNext();
                }
            }

            // Closed whether or not any row was read.
            cur.close();
        } // if null

    }

    /**
     * Finds the three views of one row by name, makes the row visible and fills in label and time,
     * red when overdue and white otherwise.
     */
    public final void bindReminderRow(RemoteViews views, int rowIndex, String label, String timeText, boolean isOldReminder) {

        int viewId;

        // get view
        String name = "widget_item" + String.valueOf(rowIndex);
        Resources res = this.getResources();

        // make row visible
        views.setViewVisibility(res.getIdentifier(name, "id", this.getPackageName()), View.VISIBLE);

        name = "widget_textview" + String.valueOf(rowIndex); // label text view
        res = this.getResources();
        viewId = res.getIdentifier(name, "id", this.getPackageName());

        name = "widget_textDate" + String.valueOf(rowIndex); // time text view
        res = this.getResources();
        int timeTextViewId = res.getIdentifier(name, "id", this.getPackageName());

        if (isOldReminder) {
            // overdue - show in red

            SpannableString maybeItalic = new SpannableString(label);
            maybeItalic.setSpan(new StyleSpan(3), 0, 0, 0);
            views.setTextViewText(viewId, maybeItalic);
            views.setTextColor(viewId, Color.RED);

            SpannableString timeItalic = new SpannableString(timeText);
            timeItalic.setSpan(new StyleSpan(0), 0, 0, 0);

            views.setTextViewText(timeTextViewId, timeItalic);
            views.setTextColor(timeTextViewId, Color.RED);
        } else {
            // upcoming - show in white

            SpannableString maybeBold = new SpannableString(label);
            maybeBold.setSpan(new StyleSpan(0), 0, 0, 0);
            views.setTextViewText(viewId, maybeBold);
            views.setTextColor(viewId, Color.WHITE);

            SpannableString timeBold = new SpannableString(timeText);
            timeBold.setSpan(new StyleSpan(0), 0, 0, 0);
            views.setTextViewText(timeTextViewId, timeBold);
            views.setTextColor(timeTextViewId, Color.WHITE);
        }
    }
    public static final class Launcher {
        public Launcher() { }

        public final void startUpdate(@NotNull Context context) {
            Intent data = new Intent(context,Widget2x2UpdateService.class);
            // The instance only gives access to enqueueService, which relies on nothing but the
            // passed context and the class.
            Widget2x2UpdateService update = new Widget2x2UpdateService();
            update.enqueueService(context,data);
        }
    }
}
