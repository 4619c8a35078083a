/*
 * Runs reminder sync as queued background work. Companion.startSync first reschedules everything,
 * then enqueues an intent carrying the sync flag and two options; onHandleIntent reads them and
 * calls doSync only when the flag is set. doSync uses the static syncing field to drop a call that
 * arrives while another sync runs in this process. It repeats SyncTask runs until one reports
 * done, nothing is left to send, or the retry limit is reached.
 */
package com.welrolix.LifeReminders.Services;

import LR.AppUtils;
import LR.ConstructorMarker;
import LR.ErrorReporter;
import LR.NetworkUtils;
import LR.ReminderConstants;
import LR.ReminderDatabase;
import LR.RuntimeChecks;
import LR.SettingsHelper;
import LR.SyncTask;
import LR.UidFixer;
import LR.WorkIntentService;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public final class SyncIntentService extends WorkIntentService {
    public static boolean syncing = false;
    @NotNull
    public static final Companion Companion = new Companion((ConstructorMarker) null);

    @Override
    public void onHandleIntent(@NotNull Intent intent) {
        RuntimeChecks.checkNotNullParameter(intent, "intent");
        boolean doSync = intent.getBooleanExtra("com.welrolix.LifeReminders.Services.action.DO_SYNC", false);
        boolean forceSync = intent.getBooleanExtra("GCM_FORCE_SYNC", false);
        boolean ignoreDeleted = intent.getBooleanExtra("IGNORE_DELETED_SYNC", false);
        if (doSync) {
            doSync(forceSync, ignoreDeleted);
        }
    }

    public final void doSync(boolean forceSync, boolean ignoreDeleted) {
        boolean ignoreDeletedSync = ignoreDeleted;
        try {
            // A sync already running ends this call at once without touching the flag, since the
            // other run still owns it.
            if (syncing) {
                return;
            }
            syncing = true;
            Context context = AppUtils.getAppContext();
            // Offline means no sync; the flag is cleared here because this return skips the reset
            // at the end.
            if (!NetworkUtils.isOnline(context)) {
                syncing = false;
                return;
            }
            // A last sync time of 0 is treated as a first sync, which turns the ignore-deleted
            // mode on.
            if (!ignoreDeletedSync && ReminderRepository.getLastSyncTime() == 0) {
                ignoreDeletedSync = true;
            }
            SyncTask syncTask = new SyncTask();
            int maxAttempts = SettingsHelper.getMaxRetries(context);
            ReminderConstants.syncInProgress = ignoreDeletedSync;
            int tries = 0;
            // Non-short-circuit: both checks always run
            boolean needsSync = ReminderRepository.hasPendingChanges() | ReminderConstants.hasUnsyncedChanges();
            boolean force = forceSync;
            // force only covers the first pass: with force true, no pending changes and
            // maxAttempts 3, one run happens; if it is not done, force drops and the loop ends
            // because needsSync is false. A maxAttempts of 0 or less means no run at all.
            while ((needsSync || force) && tries < maxAttempts) {
                SyncTask.Result result = syncTask.run(context);
                Boolean mustFixeMissingUids = ReminderConstants.mustFixeMissingUids;
                RuntimeChecks.checkNotNullExpressionValue(mustFixeMissingUids, "ReminderConstants.mustFixeMissingUids");
                // UidFixer runs after every pass while the flag is set, whether or not that pass
                // finished the sync.
                if (mustFixeMissingUids.booleanValue()) {
                    UidFixer.fixMissingUids(context);
                }
                if (result.done) {
                    break;
                }
                tries += 1;
                force = false;
                needsSync = ReminderRepository.hasPendingChanges() | ReminderConstants.hasUnsyncedChanges();
            }
            ReminderConstants.syncInProgress = false;
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        // Cleared after the catch so that a failed sync still lets the next one start.
        syncing = false;
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }

        public final void startSync(@NotNull Context context, boolean forceSync, boolean ignoreDeleted) {
            RuntimeChecks.checkNotNullParameter(context, "context");
            AppUtils.rescheduleAll(context);
            Intent intent = new Intent(context, SyncIntentService.class);
            intent.putExtra("com.welrolix.LifeReminders.Services.action.DO_SYNC", true);
            intent.putExtra("GCM_FORCE_SYNC", forceSync);
            intent.putExtra("IGNORE_DELETED_SYNC", ignoreDeleted);
            enqueueWork(context, intent);
        }

        public final void enqueueWork(@NotNull Context context, @NotNull Intent intent) {
            RuntimeChecks.checkNotNullParameter(context, "context");
            RuntimeChecks.checkNotNullParameter(intent, "work");
            // All sync work shares job id 1122331.
            WorkIntentService.enqueueWork(context, SyncIntentService.class, 1122331, intent);
        }
    }
}
