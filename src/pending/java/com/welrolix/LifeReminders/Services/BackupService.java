package com.welrolix.LifeReminders.Services;

import LR.BackupCreator;
import LR.CrashReporter;
import LR.DefaultConstructorMarker;
import LR.Intrinsics;
import LR.JobIntentService;
import LR.ReminderUtils;
import LR.Settings;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Runs an automatic backup at most once per scheduled slot, recording when it last succeeded.
 */
public final class BackupService extends JobIntentService {

    public static final String backupIntentAction = "BACKUP_INTENT";

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final void enqueue(Context context, Intent intent) {
            JobIntentService.enqueueWork(context, BackupService.class, 1122332, intent);
        }

        public final void startBackup(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The work needs no extras, so an empty intent is enough to queue it.
            Intent intent = new Intent();
            enqueue(context, intent);
        }
    }

    public static final Companion companion = new Companion(null);

    @Override
    public void onHandleWork(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context v_Cntxt = this.getApplicationContext();
        ReminderUtils.log("BackupService", "starting to backup");
        if (v_Cntxt == null) {
            this.stopForeground(true);
            return;
        }

        long v_LastBackupTime = Settings.getLastBackupTime(v_Cntxt);
        long v_NextBackupTime = Settings.getNextBackupTime(v_Cntxt);
        // The time is taken before the backup starts, so the recorded last-backup time is the
        // start of the run, not its end.
        long v_CurrentTime = Calendar.getInstance().getTimeInMillis();
        // A last backup time at or after the next scheduled time means this slot is already
        // covered, so no backup is made.
        if (v_LastBackupTime >= v_NextBackupTime) {
            this.stopForeground(true);
            return;
        }

        try {
            new BackupCreator(this).createBackup();

            Settings.setLastBackupTime(v_Cntxt, v_CurrentTime);
            stopForeground(true);
        } catch (Exception e) {
            CrashReporter.companion.logExceptionWithTag(v_Cntxt, e, "AUTO_BACKUP_EXCEPTION");
        }
    }
}
