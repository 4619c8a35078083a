/*
 * Builds an ongoing, minimum-priority notification that shows the next reminder's label. Tapping
 * the body opens Main, and the add button opens ReminderEditor to insert a new reminder. The
 * custom RemoteViews layout and the add icon are both chosen by the dark-text preference. On
 * Android O and later, the notification gets its channel ID from CategorySyncer. The result is a
 * group summary with a fixed, very small timestamp that alerts only once across updates.
 */
package LR

import android.app.Notification
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.Main
import com.welrolix.LifeReminders.UI.ReminderEditor

class QuickLaunchNotification {
    fun buildNotification(context: Context): Notification {
        val mBuilder = NotificationCompat.Builder(context.applicationContext)

        val mainIntent = Intent(context, Main::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending intent
        // each time the notification is rebuilt.
        val pendingIntentMain = PendingIntent.getActivity(
            context,
            0,
            mainIntent,
            DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
        )

        val layoutId =
            if (Preferences.isNotificationDarkText(context)) R.layout.notification_quicklaunch else R.layout.notification_quicklaunch_light
        val contentView = RemoteViews(context.packageName, layoutId)

        // Add button icon matching the chosen layout
        if (Preferences.isNotificationDarkText(context)) {
            contentView.setImageViewResource(
                R.id.idAddReminder,
                2131231005
            )
        } else {
            contentView.setImageViewResource(
                R.id.idAddReminder,
                2131231004
            )
        }
        contentView.setImageViewResource(R.id.notification_image, 2131231095)
        contentView.setTextViewText(
            R.id.notification_title,
            context.getString(R.string.notification_what_next)
        )

        // An empty next-reminder label is replaced with a fallback string, so the text line is
        // never blank.
        var label = ReminderDatabase.instance.nextReminderLabel
        if (label == "") {
            label = context.getString(R.string.notification_woaw_nothing)
        }

        contentView.setTextViewText(R.id.notification_text, label)

        val intent = Intent().setAction("com.welrolix.LifeReminders.Utils.BTN_ADD")

        val intent01 = Intent(context.applicationContext, ReminderEditor::class.java)
        // The URI with ID 0 appended, together with ACTION_INSERT, opens the editor for a new
        // reminder rather than an existing one.
        val uri = ContentUris.withAppendedId(EventUris.CONTENT_URI, 0)
        intent01.setAction(Intent.ACTION_INSERT)
        intent01.setData(uri)
        intent01.putExtra("REMINDER_TYPE", 1)
        intent01.putExtra("REMINDER_CATEGORY", 1)
        // NEW_TASK combined with CLEAR_TASK starts the editor in a fresh task and clears any
        // activities already in it.
        intent01.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code -5 differs from the Main intent's code 0, so FLAG_CANCEL_CURRENT on one
        // does not cancel the other.
        val pendingIntentAdd01 = PendingIntent.getActivity(
            context.applicationContext,
            -5,
            intent01,
            DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
        )
        contentView.setOnClickPendingIntent(R.id.idAddReminder, pendingIntentAdd01)
        mBuilder.setContentIntent(pendingIntentMain)

        mBuilder.setContent(contentView)

        mBuilder.setContentTitle(context.getString(R.string.notification_what_next))
        mBuilder.setContentText(label)
        mBuilder.setSmallIcon(R.drawable.main10)
        mBuilder.setPriority(Notification.PRIORITY_MIN)
        // Long.MIN_VALUE + 1 is close to the smallest possible timestamp.
        mBuilder.setWhen(Long.MIN_VALUE + 1)
        mBuilder.setOngoing(true)
        mBuilder.setOnlyAlertOnce(true)
        mBuilder.setAutoCancel(false)
        mBuilder.setGroup("-2308")

        if (DeviceCapabilities.isSdkAtLeast(Build.VERSION_CODES.O)) {


            // On O and later the builder needs a channel ID for the notification to be posted, so
            // the ID returned by ensureNotificationChannel is applied here.
            val mChannelID = CategorySyncer.ensureNotificationChannel(
                context, "", false, false, false, false, false,
                false, false, false, false
            )

            mBuilder.setChannelId(mChannelID)
        }

        if (DeviceCapabilities.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mBuilder.setColor(Color.WHITE);
        }

        mBuilder.setGroupSummary(true)
        var notification = mBuilder.build()
        // The same timestamp is written directly onto the built notification as well, so its when
        // field holds Long.MIN_VALUE + 1 whatever the builder did with it.
        notification.`when` = Long.MIN_VALUE + 1

        return notification
    }

    companion object
}
