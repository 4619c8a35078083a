package com.welrolix.LifeReminders.Services;

import LR.AlarmScheduler;
import LR.ConstructorMarker;
import LR.RuntimeChecks;
import LR.WorkIntentService;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InnitAlarmsIntentService extends WorkIntentService {
    @NotNull
    public static final String actionInnitAlarms = "com.welrolix.LifeReminders.Services.action.INNIT_ALARMS";
    @NotNull
    public static final String extraForceSilenceExisting = "com.welrolix.LifeReminders.Services.extra.PARAM_FORCE_SILENCE_FOR_EXISTING_REMINDERS";
    @NotNull
    public static final String extraIsBoot = "com.welrolix.LifeReminders.Services.extra.PARAM_IS_BOOT";
    @NotNull
    public static final String extraOnlyFutureReminders = "com.welrolix.LifeReminders.Services.extra.PARAM_ONLY_FUTURE_REMINDERS";
    @NotNull
    public static final Companion Companion = new Companion(null);
    public final int jobId = 2;

    @NotNull
    public static final String getActionInnitAlarms() {
        return actionInnitAlarms;
    }

    @NotNull
    public static final String getExtraForceSilenceExisting() {
        return extraForceSilenceExisting;
    }

    @NotNull
    public static final String getExtraIsBoot() {
        return extraIsBoot;
    }

    @NotNull
    public static final String getExtraOnlyFutureReminders() {
        return extraOnlyFutureReminders;
    }

    @Override
    public void onHandleIntent(@NotNull Intent intent) {
        RuntimeChecks.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // Intents with any other action are ignored.
        if (RuntimeChecks.areEqual(actionInnitAlarms, action)) {
            // A flag that is missing reads as false, so an intent with only the action runs
            // initAlarms with all three flags false.
            AlarmScheduler.INSTANCE.getScheduler().initAlarms(this, intent.getBooleanExtra(extraIsBoot, false), intent.getBooleanExtra(extraOnlyFutureReminders, false), intent.getBooleanExtra(extraForceSilenceExisting, false));
        }
    }

    /**
     * Queues work under this class's job id, which is 2.
     */
    public final void enqueueWork(@NotNull Context context, @NotNull Intent intent) {
        RuntimeChecks.checkNotNullParameter(context, "context");
        RuntimeChecks.checkNotNullParameter(intent, "work");
        WorkIntentService.enqueueWork(context, InnitAlarmsIntentService.class, this.jobId, intent);
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }

        /**
         * The three flags map in order to boot, only-future-reminders and force-silence. They are
         * stored under the extra keys read in onHandleIntent.
         */
        public final void start(@NotNull Context context, @Nullable Boolean bool, @Nullable Boolean bool2, @Nullable Boolean bool3) {
            RuntimeChecks.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, InnitAlarmsIntentService.class);
            intent.setAction(InnitAlarmsIntentService.getActionInnitAlarms());
            intent.putExtra(InnitAlarmsIntentService.getExtraIsBoot(), bool);
            intent.putExtra(InnitAlarmsIntentService.getExtraOnlyFutureReminders(), bool2);
            intent.putExtra(InnitAlarmsIntentService.getExtraForceSilenceExisting(), bool3);
            // The instance is created only so its enqueueWork can supply the job id.
            InnitAlarmsIntentService service = new InnitAlarmsIntentService();
            service.enqueueWork(context, intent);
        }
    }
}
