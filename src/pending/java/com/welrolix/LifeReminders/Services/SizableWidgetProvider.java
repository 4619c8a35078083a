/*
 * Drives a resizable home-screen widget. The provider callbacks do no drawing themselves; both
 * hand off to WidgetSizableService.startUpdate. createRemoteViews reads the widget's stored colour
 * scheme and transparency and paints the background, toolbar, text and icons to match. It also
 * attaches ListViewWidgetService as the list adapter for that widget id and wires click targets
 * for settings, adding a reminder, opening the main screen and opening a tapped list row.
 * updateWidget pushes those views for one id, and updateAll repeats it for each id.
 */
package com.welrolix.LifeReminders.Services;

import LR.ColorHelper;
import LR.ConstructorMarker;
import LR.RuntimeChecks;
import LR.WidgetPreferences;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.UI.Main;
import com.welrolix.LifeReminders.UI.ReminderDetailsView;
import com.welrolix.LifeReminders.UI.ReminderEditor;
import com.welrolix.LifeReminders.UI.WidgetSizeableSettingsActivity;

import org.jetbrains.annotations.NotNull;

public final class SizableWidgetProvider extends AppWidgetProvider {
    @NotNull
    public static final Companion Companion = new Companion((ConstructorMarker) null);

    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, @NotNull Bundle newOptions) {
        RuntimeChecks.checkNotNullParameter(context, "context");
        RuntimeChecks.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        RuntimeChecks.checkNotNullParameter(newOptions, "newOptions");
        // Any resize or option change triggers a refresh through the service instead of redrawing
        // this one widget here.
        WidgetSizableService.companion.startUpdate(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        RuntimeChecks.checkNotNullParameter(context, "context");
        RuntimeChecks.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        RuntimeChecks.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // The ids passed in are not used; the service is asked to refresh on its own.
        WidgetSizableService.companion.startUpdate(context);
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        public final void updateAll(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
            RuntimeChecks.checkNotNullParameter(context, "context");
            RuntimeChecks.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            RuntimeChecks.checkNotNullParameter(appWidgetIds, "appWidgetIds");
            // An empty id array updates nothing.
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }

        public final void updateWidget(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            RuntimeChecks.checkNotNullParameter(context, "context");
            RuntimeChecks.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId));
        }

        public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
            Integer dark = WidgetPreferences.SIZABLE_COLOR_SCHEME_DARK;
            RuntimeChecks.checkNotNullExpressionValue(dark, "WidgetPreferences.SIZABLE_COLOR_SCHEME_DARK");
            // Settings are looked up per widget under the widget_sizable_ prefix and the widget
            // id, with the dark scheme as the default when nothing is stored.
            Integer colorScheme = WidgetPreferences.getSetting(context, "widget_sizable_", Integer.valueOf(appWidgetId), "color_scheme", dark);
            RuntimeChecks.checkNotNull(colorScheme);
            int schemeValue = colorScheme.intValue();
            Integer transparencyDefault = WidgetPreferences.SIZABLE_TRANSPARENCY_DEFAULT;
            RuntimeChecks.checkNotNullExpressionValue(transparencyDefault, "WidgetPreferences\n      …ABLE_TRANSPARENCY_DEFAULT");
            Integer transparency = WidgetPreferences.getSetting(context, "widget_sizable_", Integer.valueOf(appWidgetId), "transparency", transparencyDefault);
            RuntimeChecks.checkNotNull(transparency);
            // Transparency is a percentage turned into an alpha byte: 25 gives round(255 - 0.25 *
            // 255) = round(191.25) = 191, 0 gives fully opaque 255, and 100 gives 0.
            int alpha = Math.round(255.0f - (((float) transparency.intValue()) / 100.0f) * 255.0f);
            boolean isDark = true;
            int toolbarColor = -1;
            // Only a stored value equal to the dark constant selects the dark look; any other
            // value, or a null constant, falls back to the light colours used below.
            int backgroundColor = (dark == null || schemeValue != dark.intValue()) ? -1 : -16777216;
            if (dark == null || schemeValue != dark.intValue()) {
                isDark = false;
            }
            if (isDark) {
                // The toolbar keeps -1 in the light scheme and gets a grey in the dark one; both
                // colours are then given the same alpha.
                toolbarColor = Color.parseColor("#424242");
            }
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_sizable);
            updateViews.setInt(R.id.parentView, "setBackgroundColor", ColorHelper.withAlpha(backgroundColor, alpha));
            updateViews.setInt(R.id.toolbarView, "setBackgroundColor", ColorHelper.withAlpha(toolbarColor, alpha));
            updateViews.setTextColor(R.id.txtAppName, (dark == null || schemeValue != dark.intValue()) ? -16777216 : -1);
            updateViews.setImageViewResource(R.id.widgetSettings, (dark == null || schemeValue != dark.intValue()) ? R.drawable.ic_settings_black_24dp : R.drawable.ic_settings_white_24dp);
            updateViews.setImageViewResource(R.id.bnAdd, (dark == null || schemeValue != dark.intValue()) ? R.drawable.ic_add_black_24dp : R.drawable.ic_add_white_24dp);
            Intent adapter = new Intent(context, ListViewWidgetService.class);
            ListViewWidgetService.Companion companion = ListViewWidgetService.Companion;
            adapter.putExtra(companion.getAppWidgetIdExtra(), appWidgetId);
            // Extras are ignored when intents are compared, so the intent is written into its own
            // data URI; that makes the adapter intent for each widget id distinct and keeps
            // widgets from sharing one list factory.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            updateViews.setRemoteAdapter(R.id.wListView, adapter);
            Intent settings = new Intent(context, WidgetSizeableSettingsActivity.class);
            settings.putExtra("appWidgetId", appWidgetId);
            adapter.setFlags(335577088);
            // The settings intent uses the widget id as request code, the other two use 0. They
            // target different activities, so their PendingIntents stay distinct.
            updateViews.setOnClickPendingIntent(R.id.widgetSettings, PendingIntent.getActivity(context, appWidgetId, settings, 0));
            Intent intent = new Intent(context, ReminderEditor.class);
            intent.setAction("com.welrolix.reminder.ACTION_CREATE_SIMPLE_REMINDER");
            updateViews.setOnClickPendingIntent(R.id.bnAdd, PendingIntent.getActivity(context, 0, intent, 0));
            Intent intent2 = new Intent(context, Main.class);
            updateViews.setOnClickPendingIntent(R.id.parentView, PendingIntent.getActivity(context, 0, intent2, 0));
            Intent intent3 = new Intent(context, ReminderDetailsView.class);
            intent3.putExtra("CALLER_IS_WIDGET", true);
            // The template is the base intent that each list row's fill-in intent is merged into
            // when tapped, and it marks the launch with CALLER_IS_WIDGET set to true.
            updateViews.setPendingIntentTemplate(R.id.wListView, PendingIntent.getActivity(context, 0, intent3, 134217728));
            return updateViews;
        }

        public Companion() {
        }
    }
}
