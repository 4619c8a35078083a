/*
 * Receives broadcasts and passes each one straight to the shared ReminderScheduler, which rebuilds
 * all reminder schedules with the given context; the intent's contents are never read.
 */
package com.welrolix.LifeReminders.Receivers;

import com.welrolix.LifeReminders.Services.ReminderScheduler;
import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Every broadcast delivered here reschedules everything through ReminderScheduler.rescheduleAll.
     */
    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        // These guards throw at once if the platform passes a null context or intent.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        ReminderScheduler.Companion.getInstance().rescheduleAll(context);
    }
}
