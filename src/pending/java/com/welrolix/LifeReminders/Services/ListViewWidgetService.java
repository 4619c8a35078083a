package com.welrolix.LifeReminders.Services;

import LR.ConstructorMarker;
import LR.ReminderDatabase;
import LR.Reminder;
import LR.ReminderRemoteViewsFactory;
import LR.RuntimeChecks;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListViewWidgetService extends RemoteViewsService {
    @NotNull
    public static final Companion Companion = new Companion((ConstructorMarker) null);
    /**
     * The key must match what SizableWidgetProvider writes, which it reads back through Companion.
     */
    @NotNull
    public static String appWidgetIdExtra = "appWidgetId";

    public static final String getAppWidgetIdExtra() {
        return appWidgetIdExtra;
    }

    @Override
    @Nullable
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(@NotNull Intent intent) {
        RuntimeChecks.checkNotNullParameter(intent, "intent");
        try {
            // -1 when the intent carries no widget id.
            int appWidgetId = intent.getIntExtra(appWidgetIdExtra, -1);
            List<Reminder> reminders = ReminderRepository.getReminders(this);
            Context applicationContext = getApplicationContext();
            RuntimeChecks.checkNotNullExpressionValue(applicationContext, "this.applicationContext");
            return new ReminderRemoteViewsFactory(applicationContext, reminders, appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        @NotNull
        public final String getAppWidgetIdExtra() {
            return ListViewWidgetService.getAppWidgetIdExtra();
        }

        public Companion() {
        }
    }
}
