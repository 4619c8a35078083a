package com.welrolix.LifeReminders.Services;

import LR.EventUris;
import LR.DateTimeUtils;
import LR.DonateChecker;
import LR.ExperimentFlags;
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.DonateDialog;
import com.welrolix.LifeReminders.UI.ReminderEditor;

import java.sql.Date;
import java.util.Calendar;

/**
 * Provider for 3x3 home-screen widgets. These follow the same scheme as the 2x2 widget but show up
 * to seven upcoming reminders in rows widget_item1 to widget_item7.
 */
public class Widget3x3 extends AppWidgetProvider
{
    public static String configureAction="ConfigureWidget";
    public static String actionReceiverAction="ActionReceiverWidget";

    /**
     * Lets code with no Context at hand refresh all 3x3 widgets through the application singleton.
     */
    public static void startUpdateService()
    {
        Context context = LifeReminderApp.Companion.getInstance();
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * appWidgetIds is ignored; UpdateService queries the full set of instances itself.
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
         * One pass per start command: look up instances, build once if any exist, push the same
         * views to all, then stopSelf.
         */
        @Override
        public void onStart(Intent intent, int startId)
        {
            ComponentName thisWidget = new ComponentName(this, Widget3x3.class);

            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            int[] widgetIds = manager.getAppWidgetIds(thisWidget);
            if ((widgetIds != null) && (widgetIds.length > 0))
            {
                // Updating by ComponentName sends the single built RemoteViews to every 3x3
                // instance.
                manager.updateAppWidget(thisWidget, buildViews(this));
            }
            stopSelf();
        }


        /**
         * Buttons are set up before the license branch because showNoLicenseView hides them
         * afterwards. Rows are hidden before the branch, so the locked path shows no rows and the
         * unlocked path shows only the filled ones.
         */
        public RemoteViews buildViews(Context context)
        {
           RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3x3);

            setButtonIntents(context,views);

            Boolean ok=hideReminderItems(views);

            // The list appears when the donate unlock is active or the "free_widget" flag is on,
            // with false as the flag's fallback.
            if (DonateChecker.isDonateUnlocked(this) || ExperimentFlags.isEnabled("free_widget", false))
            {
                fillReminderList(context, views, ok);
            }
            else
            {
                showNoLicenseView(context,views);
            }

            return views;
        }

        /**
         * Replaces the list with the no-license panel: the call, notify and SMS buttons are
         * hidden, and bnWidget_GetIt opens DonateDialog.
         */
        private void showNoLicenseView(Context context, RemoteViews views)
        {
            views.setViewVisibility(R.id.widget_item_no_license,View.VISIBLE);

            views.setViewVisibility(R.id.bnWidget_Call,View.GONE);
            views.setViewVisibility(R.id.bnWidget_Notify,View.GONE);
            views.setViewVisibility(R.id.bnWidget_SMS,View.GONE);

            Intent clickIntent = new Intent(context, DonateDialog.class);
            PendingIntent clickPI = PendingIntent
                    .getActivity(context, 0,
                            clickIntent,
                            PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.bnWidget_GetIt, clickPI);
        }

