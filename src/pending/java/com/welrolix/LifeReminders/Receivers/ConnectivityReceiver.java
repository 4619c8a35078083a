package com.welrolix.LifeReminders.Receivers;

import LR.AppUtils;
import LR.RuntimeChecks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Every broadcast delivered here reschedules everything through AppUtils.rescheduleAll.
     */
    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        RuntimeChecks.checkNotNullParameter(context, "context");
        RuntimeChecks.checkNotNullParameter(intent, "intent");
        AppUtils.rescheduleAll(context);
    }
}
