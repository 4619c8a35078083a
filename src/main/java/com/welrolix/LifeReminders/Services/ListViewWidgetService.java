/*
 * Supplies the list adapter for a home-screen widget. Each request reads the widget id from the
 * intent, loads the pending reminders from ReminderDatabase, and wraps both in a
 * WidgetListViewFactory bound to the application context.
 */
package com.welrolix.LifeReminders.Services;

import LR.ReminderDatabase;
import LR.Reminder;
import LR.WidgetListViewFactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListViewWidgetService extends RemoteViewsService {
    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    @NotNull
    public static String appWidgetIdExtra = "appWidgetId";

    public static final String getAppWidgetIdExtra() {
        return appWidgetIdExtra;
    }

    @Override
    @Nullable
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            // Intents without the extra get -1, which the factory receives unchanged as the widget
            // id.
            int appWidgetId = intent.getIntExtra(appWidgetIdExtra, -1);
            // The reminders are read once, when the factory is created.
            List<Reminder> reminders = ReminderDatabase.instance.getPendingReminders(this);
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "this.applicationContext");
            return new WidgetListViewFactory(applicationContext, reminders, appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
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
