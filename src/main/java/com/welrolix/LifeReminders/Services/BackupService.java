/*
 * Runs a database backup as queued background work, but only when the stored change date is later
 * than the stored backup date. Companion.startBackup enqueues an empty intent under job id
 * 1122332. onHandleWork compares the two preference timestamps, calls BackupHelper.autoBackup, and
 * then records the time read before the backup as the new backup date.
 */
package com.welrolix.LifeReminders.Services;

import LR.BackupHelper;
import LR.ErrorReporter;
import LR.Logger;
import LR.Preferences;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.Calendar;
import java.util.Collections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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
            Intent intent = new Intent();
            enqueue(context, intent);
        }
    }

    public static final Companion companion = new Companion(null);

    @Override
    public void onHandleWork(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context v_Cntxt = this.getApplicationContext();
        Logger.log("BackupService", "starting to backup");
        if (v_Cntxt == null) {
            this.stopForeground(true);
            return;
        }

        long v_LastBackupTime = Preferences.INSTANCE.getDbBackupDate(v_Cntxt);
        long v_NextBackupTime = Preferences.INSTANCE.getDbDateChanged(v_Cntxt);
        long v_CurrentTime = Calendar.getInstance().getTimeInMillis();
        // For example, a backup date of 1000 and a change date of 900 skip the run, while a change
        // date of 1500 triggers a backup.
        if (v_LastBackupTime >= v_NextBackupTime) {
            this.stopForeground(true);
            return;
        }

        try {
            new BackupHelper(this).autoBackup();

            // The date is written only after autoBackup returns, so a thrown exception keeps the
            // old date and the next run tries again.
            Preferences.INSTANCE.setDbBackupDate(v_Cntxt, v_CurrentTime);
            stopForeground(true);
        } catch (Exception e) {
            ErrorReporter.report(v_Cntxt, e, Collections.singletonList("AUTO_BACKUP_EXCEPTION"));
        }
    }
}
