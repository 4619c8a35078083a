/*
 * Runs reminder scheduling as background work. Companion.start packs three optional flags into an
 * intent with a fixed action and queues it through JobIntentService under one job id. onHandleWork
 * later reads the flags back and passes them to ReminderScheduler.scheduleAll. The action string
 * is the only thing that routes work here, so intents with any other action are dropped without
 * effect. The extra keys are public constants, so the writer and the reader use the same names.
 */
package com.welrolix.LifeReminders.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InnitAlarmsIntentService extends JobIntentService {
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
    /**
     * Job id handed to JobIntentService for this class; every enqueue goes through enqueueWork, so
     * all work for this service shares id 2.
     */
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
    public void onHandleWork(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // Only work carrying the alarm action is handled; any other action falls through, and the
        // job finishes having done nothing.
        if (Intrinsics.areEqual(actionInnitAlarms, action)) {
            // Each flag reads as false when its extra is missing.
            ReminderScheduler.Companion.getInstance().scheduleAll(this, intent.getBooleanExtra(extraIsBoot, false), intent.getBooleanExtra(extraOnlyFutureReminders, false), intent.getBooleanExtra(extraForceSilenceExisting, false));
        }
    }

    public final void enqueueWork(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "work");
        JobIntentService.enqueueWork(context, InnitAlarmsIntentService.class, this.jobId, intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }

        public final void start(@NotNull Context context, @Nullable Boolean bool, @Nullable Boolean bool2, @Nullable Boolean bool3) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, InnitAlarmsIntentService.class);
            intent.setAction(InnitAlarmsIntentService.getActionInnitAlarms());
            intent.putExtra(InnitAlarmsIntentService.getExtraIsBoot(), bool);
            intent.putExtra(InnitAlarmsIntentService.getExtraOnlyFutureReminders(), bool2);
            intent.putExtra(InnitAlarmsIntentService.getExtraForceSilenceExisting(), bool3);
            // enqueueWork is an instance method because it reads jobId, so a fresh instance is
            // built only to reach it.
            InnitAlarmsIntentService service = new InnitAlarmsIntentService();
            service.enqueueWork(context, intent);
        }
    }
}