        /**
         * Reads reminders whose status is not 4 from the provider, sorted by sheduleTime
         * ascending, and fills up to mMaxReminders rows starting at row 1. With no cursor or no
         * rows, every row keeps the hidden state set earlier.
         */
        private void fillReminderList(Context context,RemoteViews views,Boolean ok)
        {
            Integer mNumReminders=1;
            // Seven matches the seven widget_item rows that hideReminderItems hides.
            Integer mMaxReminders=7;

            views.setViewVisibility(R.id.widget_item_no_license,View.GONE);

            // Setup Reminder Items
            final String dbColumns[] = new String[]
                    {
                            "_id",
                            "label",
                            "status",
                            "sheduleTime"
                    };

            final String sortOrder = "sheduleTime ASC";
            final String whereClause = "status<>4";


            Calendar calNow = Calendar.getInstance();
            // Sampled once so all rows in this pass are judged against one instant.
            Long nowInMs = calNow.getTimeInMillis();

            Cursor cur = context.getContentResolver().query(EventUris.CONTENT_URI,
                    dbColumns,
                    whereClause,
                    null,
                    sortOrder);


            if (cur != null)
            {
                // Loop through each reminder.
                if (cur.moveToFirst()) {
                    do {
                        // With the counter starting at 1 and a limit of 7, the eighth pass breaks,
                        // e.g. ten matching reminders fill rows 1 to 7 and the last three are
                        // skipped.
                        if (cur.isAfterLast() || mNumReminders > mMaxReminders) break; // Got all we need.

                        // Get Schedule Time.
                        int columnIndex = cur.getColumnIndex("sheduleTime");
                        Long schedule_Time = cur.getLong(columnIndex);

                        // Times at or before now count as triggered and later get red text; later
                        // times stay white.
                        Boolean isTriggered = (schedule_Time <= nowInMs);

                        // Get the Schedule Date and Time
                        Calendar schedule_Cal = Calendar.getInstance();
                        schedule_Cal.setTimeInMillis(schedule_Time);

                        Date schedule_date;
                        schedule_date = new Date(schedule_Time);

                        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);

                        String strDateTime;
                        // Produces weekday, date and time separated by spaces. The numbers in %1s,
                        // %2s and %3s are minimum widths, so they pad only values shorter than 1,
                        // 2 or 3 characters.
                        strDateTime = String.format("%1s %2s %3s", DateTimeUtils.INSTANCE.getWeekdayFormat().format(schedule_date), DateTimeUtils.getDateFormat(context).format(schedule_date), DateTimeUtils.getTimeFormat(context, false).format(schedule_date));

                        // Fill reminder.

                        // Get reminder Label
                        final int labelIndex = cur.getColumnIndex("label");
                        // The label comes from the same cursor row as the schedule time read
                        // above.
                        String mReminderLabel = cur.getString(labelIndex);

                        fillReminderItem(context, views, mNumReminders, mReminderLabel, strDateTime, isTriggered, ok);
                        // Moving the cursor before incrementing the counter keeps the row number
                        // and the next cursor row in step.
                        cur.moveToNext();

                        mNumReminders++;
                    }
                    while (true);
                }
                cur.close();
            }
        }

        /**
         * Row views are looked up by name from the item number, e.g. 5 gives widget_item5,
         * widget_textview5 and widget_textDate5. Both text views get red text for triggered
         * reminders and white text otherwise.
         */
        private void fillReminderItem(Context context, RemoteViews views,Integer itemNumber,String mReminderLabel,String strDate,Boolean isTriggered,Boolean ok)
        {
            // The row container is made visible, undoing the GONE set in hideReminderItems.
            views.setViewVisibility(getResources().getIdentifier("widget_item"+itemNumber.toString(), "id", getPackageName()),View.VISIBLE);

            Integer txtNameID=getResources().getIdentifier("widget_textview"+itemNumber.toString(), "id", getPackageName());
            Integer txtDateID=getResources().getIdentifier("widget_textDate"+itemNumber.toString(), "id", getPackageName());

            if (isTriggered==true)
            {
                SpannableString sText;
                sText = new SpannableString(mReminderLabel);

                sText.setSpan(new android.text.style.StyleSpan(Typeface.BOLD_ITALIC), 0, 0, 0);
                views.setTextViewText(txtNameID, sText);
                views.setTextColor(txtNameID, Color.RED);

                sText = new SpannableString(strDate);

                sText.setSpan(new android.text.style.StyleSpan(Typeface.NORMAL), 0, 0, 0);
                views.setTextViewText(txtDateID, sText);
                views.setTextColor(txtDateID,Color.RED);
            }
            else
            {
                SpannableString sText;

                sText = new SpannableString(mReminderLabel);

                sText.setSpan(new android.text.style.StyleSpan(Typeface.NORMAL), 0, 0, 0);
                views.setTextViewText(txtNameID, sText);
                views.setTextColor(txtNameID, Color.WHITE);

                sText = new SpannableString(strDate);

                sText.setSpan(new android.text.style.StyleSpan(Typeface.NORMAL), 0, 0, 0);
                views.setTextViewText(txtDateID, sText);
                views.setTextColor(txtDateID, Color.WHITE);

            }

        }

        /**
         * All seven rows start hidden so that a list shorter than seven leaves the unused rows
         * hidden.
         */
        private Boolean hideReminderItems(RemoteViews views)
        {
            Boolean ok=true;

            // Hide all Reminders
            views.setViewVisibility(R.id.widget_item1, View.GONE);
            views.setViewVisibility(R.id.widget_item2, View.GONE);
            views.setViewVisibility(R.id.widget_item3, View.GONE);

            try
            {
                // Rows 4 to 7 are hidden inside a try block. The outcome is returned as ok.
                views.setViewVisibility(R.id.widget_item4, View.GONE);
                views.setViewVisibility(R.id.widget_item5, View.GONE);
                views.setViewVisibility(R.id.widget_item6, View.GONE);
                views.setViewVisibility(R.id.widget_item7, View.GONE);
            }
            catch(Exception e)
            {
                ok = false;
            }
            return ok;
        }

        /**
         * Makes the three shortcut buttons visible and gives each a ReminderEditor intent whose
         * action selects the reminder kind: call, SMS or simple.
         */
        private void setButtonIntents(Context context,RemoteViews views)
        {
            views.setViewVisibility(R.id.bnWidget_Call,View.VISIBLE);
            views.setViewVisibility(R.id.bnWidget_Notify,View.VISIBLE);
            views.setViewVisibility(R.id.bnWidget_SMS,View.VISIBLE);

            // buttons
                // Call
                Intent clickIntent = new Intent(context, ReminderEditor.class);
                clickIntent.setAction("com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER");
                // Request code 0 is shared by every PendingIntent here; the differing actions are
                // what keep them apart.
                PendingIntent clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.bnWidget_Call, clickPI);

                // SMS
                clickIntent = new Intent(context, ReminderEditor.class);
                clickIntent.setAction("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER");
                clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.bnWidget_SMS, clickPI);

                // Notif
                clickIntent = new Intent(context, ReminderEditor.class);
                clickIntent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");
                clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.bnWidget_Notify, clickPI);

            // Overall Intent (body)
                // Start Main Activity.

                clickIntent = new Intent(Intent.ACTION_MAIN, null);
                clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // The widget body launches Main by class-name string using the launcher action and
                // category.
                ComponentName cname = new ComponentName(getPackageName(), "com.welrolix.LifeReminders.UI.Main");
                clickIntent.setComponent(cname);
                // NEW_TASK is needed since the start does not come from one of this app's
                // activities.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                clickPI = PendingIntent
                        .getActivity(context, 0,
                                clickIntent,
                                PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_body, clickPI);
        }

        /**
         * Returns null, so clients cannot bind; the service works only through startService.
         */
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }
}
