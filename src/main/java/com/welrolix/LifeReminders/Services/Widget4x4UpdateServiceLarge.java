/*
 * Refreshes every home-screen instance of the 4x4 reminder widget from the reminders content
 * provider. Work arrives through JobIntentService: Companion.start enqueues an intent,
 * onHandleWork calls updateWidget, and updateWidget builds one RemoteViews and pushes it to all
 * widgets of Widget4x4Provider. buildRemoteViews fixes the order of steps: click actions are
 * bound, reminder rows 1 to 8 are hidden, then fillReminders reads the reminders sorted by
 * scheduled time and reveals and fills one row per result through fillReminderItem. No state is
 * kept between runs, so each update rebuilds the whole layout.
 */
package com.welrolix.LifeReminders.Services;

import LR.DateTimeUtils;
import LR.EventUris;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.ReminderEditor;

import java.sql.Date;
import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public final class Widget4x4UpdateServiceLarge extends JobIntentService {

    @NotNull
    public static final Companion companion = new Widget4x4UpdateServiceLarge.Companion();

    public Widget4x4UpdateServiceLarge() {
    }

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        // The intent's contents are ignored, so any enqueued work triggers a full rebuild of the
        // widget.
        this.updateWidget();
    }

    @NotNull
    public final RemoteViews buildRemoteViews(@NotNull Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x4);
        this.bindClickActions(context, views);
        // Hiding must come before filling, because fillReminders only makes visible the rows it
        // writes. With three reminders, rows 4 to 8 stay gone.
        this.hideItems(views);
        this.fillReminders(context, views);
        return views;
    }

    public final void updateWidget() {
        Context ctx = this;
        ComponentName widgetProvider = new ComponentName(ctx, Widget4x4Provider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);

        int[] currentIds = manager.getAppWidgetIds(widgetProvider);
        // When no widget of this provider is placed, nothing is built, but the service still stops
        // itself below.
        if (currentIds != null && currentIds.length > 0) {
            RemoteViews remoteViews = buildRemoteViews(ctx);

            // Updating by ComponentName sends the same views to every instance of the provider in
            // one call.
            manager.updateAppWidget(widgetProvider, remoteViews);
        }
        stopSelf();
    }

    public final void enqueueWork(@NotNull Context context, @NotNull Intent work) {
        // JobIntentService expects the same job id for every enqueue of a given service class, and
        // this class uses 6.
        JobIntentService.enqueueWork(context, Widget4x4UpdateServiceLarge.class, 6, work);
    }

    /**
     * Returns false only if hiding rows 4 to 8 throws. Rows 1 to 3 are hidden outside the try, so
     * a failure there propagates to the caller.
     */
    public final Boolean hideItems(RemoteViews view) {
        Boolean result = true;
        view.setViewVisibility(R.id.widget_item1, View.GONE);
        view.setViewVisibility(R.id.widget_item2, View.GONE);
        view.setViewVisibility(R.id.widget_item3, View.GONE);

        try {
            view.setViewVisibility(R.id.widget_item4, View.GONE);
            view.setViewVisibility(R.id.widget_item5, View.GONE);
            view.setViewVisibility(R.id.widget_item6, View.GONE);
            view.setViewVisibility(R.id.widget_item7, View.GONE);
            view.setViewVisibility(R.id.widget_item8, View.GONE);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final void bindClickActions(Context ctx, RemoteViews remoteViews) {

        remoteViews.setViewVisibility(R.id.bnWidget_Call, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.bnWidget_Notify, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.bnWidget_SMS, View.VISIBLE);

        Intent intent = new Intent(ctx, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER");
        // All three editor intents share request code 0 and still yield separate PendingIntents,
        // because their actions differ and PendingIntent matching compares the intent's action.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bnWidget_Call, pendingIntent);


        intent = new Intent(ctx, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER");
        pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bnWidget_SMS, pendingIntent);


        intent = new Intent(ctx, ReminderEditor.class);
        intent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");
        pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bnWidget_Notify, pendingIntent);

        Intent i = new Intent("android.intent.action.MAIN", null);
        i.addCategory("android.intent.category.LAUNCHER");
        i.setComponent(new ComponentName(this.getPackageName(), "com.welrolix.LifeReminders.UI.Main"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a widget click
        // rather than from inside one of the app's activities.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pendingIntent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.widget_body, pendingIntent);

    }

    public final void fillReminders(Context ctx, RemoteViews remoteViews) {
        // The no-license row is hidden and the tool buttons are shown on every refresh, with no
        // condition checked in this method.
        remoteViews.setViewVisibility(R.id.widget_item_no_license, View.GONE);
        remoteViews.setViewVisibility(R.id.layoutWidgetTools, View.VISIBLE);

        String[] PROJECTION = {
                BaseColumns._ID,
                "label",
                "status",
                "sheduleTime"};
        Calendar cal = Calendar.getInstance();
        final long now = cal.getTimeInMillis();
        // Only rows whose status is not 4 are read, earliest scheduled time first, so the rows
        // shown are the earliest matching reminders, including past ones.
        Cursor cur = ctx.getContentResolver().query(EventUris.CONTENT_URI, PROJECTION, "status<>4", null, "sheduleTime ASC");
        // A null cursor leaves every row hidden, as set earlier by hideItems.
        if (cur != null) {
            // itemNum is the 1-based row position handed to fillReminderItem, and it advances once
            // per cursor row.
            int itemNum = 1;
            if (cur.moveToFirst()) {
                // Rows are ordered by scheduled time; at most nine are shown
                while (!cur.isAfterLast() && itemNum <= 9) {
                    long time = cur.getLong(cur.getColumnIndex("sheduleTime"));
                    Calendar itemCal = Calendar.getInstance();
                    itemCal.setTimeInMillis(time);
                    boolean isOverDue;
                    // A reminder due exactly now counts as overdue. For example, with now at 1000
                    // ms and time at 1000 ms, time <= now holds.
                    if (time <= now) {
                        isOverDue = true;
                    } else isOverDue = false;
                    Date date = new Date(time);

                    // One line holds the time, date and combined date-time, each produced by
                    // DateTimeUtils from the same instant.
                    String timeText = String.format("%1s %2s %3s", DateTimeUtils.getTimeFormat(ctx, false).format(date), DateTimeUtils.getDateFormat(ctx).format(date), DateTimeUtils.formatDateTime(ctx, time, false));
                    String label = cur.getString(cur.getColumnIndex("label"));
                    fillReminderItem(remoteViews, itemNum, label, timeText, isOverDue);
                    cur.moveToNext();

                    itemNum++;
                }
            }
            cur.close();

        }
    }

    public final void fillReminderItem(RemoteViews remoteViews, int position, String eventText, String eventTime, boolean isOverdue) {
        // Row views are resolved by name at run time, so position 3 maps to widget_item3,
        // widget_textview3 and widget_textDate3. The layout must define these names for every
        // position that is filled.
        int item = this.getResources().getIdentifier("widget_item" + String.valueOf(position), "id", this.getPackageName());
        remoteViews.setViewVisibility(item, View.VISIBLE);
        int textView = this.getResources().getIdentifier("widget_textview" + String.valueOf(position), "id", this.getPackageName());
        int dateView = this.getResources().getIdentifier("widget_textDate" + String.valueOf(position), "id", this.getPackageName());
        // Overdue reminders draw both label and time in red, and all others in black. Both
        // branches set text and colour on both views, so a row's look depends only on isOverdue.
        if (isOverdue) {
            CharSequence text = new SpannableString(eventText);
            ((SpannableString) text).setSpan(new StyleSpan(3), 0, 0, 0);
            remoteViews.setTextViewText(textView, (CharSequence) text);
            remoteViews.setTextColor(textView, Color.RED);
            CharSequence date = new SpannableString(eventTime);
            ((SpannableString) date).setSpan(new StyleSpan(0), 0, 0, 0);
            remoteViews.setTextViewText(dateView, (CharSequence) date);
            remoteViews.setTextColor(dateView, Color.RED);
        } else {
            CharSequence text = new SpannableString(eventText);
            ((SpannableString) text).setSpan(new StyleSpan(0), 0, 0, 0);
            remoteViews.setTextViewText(textView, (CharSequence) text);
            remoteViews.setTextColor(textView, Color.BLACK);
            CharSequence date = new SpannableString(eventTime);
            ((SpannableString) date).setSpan(new StyleSpan(0), 0, 0, 0);
            remoteViews.setTextViewText(dateView, (CharSequence) date);
            remoteViews.setTextColor(dateView, Color.BLACK);
        }
    }

    /**
     * Companion object for this class
     */
    public static final class Companion {

        /**
         * A new instance is created only to reach enqueueWork, which calls the static
         * JobIntentService.enqueueWork. The instance itself does no work.
         */
        public final void start(@NotNull Context context) {
            Intent intent = new Intent(context, Widget4x4UpdateServiceLarge.class);
            Widget4x4UpdateServiceLarge service = new Widget4x4UpdateServiceLarge();
            service.enqueueWork(context, intent);
        }

        public Companion() {
        }

    }
}
