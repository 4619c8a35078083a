/*
 * Holds what one notification shows and how it alerts, then builds the platform notification.
 * create fills an instance from a stored reminder found through the alarm intent's URI. prepare
 * fills one that belongs to no single reminder from its public title. applyCategoryFlags turns
 * flag bits into the alert booleans that getChannelId, ensureChannel and buildNotification read,
 * so it must run before them or every alert stays off. scheduleRepeat sets the alarm for the next
 * repeated alert.
 */
package LR;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.core.app.NotificationCompat;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.Receivers.NotificationDismissedReceiver;
import com.welrolix.LifeReminders.Receivers.OnRepeatingAlarmReceiver;
import com.welrolix.LifeReminders.Receivers.ReminderActionReceiver;
import com.welrolix.LifeReminders.UI.ReminderDetailsView;

/**
 * What one reminder notification shows and how it alerts: built from a reminder and its category
 * flags, then turned into a platform notification.
 */
public class NotificationData {
    public boolean isCallLog;
    /**
     * prepare also uses this as the notification id.
     */
    public int reminderType;
    public String title = "";
    public int priority;
    public int sound;
    public String icon = "";
    /**
     * When set, a tap starts an intent with this action instead of opening the details screen.
     */
    public String action;
    public long time;

    /**
     * Reminder id. Above 0 it enables the Done action, the repeat alarm and the dismiss handling,
     * and -6 marks the summary.
     */
    private int id;
    private String categoryUid = "";
    private boolean customNotification;
    private String label = "";
    private String media = "";
    private boolean channelsEnabled;
    private int actionType;
    private String comment = "";
    /**
     * One line per due item; more than one switches to an inbox list, and none on a summary means
     * cancel only.
     */
    private Spannable[] lines = new Spannable[0];
    private long scheduleTime;
    /**
     * Request code of the tap PendingIntent.
     */
    private int notificationId;
    private Uri uri;
    /**
     * Blocks the popup and speech only; sound and vibration follow the silent argument of
     * buildNotification.
     */
    private boolean forceSilence;
    /** Null: as the ongoing-notification setting says. */
    private Boolean ongoing;
    /**
     * False on a first showing, which restarts the repeat count at 0.
     */
    private boolean repeatingAlarm;
    /**
     * The intent that fired this showing; its REPEAT_COUNT extra holds the repeats made so far.
     */
    private Intent sourceIntent;

    /**
     * Set only by applyCategoryFlags and all false until it runs.
     */
    private boolean vibrate;
    private boolean playSound;
    private boolean led;
    private boolean popup;
    private boolean insistent;
    private boolean speak;

