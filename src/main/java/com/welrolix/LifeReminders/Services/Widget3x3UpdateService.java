/*
 * Redraws the 3x3 reminder widget. It has buttons that open the reminder editor for a call, SMS or
 * simple reminder, a body tap that opens the main screen, and a list of up to seven reminders.
 * Reminders are read from the event content provider, excluding status 4 and ordered by schedule
 * time, then written into 1-based numbered row views found by resource name. A single RemoteViews
 * goes to the provider component, so all placed 3x3 widgets show the same content.
 * Launcher.startUpdate queues the job with id 5.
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
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.ReminderEditor;

import java.util.Arrays;
import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public final class Widget3x3UpdateService extends androidx.core.app.JobIntentService {
    @NotNull
    public static final Launcher companion = new Launcher();

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        updateWidget();
    }

    @NotNull
    public final RemoteViews buildViews(@NotNull Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3x3);
        bindButtons(context,views);
        bindReminders(context,views);
        return views;
    }

    public final void updateWidget() {

        ComponentName cn = new ComponentName(this, Widget3x3Provider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = wm.getAppWidgetIds(cn);

        // Only pushes views when at least one 3x3 widget exists; a null or empty id list skips the
        // update.
        if (appWidgetIds != null
                && (appWidgetIds.length == 0) == false )
            wm.updateAppWidget(cn,buildViews(this));

        // Runs after the update whether or not any widget was found.
        this.stopSelf();
    }


    public final void enqueueService(@NotNull Context context, @NotNull Intent work) {
        // Id 5 keeps this job apart from the 2x2 (4) and 1x1 (7) update services.
        androidx.core.app.JobIntentService.enqueueWork(context, Widget3x3UpdateService.class, 5, work);
    }


    public final void bindButtons(Context context, RemoteViews widgetView) {
        // widget call btn
        widgetView.setViewVisibility(R.id.bnWidget_Call, View.VISIBLE);
        widgetView.setViewVisibility(R.id.bnWidget_Notify, View.VISIBLE);
        widgetView.setViewVisibility(R.id.bnWidget_SMS, View.VISIBLE);
        Intent intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER");
        // Each editor intent differs only by its action string, so the three PendingIntents stay
        // distinct even though all use request code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_Call, pi);

        // widget sms btn
        intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER");
        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_SMS, pi);


        // widget notify btn
        intent = new Intent(context, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");
        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.bnWidget_Notify, pi);

        // widget body click
        intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName(this.getPackageName(),
                "com.welrolix.LifeReminders.UI.Main"));
        // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TOP
        // and MULTIPLE_TASK are set with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.widget_body, pi);
    }


    public final void bindReminders(Context context, RemoteViews widgetView)
    {
        // Starts at 1 because the row views are named widget_item1, widget_textview1 and so on.
        int rowIndex = 1;

        // hide the no-license note
        widgetView.setViewVisibility(R.id.widget_item_no_license, View.GONE);

        // default columns
        String[] reminderColumns = new String[]{"_id", "label", "status", "sheduleTime"};

        // get current time
        Calendar calNow = Calendar.getInstance();
        long currentTime = calNow.getTimeInMillis();
        // status<>4 drops reminders of that status; sorting by sheduleTime ascending shows the
        // soonest, including overdue ones, first.
        Cursor cur = context.getContentResolver().query(EventUris.CONTENT_URI,
                reminderColumns,
                "status<>" + 4,
                null,
                "sheduleTime ASC");

        if (cur != null) {

            // With no matching reminders the loop is skipped and rows keep their layout state.
            if ( cur.moveToFirst() ) {

                // show at most 7 rows
                while(cur.isAfterLast() == false && rowIndex <= 7) {

                    // get time reminder is scheduled for
                    long requestedTime = cur.getLong(cur.getColumnIndex("sheduleTime"));
                    // Equal times count as overdue: scheduled 5000 with now 5000 gives true, so
                    // the row turns red.
                    boolean isOverdue = requestedTime <= currentTime;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(requestedTime);

                    // build time text
                    java.sql.Date sqlDate = new java.sql.Date(requestedTime);

                    // %1s, %2s and %3s set minimum widths and take the weekday, date and time in
                    // order, padding any shorter part with leading spaces.
                    String timeText = String.format("%1s %2s %3s", Arrays.copyOf(new Object[]{DateTimeUtils.INSTANCE.getWeekdayFormat().format(sqlDate),
                                                                                             DateTimeUtils.getDateFormat(context).format(sqlDate),
                                                                                          DateTimeUtils.getTimeFormat(context, false).format(sqlDate)}, 3));

                    String label = cur.getString(cur.getColumnIndex("label"));

                    // configure views with all retrieved data
                    bindReminderRow(widgetView, rowIndex, label, timeText, isOverdue);

                    // next reminder
                    cur.moveToNext();
                    // Advanced in step with the cursor so each reminder lands on the next numbered
                    // row.
                    ++rowIndex;
                }
            }

            // The cursor is closed on both the empty and the filled path.
            cur.close();
        } // if null
    }

    /**
     * Resolves the row container, label and time views for rowIndex through their resource names,
     * shows the row and writes the texts, red when overdue and white otherwise.
     */
    public final void bindReminderRow(RemoteViews views,
                                       int rowIndex,
                                       String label,
                                       String timeText,
                                       boolean isOldReminder) {


        // get view
        String name = "widget_item" + String.valueOf(rowIndex);
        // getIdentifier yields 0 for a name with no matching id, for example a row number above
        // what the layout declares.
        Resources res = this.getResources();

        // make row visible
        views.setViewVisibility(
                res.getIdentifier(name, "id", this.getPackageName()),
                View.VISIBLE);


        int viewId;
        int timeTextViewId;

        name = "widget_textview" + String.valueOf(rowIndex); // label text view
        res = this.getResources();
        viewId = res.getIdentifier(name, "id", this.getPackageName());

        name = "widget_textDate" + String.valueOf(rowIndex); // time text view
        res = this.getResources();
        timeTextViewId = res.getIdentifier(name, "id", this.getPackageName());

        if (isOldReminder) {
            // overdue - show in red

            SpannableString maybeItalic = new SpannableString(label);
            maybeItalic.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),0,0,0);
            views.setTextViewText(viewId, maybeItalic);
            views.setTextColor(viewId, Color.RED);

            SpannableString timeItalic = new SpannableString(timeText);
            timeItalic.setSpan(new StyleSpan(Typeface.NORMAL),0,0,0);
            views.setTextViewText(timeTextViewId, timeItalic);
            views.setTextColor(timeTextViewId, Color.RED);
        } else {
            // upcoming - show in white

            SpannableString maybeBold = new SpannableString(label);
            maybeBold.setSpan(new StyleSpan(Typeface.NORMAL),0,0,0);
            views.setTextViewText(viewId, maybeBold);
            views.setTextColor(viewId, Color.WHITE);

            SpannableString timeBold = new SpannableString(timeText);
            timeBold.setSpan(new StyleSpan(Typeface.NORMAL),0,0,0);
            views.setTextViewText(timeTextViewId ,timeBold);
            views.setTextColor(timeTextViewId, Color.WHITE);
        }
    }

    public static final class Launcher {
        public Launcher() { }

        public final void startUpdate(@NotNull Context context) {
            Intent data = new Intent(context,Widget3x3UpdateService.class);
            // The instance is only a way to reach enqueueService, which depends on nothing but the
            // given context and the class.
            Widget3x3UpdateService update = new Widget3x3UpdateService();
            update.enqueueService(context,data);
        }
    }
}
