/*
 * Robolectric tests for the home-screen widgets, the sizable widget's settings screen and the
 * DashClock extension, all fed from reminders inserted into ReminderDatabase. A custom
 * AppWidgetManager shadow forwards updates addressed to a provider to each widget of that
 * provider. This lets rows, counters, colours and backgrounds be read back from the views it
 * holds. The widgets fill in asynchronously, so each check is retried through eventually. Before
 * the sizable widget is updated again, the test waits until the WidgetSizableWorker unique work
 * has finished.
 */
package com.welrolix.LifeReminders.Services

import LR.Reminder
import LR.ReminderDatabase
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import org.robolectric.Robolectric
import org.junit.Assert.assertTrue
import com.welrolix.LifeReminders.UI.WidgetSizeableSettingsActivity
import android.widget.SeekBar
import android.widget.RadioButton
import android.widget.FrameLayout
import android.graphics.drawable.ColorDrawable
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderEditor
import com.google.android.apps.dashclock.api.DashClockExtension
import com.google.android.apps.dashclock.api.ExtensionData
import com.google.android.apps.dashclock.api.internal.IExtension
import com.google.android.apps.dashclock.api.internal.IExtensionHost
import org.junit.Assert.assertEquals
import org.junit.Before
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/** Robolectric's widget host, which also takes updates addressed to a provider as the platform does. */
@Implements(AppWidgetManager::class)
class ProviderUpdatingAppWidgetManager : ShadowAppWidgetManager() {
    /**
     * The update goes to every widget id created for the provider. A provider with no widgets gets
     * an empty id array.
     */
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}

