/*
 * Sends queued reminder emails from a started service and updates each reminder according to the
 * result. Each start command turns the intent's data URI and mail extras into a MailInfo, pushes
 * it on the shared static pendingMails stack, and then starts a new thread that drains the stack
 * through runPendingIfIdle and sendPendingMails. The static isSending flag marks a drain in
 * progress. A successful send sets the reminder's status to 4, queues its next occurrence and
 * notifies the user. A failure reschedules the reminder until five retries are used, then marks it
 * failed and notifies.
 */
package com.welrolix.LifeReminders.Services;

import LR.Analytics;
import LR.CrashReporter;
import LR.DefaultConstructorMarker;
import LR.Intrinsics;
import LR.MailInfo;
import LR.MailResult;
import LR.MailSender;
import LR.Reminder;
import LR.ReminderDatabase;
import LR.ReminderUtils;
import LR.Settings;
import LR.StringCompanionObject;
import LR.StringsKt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrolix.LifeReminders.R;

import java.util.Arrays;
import java.util.Stack;

public final class SendMailService extends Service {
    public static final Companion companion = new Companion(null);
    /**
     * Set true for the whole drain loop in sendPendingMails and false after it; runPendingIfIdle
     * reads it.
     */
    public static boolean isSending;
    /**
     * Shared by every start of the service and created lazily in onStartCommand. As a Stack it is
     * drained last in, first out, so the newest mail goes first.
     */
    public static Stack pendingMails;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    // Sends the queued mails unless another thread is already sending them.
    public static final synchronized void runPendingIfIdle(SendMailService service) {
        if (!isSending) {
            service.sendPendingMails();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pendingMails == null)
            pendingMails = new Stack();

        enqueueMail(intent);
        startSending();

        // START_NOT_STICKY asks Android not to recreate the service after its process is killed
        // unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "arg0");
        return null;
    }

    public final void enqueueMail(Intent intent) {
        if (intent == null)
            return;

        // The data URI is what MailInfo is built from, and the reminder is later looked up through
        // getReminderUri; without it the intent is ignored.
        if (intent.getData() == null)
            return;

        MailInfo mailInfo = new MailInfo(intent.getData());

        mailInfo.setTo(intent.getStringExtra("mail_info_to"));
        mailInfo.setSubject(intent.getStringExtra("mail_info_subject"));
        mailInfo.setMessage(intent.getStringExtra("mail_info_message"));

        pendingMails.push(mailInfo);
    }

    public final void sendPendingMails() {
        Context saveContext = this;
        // Spaces are stripped from the configured sender name, so "My Reminders" is sent as
        // "MyReminders".
        String sender = StringsKt.replace$default(Settings.getSenderName(saveContext), " ", "", false, 4, null);
        isSending = true;
        while (!pendingMails.empty()) {
            MailInfo mailInfo = (MailInfo) pendingMails.pop();
            MailSender mailSender = new MailSender();
            mailSender.setRecipients(new String[]{mailInfo.getTo()});
            mailSender.setSender(sender);
            mailSender.setSubject(mailInfo.getSubject());
            mailSender.setBody(mailInfo.getMessage());
            // The event is logged once per attempt, before sending, so failed sends are counted as
            // well.
            Analytics.logEvent$default(this, "cat_send_message", "send_mail", "send_mail", false, 16, null);
            try {
                MailResult mailResult = mailSender.send(saveContext);
                Boolean status = mailResult.isSuccessful();
                // An exception thrown here or by send lands in the catch below, which records the
                // failure against the same mail.
                Intrinsics.checkNotNull(status);
                if (status) {
                    onMailSent(mailInfo);
                } else {
                    String error = mailResult.getError();
                    onMailFailed(mailInfo, error != null ? error : "");
                }
            } catch (Exception e) {
                CrashReporter.companion.logException(saveContext, e);
                onMailFailed(mailInfo, e.toString());
            }
        }
        isSending = false;
    }

    /**
     * An empty stack returns without starting a thread. Otherwise a new thread runs the drain, so
     * sending does not happen on the thread that called onStartCommand.
     */
    public final void startSending() {
        if (pendingMails.empty())
            return;
        final SendMailService _service = this;
        new Thread(() -> {
            runPendingIfIdle(_service);
        }).start();
    }

    public final void onMailSent(MailInfo mailInfo) {
        Reminder caller = ReminderStore.companion.getReminder(this, mailInfo.getReminderUri());
        if (caller == null)
            return;
        String message;
        // Status 4 with a cleared error marks the mail as done. A next occurrence that already has
        // status 4 is not inserted.
        caller.setStatus(4);
        caller.setLastError("");
        Reminder nextReminder = caller.createNextOccurrence(false);
        if (nextReminder != null && nextReminder.getStatus() != 4)
            ReminderStore.insert(this, nextReminder);

        StringCompanionObject charSequence = StringCompanionObject.INSTANCE;
        String v_Fmt = this.getText(R.string.email_sent).toString();
        Object v_Temp = caller.getDetails();
        Object[] formatArgs = new Object[1];
        formatArgs[0] = v_Temp;
        message = String.format(v_Fmt, Arrays.copyOf(formatArgs, 1));
        Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
        // Repeat flag 8192 deletes the reminder once its mail is sent; otherwise the updated
        // reminder is saved. In both cases the alarm is updated before the notification is shown.
        if (ReminderUtils.hasFlag(caller.getRepeatFlags(false), 8192))
            ReminderStore.delete(this, caller.getUid());
        else
            ReminderStore.save(this, caller);
        ReminderAlarms.companion.getScheduler().updateAlarm(this, caller);
        Context saveContext = this;
        ReminderUtils.companion.showNotification(saveContext, caller, message, message);
    }

    public final void onMailFailed(MailInfo mailInfo, String errorDetails) {
        Reminder caller = ReminderStore.companion.getReminder(this, mailInfo.getReminderUri());
        if (caller == null)
            return;
        String reminderName = caller.getName();
        // Counts 0 through 4 reschedule and increment, so a reminder whose count starts at 0 gets
        // five retries. The next failure, at count 5, takes the else branch.
        if (caller.getRetryCount() < 5) {
            caller.reschedule(12, 5, 0);
            ReminderAlarms.companion.getScheduler().updateAlarm(this, caller);
            caller.setLastError(errorDetails);
            caller.incrementRetryCount();
            ReminderStore.save(this, caller);
        } else {
            StringCompanionObject charSequence = StringCompanionObject.INSTANCE;
            String v_Msg = this.getText(R.string.email_error_nomore_tries).toString();
            String[] formatArgs = new String[1];
            formatArgs[0] = reminderName;
            String v_Temp = String.format(v_Msg, Arrays.copyOf(formatArgs, 1));
            Intrinsics.checkNotNullExpressionValue(v_Temp, "format(format, *args)");
            // markFailed followed by save persists the final state, and the notification names the
            // reminder through the email_error_nomore_tries text.
            caller.markFailed();
            ReminderStore.save(this, caller);
            Context saveContext = this;
            ReminderUtils.companion.showNotification(saveContext, caller, v_Temp, v_Temp);
        }
    }
}
