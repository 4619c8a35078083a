/*
 * Refreshes all instances of the resizable reminder widget as background work. Companion.start
 * enqueues an intent carrying updateAction, and onHandleWork then runs updateWidgets.
 * updateWidgets hands the current widget ids to WidgetSizableProvider's updateAll, then tells the
 * host that the collection data behind wListView and parentView has changed.
 */
package com.welrolix.LifeReminders.Services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.welrolix.LifeReminders.R;

import org.jetbrains.annotations.NotNull;

public final class WidgetSizableService extends JobIntentService {

    /**
     * Job id passed to JobIntentService, which expects it to stay the same for every enqueue of
     * this class.
     */
    public final int jobId = 3;

    @NotNull
    public static final String updateAction = "com.welrolix.lifereminders.widgetsizableservice.update_app_widget_list";

    @NotNull
    public static final Companion companion = new Companion();

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        this.updateWidgets();
    }

    public final void enqueueWork(@NotNull Context context, @NotNull Intent work) {
        JobIntentService.enqueueWork(context, WidgetSizableService.class, this.jobId, work);
    }

    public final void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetSizableProvider.class));
        WidgetSizableProvider.Companion providerCompanion = WidgetSizableProvider.Companion;
        providerCompanion.updateAll(this, appWidgetManager, appWidgetIds);
        // notifyAppWidgetViewDataChanged makes the host ask for fresh collection data for the
        // given view. Both view ids are notified for the same widget ids, after updateAll has run.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.wListView);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.parentView);
    }

    /**
     * Companion object for this class
     */
    public static final class Companion {
        @NotNull
        public final String getUpdateAction() {
            return WidgetSizableService.updateAction;
        }

        public final void start(@NotNull Context context) {
            Intent intent = new Intent(context, WidgetSizableService.class);
            intent.setAction(this.getUpdateAction());
            // A throwaway instance is made only so its jobId can be read and enqueueWork called.
            WidgetSizableService service = new WidgetSizableService();
            service.enqueueWork(context, intent);
        }

        public Companion() {
        }
    }
}