/** The home-screen widgets show what their workers read from the database. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProviderUpdatingAppWidgetManager::class])
class WidgetsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val hour = 3600000L

    @Before
    fun freshWorkManager() = useFreshWorkManager(context)


    /**
     * No repeat unit is set, so these reminders are one-off.
     */
    private fun reminder(label: String, at: Long) {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(at)
        ReminderDatabase.insertReminder(context, reminder)
    }

    private fun add(provider: Class<out AppWidgetProvider>, layout: Int): Int = widgets.createWidget(provider, layout)

    /** The labels shown in the visible rows of a list widget. */
    private fun rows(widgetId: Int, count: Int): List<String> {
        val view = widgets.getViewFor(widgetId)
        return (1..count).map { view.findViewById<TextView>(context.resources.getIdentifier("widget_textview$it", "id", context.packageName)) }
            .filter { (it.parent as View).visibility == View.VISIBLE }.map { it.text.toString() }
    }

    @Test
    fun listWidgetsShowTheUpcomingRemindersOverdueInRedAndTheirButtonsOpenTheEditor() {
        // One reminder is an hour overdue and nine are due hourly after now, so by time the
        // overdue one comes first.
        reminder("Late one", System.currentTimeMillis() - hour)
        for (i in 1..9) reminder("Task $i", System.currentTimeMillis() + i * hour)
        val expected = listOf("Late one") + (1..9).map { "Task $it" }
        val ids = mutableListOf<Int>()
        // The 2x2, 3x3 and 4x4 widgets are expected to show the first 4, 7 and 9 reminders by
        // time.
        for ((provider, layout, count) in listOf(Triple(Widget2x2Provider::class.java, R.layout.widget2x2, 4),
                Triple(Widget3x3Provider::class.java, R.layout.widget3x3, 7), Triple(Widget4x4Provider::class.java, R.layout.widget4x4, 9))) {
            val id = add(provider, layout)
            ids.add(id)
            eventually { assertEquals(expected.take(count), rows(id, count)) }
            // The first row holds the overdue reminder, so it is drawn in red.
            assertEquals(Color.RED, widgets.getViewFor(id).findViewById<TextView>(R.id.widget_textview1).currentTextColor)
        }
        // The SMS button of the 2x2 widget must start the editor with the create-SMS action.
        widgets.getViewFor(ids[0]).findViewById<View>(R.id.bnWidget_SMS).performClick()
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(ReminderEditor::class.java.name, started.component!!.className)
        assertEquals("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER", started.action)
    }

    @Test
    fun theSmallWidgetCountsTheDueReminders() {
        reminder("Late one", System.currentTimeMillis() - hour)
        reminder("Late two", System.currentTimeMillis() - 2 * hour)
        reminder("Later", System.currentTimeMillis() + hour)
        val id = add(Widget1x1Provider::class.java, R.layout.widget1x1)
        // Only the two overdue reminders are counted; the one due in an hour is not.
        eventually { assertEquals("2", widgets.getViewFor(id).findViewById<TextView>(R.id.txtCounter).text.toString()) }
    }

    @Test
    fun theSizableWidgetListsPendingRemindersAndTakesItsSettings() {
        reminder("Dentist", System.currentTimeMillis() + hour)
        val id = add(WidgetSizableProvider::class.java, R.layout.widget_sizable)
        val service = Robolectric.setupService(WidgetListViewService::class.java)
        // The factory is bound to the widget through the widget id extra, and onDataSetChanged
        // loads its rows before they are counted.
        val factory = service.onGetViewFactory(Intent().putExtra(WidgetListViewService.getWidgetIdExtra(), id))!!
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        // The row's RemoteViews are inflated into a throwaway FrameLayout so the label can be
        // read.
        val row = factory.getViewAt(0).apply(context, FrameLayout(context))
        assertEquals("Dentist", row.findViewById<TextView>(R.id.txtName).text.toString())

        // A refresh still under way keeps the next one out (KEEP): the first one ends first.
        eventually { assertTrue(androidx.work.WorkManager.getInstance(context).getWorkInfosForUniqueWork("WidgetSizableWorker").get().all { it.state.isFinished }) }
        // The settings screen is opened for this widget's id, the light theme and a transparency
        // of 20 are chosen, and the settings are saved.
        val settings = Robolectric.buildActivity(WidgetSizeableSettingsActivity::class.java,
            Intent().putExtra("LR_PARAM_WIDGET_ID", id)).setup().get()
        settings.findViewById<RadioButton>(R.id.rbLight).performClick()
        settings.findViewById<SeekBar>(R.id.transparencySeekBar).progress = 20
        shadowOf(settings).clickMenuItem(R.id.menu_save)
        eventually {
            val background = widgets.getViewFor(id).findViewById<View>(R.id.parentView).background as ColorDrawable
            // Only the low 24 bits, the RGB part, are compared, because the alpha is checked
            // apart. The expected 204 equals 255 * (100 - 20) / 100 for the transparency set
            // above.
            assertEquals(Color.WHITE and 0xFFFFFF, background.color and 0xFFFFFF)
            assertEquals(204, Color.alpha(background.color))
        }

        // A second widget's settings button opens the settings for that widget
        val second = add(WidgetSizableProvider::class.java, R.layout.widget_sizable)
        // The earlier refresh must finish first. Otherwise, with KEEP, the second widget's update
        // would be kept out.
        eventually { assertTrue(androidx.work.WorkManager.getInstance(context).getWorkInfosForUniqueWork("WidgetSizableWorker").get().all { it.state.isFinished }) }
        widgets.getViewFor(second).findViewById<View>(R.id.widgetSettings).performClick()
        assertEquals(second, shadowOf(context as Application).nextStartedActivity.getIntExtra("LR_PARAM_WIDGET_ID", -1))
    }

    @Test
    fun theSizableSettingsCloseAtOnceWithoutAWidgetId() {
        // The intent has no LR_PARAM_WIDGET_ID, so the screen is expected to finish during create.
        val settings = Robolectric.buildActivity(WidgetSizeableSettingsActivity::class.java, Intent()).create().get()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun theDashClockExtensionPublishesTheDueReminders() {
        reminder("Late one", System.currentTimeMillis() - hour)
        reminder("Later", System.currentTimeMillis() + hour)
        val published = mutableListOf<ExtensionData>()
        // The host stub only records each published update, and its other callbacks do nothing.
        val host = object : IExtensionHost.Stub() {
            override fun publishUpdate(data: ExtensionData) { published.add(data) }
            override fun addWatchContentUris(uris: Array<String>) {}
            override fun setUpdateWhenScreenOn(updateWhenScreenOn: Boolean) {}
            override fun removeAllWatchContentUris() {}
        }
        // The service's binder is wrapped as the extension interface, and a manual update is
        // requested through it.
        val extension = IExtension.Stub.asInterface(Robolectric.setupService(DashExtensionLR::class.java).onBind(Intent()))
        extension.onInitialize(host, false)
        extension.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL)
        eventually { assertEquals(1, published.size) }
        // The status counts only the overdue reminder. The expanded body lists its label followed
        // by a newline, and the later reminder is left out.
        assertEquals("1", published[0].status())
        assertEquals("Late one\n", published[0].expandedBody())
    }
}