    public void setId(int id) { this.id = id; }
    public void setCategoryUid(String categoryUid) { this.categoryUid = categoryUid; }
    public void setCustomNotification(boolean customNotification) { this.customNotification = customNotification; }
    public void setLabel(String label) { this.label = label; }
    public void setMedia(String media) { this.media = media; }
    public void setChannelsEnabled(boolean channelsEnabled) { this.channelsEnabled = channelsEnabled; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public void setComment(String comment) { this.comment = comment; }
    public void setLines(Spannable[] lines) { this.lines = lines; }
    public void setScheduleTime(long scheduleTime) { this.scheduleTime = scheduleTime; }
    public void setReminderType(int reminderType) { this.reminderType = reminderType; }
    /**
     * The cast keeps the low 32 bits, so a larger id wraps.
     */
    public void setNotificationId(long notificationId) { this.notificationId = (int) notificationId; }
    public int getNotificationId() { return notificationId; }
    public void setUri(Uri uri) { this.uri = uri; }
    public Uri getUri() { return uri; }
    public void setForceSilence(boolean forceSilence) { this.forceSilence = forceSilence; }
    public void setOngoing(boolean ongoing) { this.ongoing = ongoing; }
    public void setRepeatingAlarm(boolean repeatingAlarm) { this.repeatingAlarm = repeatingAlarm; }
    public void setSourceIntent(Intent sourceIntent) { this.sourceIntent = sourceIntent; }

    /** The notification of a stored open reminder, as its alarm shows it; null when there is none. */
    public static NotificationData create(Context context, int reminderId, boolean forceSilence, Intent alarmIntent) {
        // Looked up by the alarm intent's data URI; the id check below rejects a reminder whose id
        // differs from reminderId.
        Reminder r = ReminderDatabase.instance.getReminderByUri(context, alarmIntent.getData());
        // A missing, mismatched or closed reminder gives null, so no notification data is made.
        if (r == null || r.getId() != reminderId || r.isStatusClosed()) return null;
        NotificationData data = new NotificationData();
        data.setId(r.getId());
        data.setCategoryUid(r.getCategoryUid());
        data.setCustomNotification(r.isCustomNotification());
        data.setLabel(r.getLabel());
        data.setMedia(r.getMedia());
        data.setChannelsEnabled(NotificationChannels.Companion.isEnabled(context));
        data.setActionType(r.getActionType());
        data.setComment(r.getComment());
        // A single line, so buildNotification shows the comment as text and no inbox list.
        data.setLines(new Spannable[]{new SpannableString(r.getLabel())});
        data.setScheduleTime(r.getSheduleTime());
        // The reminder id as request code keeps each reminder's tap PendingIntent apart.
        data.setNotificationId(r.getId());
        data.setUri(alarmIntent.getData());
        data.setForceSilence(forceSilence);
        data.setSourceIntent(alarmIntent);
        data.applyCategoryFlags(context, r.getCategoryFlagsOrDefault(false));
        return data;
    }

    /**
     * With repeating alerts on, a reminder's notification comes again after the set interval
     * (OnRepeatingAlarmReceiver), as many times as the settings say.
     */
    public void scheduleRepeat(Context context) {
        // Nothing repeats without a stored reminder, a URI to carry, or repeating turned on in the
        // settings.
        if (id <= 0 || uri == null || !Preferences.isRepeatingEnabled(context)) return;
        int count = sourceIntent == null ? 0 : sourceIntent.getIntExtra("REPEAT_COUNT", 0);
        // Only showings fired by the repeat alarm carry their count forward.
        if (!repeatingAlarm) count = 0;
        // Example: with a repeating number of 3, counts 0, 1 and 2 schedule repeats 1, 2 and 3,
        // and count 3 stops.
        if (count >= Preferences.getRepeatingNumber(context)) return;
        // The next showing reads the URI and count + 1 back through its sourceIntent.
        Intent repeat = new Intent(context, OnRepeatingAlarmReceiver.class)
                .setAction("com.welrolix.reminder.REPEATING_ALARM").setData(uri).putExtra("REPEAT_COUNT", count + 1);
        // The interval is in minutes, so 5 gives now + 300000 ms. The same request code, action
        // and data with FLAG_UPDATE_CURRENT replace a pending repeat of this reminder instead of
        // adding a second one.
        AlarmHelper.setAlarm(context, System.currentTimeMillis() + Preferences.getRepeatingInterval(context) * 60000L,
                PendingIntent.getBroadcast(context, id, repeat, DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * The default bit wins: when it is set the user's setting applies, and otherwise the plain bit
     * decides. Example: with FLAG_SETTINGS_SOUND_DEDAULT set, the sound setting applies even when
     * FLAG_SETTINGS_SOUND is clear.
     */
    private static boolean setting(int flags, int flag, int defaultFlag, boolean defaultValue) {
        return Logger.hasFlag(flags, defaultFlag) ? defaultValue : Logger.hasFlag(flags, flag);
    }

    /** Takes the alerts from the reminder's or category's flags; a flag's default bit defers to the settings. */
    public void applyCategoryFlags(Context context, int flags) {
        vibrate = setting(flags, Reminder.FLAG_SETTINGS_VIBRATE, Reminder.FLAG_SETTINGS_VIBRATE_DEDAULT, Preferences.isVibrateNotification(context));
        playSound = setting(flags, Reminder.FLAG_SETTINGS_SOUND, Reminder.FLAG_SETTINGS_SOUND_DEDAULT, Preferences.isNotificationSoundEnabled(context));
        led = setting(flags, Reminder.FLAG_SETTINGS_LED, Reminder.FLAG_SETTINGS_LED_DEDAULT, Preferences.isNotificationLedEnabled(context));
        popup = setting(flags, Reminder.FLAG_SETTINGS_SHOW_POPUP, Reminder.FLAG_SETTINGS_SHOW_POPUP_DEFAULT, Preferences.isNotificationPopupEnabled(context));
        insistent = setting(flags, Reminder.FLAG_SETTINGS_INSISTENT, Reminder.FLAG_SETTINGS_INSISTENT_DEFAULT, Preferences.isNotificationInsistent(context));
        speak = setting(flags, Reminder.FLAG_SETTINGS_READ, Reminder.FLAG_SETTINGS_READ_DEDAULT, Preferences.isText2SpeechRead(context));
    }

    /** Readies a notification that is not one reminder's (the call-log offer): count lines of its title. */
    public void prepare(Context context, int count) {
        // The title becomes the label, so the heading and the spoken text use it.
        label = title;
        notificationId = reminderType;
        // A count of 0 leaves no lines, which makes isCancelOnly true when id is -6.
        lines = new Spannable[count];
        for (int i = 0; i < count; i++) lines[i] = new SpannableString(title);
        // Every default bit is set, so each alert follows the user's settings.
        applyCategoryFlags(context, Reminder.FLAG_SETTINGS_VIBRATE_DEDAULT | Reminder.FLAG_SETTINGS_SOUND_DEDAULT
                | Reminder.FLAG_SETTINGS_LED_DEDAULT | Reminder.FLAG_SETTINGS_SHOW_POPUP_DEFAULT
                | Reminder.FLAG_SETTINGS_INSISTENT_DEFAULT | Reminder.FLAG_SETTINGS_READ_DEDAULT);
    }

    public boolean isPopupEnabled() { return popup; }

    /** A silenced reminder opens no popup. */
    public boolean isPopupAllowed() { return !forceSilence; }

    public Boolean getRepetitive() { return insistent; }

    public boolean isSummary() { return id == -6; }

    /** A summary with nothing due is only taken away. */
    public boolean isCancelOnly() { return isSummary() && lines.length == 0; }

    /**
     * Speech needs both speaking turned on and a reminder that isn't silenced.
     */
    public Boolean isAlarm() { return speak && !forceSilence; }

    public String getSpokenText() {
        StringBuilder text = new StringBuilder();
        // Each line ends in ". ": lines A and B give "A. B. ".
        for (Spannable line : lines) text.append(line).append(". ");
        return text.toString();
    }

    /**
     * A comment of only spaces is left out; otherwise label and comment are joined with ". ".
     */
    public String getAlarmSpeech() { return comment.trim().isEmpty() ? label : label + ". " + comment; }

    /** One channel per category, and one for the summary and other notifications. */
    public String getChannelId() {
        // A null category uid is passed as an empty string, and channelFor also receives the
        // sound, vibration and LED choices.
        return NotifyHelper.channelFor(categoryUid == null ? "" : categoryUid, playSound, vibrate, led);
    }

    /** Makes the channel for these alerts when it is missing; its id. */
    public String ensureChannel(Context context) {
        NotifyHelper.ensureChannel(context, getChannelId(), playSound, vibrate, led);
        return getChannelId();
    }

    public Notification buildNotification(Context context, String channelId, boolean silent) {
        // A silent post gets the channel with sound and vibration off. From Android 8 the channel,
        // not the builder defaults, decides how a notification alerts.
        NotifyHelper.ensureChannel(context, channelId, playSound && !silent, vibrate && !silent, led);
        // Notifications made by prepare, or with an empty label, use the title as heading.
        String heading = label.isEmpty() ? title : label;
        // More than one line shows the count with the reminders_due text instead of the comment;
        // with silent, an update to a shown notification doesn't alert again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(heading)
                .setContentText(lines.length > 1 ? lines.length + " " + context.getString(R.string.reminders_due) : comment)
                .setWhen(scheduleTime)
                .setPriority(priority)
                .setAutoCancel(true)
                .setOnlyAlertOnce(silent);
        if (lines.length > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (Spannable line : lines) style.addLine(line);
            builder.setStyle(style);
        }
        // Defaults are set only for a non-silent post, and they act on devices without
        // notification channels.
        if (!silent) {
            int defaults = 0;
            if (playSound) defaults |= Notification.DEFAULT_SOUND;
            if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
            if (led) defaults |= Notification.DEFAULT_LIGHTS;
            builder.setDefaults(defaults);
        }
        // The intent is limited to this package, so the action resolves only within this app.
        Intent open = action != null ? new Intent(action) : new Intent(context, ReminderDetailsView.class);
        open.setPackage(context.getPackageName());
        if (uri != null) open.setData(uri);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, open,
                DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        // Only a stored reminder with a URI gets the Done action.
        if (id > 0 && uri != null) {
            // "Done" closes the reminder (or moves it on) through ReminderActionReceiver.
            Intent done = new Intent("com.welrolix.LifeReminders.REMINDER_ACTION", uri, context, ReminderActionReceiver.class);
            // The reminder id is the request code; this broadcast doesn't clash with the tap
            // intent, which is an activity PendingIntent.
            builder.addAction(0, context.getString(R.string.btnDone), PendingIntent.getBroadcast(context, id, done,
                    DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
        // An explicit setOngoing choice overrides the setting, and null falls back to it.
        if (id > 0 && (ongoing != null ? ongoing : Preferences.INSTANCE.isOngoingNotificationEnabled(context))) {
            // Dismissing it posts it again, until the reminder is done.
            Intent dismissed = new Intent(context, NotificationDismissedReceiver.class)
                    .putExtra("com.welrolix.LifeReminders.EXTRA_NOTIFICATION_ID", id);
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, id, dismissed,
                    DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
        Notification notification = builder.build();
        // FLAG_INSISTENT repeats the sound until the user responds; it is left off for silent
        // posts.
        if (insistent && !silent) notification.flags |= Notification.FLAG_INSISTENT;
        return notification;
    }
}
