/*
 * Tests Main's category-grouped reminder list and the screens reached from it: details, the sort
 * preference, the list-look settings and the category editor. It runs on a fixed 360x640dp xhdpi
 * screen with native graphics, so views get real sizes and can be drawn to a bitmap. Data goes in
 * directly through ReminderDatabase. Main is then started and its adapter awaited, and rows are
 * located by the reminder id kept in each row's view holder. Actions go through click listeners,
 * the fragment's action-mode callback, popup menus and dialogs, and results are checked by reading
 * reminders back from the database. Loaders and database work run off the main thread, so checks
 * are wrapped in eventually or preceded by settle.
 */
package com.welrolix.LifeReminders.UI

import LR.CategoryEntry
import LR.Reminder
import LR.ReminderDatabase
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welrolix.LifeReminders.R
import LR.ConfirmSnackbar
import LR.EventUris
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.welrolix.LifeReminders.settle
import com.welrolix.LifeReminders.eventually
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import LR.AdManager
import android.app.Activity
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import android.Manifest
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import LR.CategoryUris
import android.util.TypedValue
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import com.thebluealliance.spectrum.SpectrumPalette
import java.io.FileOutputStream
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.welrolix.LifeReminders.UI.Preferences.PreferenceMisc

/**
 * The start: Main with the grouped list, and the list's actions. Also the README's start command
 * (-Dtest=MainTest#startShowsRemindersGroupedByCategory), which prints the screen's texts and
 * writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One hour in milliseconds, used to place reminders relative to now.
     */
    private val hour = 3600000L



    /**
     * Walks the tree depth first in child order, collecting text from visible TextViews with
     * non-empty text. Buttons and EditTexts count, since they are TextViews. The same list is
     * passed down the recursion and collects every match.
     */
    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /**
     * status defaults to open. The returned Reminder is the row as read back, so it carries the
     * database id used by row and reload.
     */
    private fun addReminder(label: String, categoryId: Int, categoryUid: String, time: Long, status: Int = Reminder.EVENT_STATUS_OPEN): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = status
        reminder.setSheduleTimeValue(time)
        reminder.categoryId = categoryId
        reminder.categoryUid = categoryUid
        val uri = ReminderDatabase.insertReminder(context, reminder)
        return ReminderDatabase.instance.getReminderByUri(context, uri)!!
    }

    /** Two categories, "Work" with one reminder later today, "General" with one that is late. */
    private fun sampleData(): Pair<Reminder, Reminder> {
        val work = CategoryEntry()
        work.label = "Work"
        ReminderDatabase.insertCategory(context, work)
        // The category is read back by its uid to get the id the database assigned, which the
        // reminder needs next to the uid.
        val stored = ReminderDatabase.instance.getCategoryByUid(context, work.uid)!!
        val report = addReminder("Report", stored.id, stored.uid, System.currentTimeMillis() + 5 * hour)
        // Goes to category id 1 with this uid. startShowsRemindersGroupedByCategory expects it
        // listed as "General". Being an hour in the past, it is also expected under "Late".
        val milk = addReminder("Buy milk", 1, "2f0c9685a3004748b8fd59ea9690760b", System.currentTimeMillis() - hour)
        return Pair(report, milk)
    }

    private fun startMain(): Main {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // setup runs the lifecycle through resume. Settling then lets the list's loaders start
        // before the group count is polled.
        settle()
        val list = main.findViewById<ExpandableListView>(R.id.list)
        eventually { assertTrue(list.expandableListAdapter.groupCount > 0) }
        return main
    }

    /**
     * single() fails if Main holds no ReminderListFragment or more than one.
     */
    private fun fragment(main: Main) = main.supportFragmentManager.fragments.filterIsInstance<ReminderListFragment>().single()

    /** The row of the reminder in the list, found through the row's holder. */
    private fun row(main: Main, reminderId: Int): View {
        val list = main.findViewById<ExpandableListView>(R.id.list)
        // Throwing AssertionError, not returning null, makes eventually retry while rows are still
        // being bound. Only child views that currently exist are searched.
        return eventually {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                (it.tag as? ReminderListFragment.ReminderListAdapter.ReminderViewHolder)?.reminderId == reminderId
            } ?: throw AssertionError("no row for reminder $reminderId")
        }
    }

    private fun groups(main: Main): Map<String, List<String>> {
        val adapter = main.findViewById<ExpandableListView>(R.id.list).expandableListAdapter
        // Keys are each group view's first visible text, so two groups with the same label would
        // collapse into one entry. Child labels are read from the cursor's "label" column, not
        // from views.
        return (0 until adapter.groupCount).associate { g ->
            val group = adapter.getGroup(g) as android.database.Cursor
            // Builds a new group view with no parent or convert view just to read its label.
            val label = texts(adapter.getGroupView(g, true, null, null))[0]
            label to (0 until adapter.getChildrenCount(g)).map { c ->
                val child = adapter.getChild(g, c) as android.database.Cursor
                child.getString(child.getColumnIndexOrThrow("label"))
            }
        }
    }

    /** Long-clicks the first reminder's row to start the selection, then clicks the others' rows. */
    private fun select(main: Main, vararg reminders: Reminder) {
        val list = main.findViewById<ExpandableListView>(R.id.list)
        val first = row(main, reminders[0].id)
        // The long-click listener is called directly to start selection mode, since there is no
        // touch input.
        list.onItemLongClickListener.onItemLongClick(list, first, list.getPositionForView(first), 0)
        for (reminder in reminders.drop(1)) {
            val view = row(main, reminder.id)
            val position = list.getPositionForView(view)
            // With selection mode active, these item clicks add the rows to the selection.
            list.performItemClick(view, position, list.getItemIdAtPosition(position))
        }
    }

    /**
     * Looks the reminder up by its id under EventUris.CONTENT_URI. The result is null once the row
     * is deleted, which the delete and clear-history checks rely on.
     */
    private fun reload(reminder: Reminder) =
        ReminderDatabase.instance.getReminderByUri(context, ContentUris.withAppendedId(EventUris.CONTENT_URI, reminder.id.toLong()))

    @Test
    fun startShowsRemindersGroupedByCategory() {
        sampleData()
        val main = startMain()
        val shown = texts(main.window.decorView)
        println("Screen texts: $shown")
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Writes the screenshot relative to the working directory. FileOutputStream throws if the
        // target folder does not exist.
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The late reminder is expected twice, under "Late" and under its own "General" group,
        // while "Report" appears only under "Work".
        eventually { assertEquals(mapOf("Late" to listOf("Buy milk"), "General" to listOf("Buy milk"), "Work" to listOf("Report")), groups(main)) }
        // The groups open by themselves, as the auto-expand setting (on by default) says
        eventually { assertTrue(texts(main.window.decorView).containsAll(listOf("Buy milk", "Report"))) }
    }

    @Test
    fun theSortSettingOrdersTheList() {
        val (report, _) = sampleData()
        addReminder("Agenda", report.categoryId, report.categoryUid, System.currentTimeMillis() + 9 * hour)
        // "Agenda" is nine hours ahead and "Report" five, so the default order here is by time.
        assertEquals(listOf("Report", "Agenda"), groups(startMain())["Work"])
        val misc = Robolectric.buildActivity(PreferenceMisc::class.java).setup().get()
        val sort = (misc.supportFragmentManager.findFragmentByTag("lrpref") as PreferenceFragmentCompat)
            .findPreference<ListPreference>("pref_sort_by")!!
        // Setting the value through the preference saves it. Each later startMain builds a new
        // Main that reads it: "1" is expected to reverse this pair and "2" to restore the time
        // order.
        sort.value = "1"
        assertEquals(listOf("Agenda", "Report"), groups(startMain())["Work"])
        sort.value = "2"
        assertEquals(listOf("Report", "Agenda"), groups(startMain())["Work"])
    }

    @Test
    fun clickingAReminderOpensItsDetails() {
        val (report, _) = sampleData()
        val main = startMain()
        val list = main.findViewById<ExpandableListView>(R.id.list)
        val view = row(main, report.id)
        val position = list.getPositionForView(view)
        // The id comes from the adapter at that position, as a real click would pass it.
        list.performItemClick(view, position, list.getItemIdAtPosition(position))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ReminderDetailsView::class.java.name, started.component!!.className)
        // Details are opened with the reminder's own URI as the intent data.
        assertEquals(report.getUri(), started.data)
        val details = Robolectric.buildActivity(ReminderDetailsView::class.java, started).setup().get()
        assertTrue(texts(details.window.decorView).contains("Report"))

        // Back on the list, a user who did not donate gets the interstitial ad.
        AdManager.lastInterstitialTime = 0
        // With the last interstitial time cleared, returning from details is expected to show a
        // dialog whose texts include "Ad".
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Ad"))
    }

    @Test
    fun selectedRemindersAreDeletedDismissedAndSnoozed() {
        val (report, milk) = sampleData()
        // A third open reminder in the same category as "Buy milk", kept for the snooze step.
        val extra = addReminder("Call mum", 1, "2f0c9685a3004748b8fd59ea9690760b", System.currentTimeMillis() + 2 * hour)
        val main = startMain()

        select(main, milk)
        fragment(main).actionModeCallback.onActionItemClicked(fragment(main).actionMode!!, RoboMenuItem(R.id.ctxDelete))
        // Delete asks for confirmation first. The row is only gone after the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { assertNull(reload(milk)) }

        select(main, report)
        fragment(main).actionModeCallback.onActionItemClicked(fragment(main).actionMode!!, RoboMenuItem(R.id.ctxDismiss))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Dismissing closes the reminder rather than deleting it, so it can still be reloaded.
        eventually { assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(report)!!.status) }

        select(main, extra)
        fragment(main).actionModeCallback.onActionItemClicked(fragment(main).actionMode!!, RoboMenuItem(R.id.ctxSnooze))
        settle()
        // The snooze choices come up as a dialog fragment in the list fragment's child manager
        // under the tag "fragment_alert". Settling first lets that transaction commit.
        val dialog = fragment(main).childFragmentManager.findFragmentByTag("fragment_alert") as ReminderListeners
        dialog.requireView().findViewById<View>(R.id.btnT1).performClick()
        val snoozed = eventually { reload(extra)!!.also { assertTrue(it.isSnoozed) } }
        // btnT1 is expected to snooze for about five minutes. The two-minute tolerance absorbs the
        // time taken by the test itself.
        assertTrue(Math.abs(snoozed.sheduleTime - (System.currentTimeMillis() + 5 * 60000)) < 2 * 60000)
    }

    @Test
    fun snoozeAllAndClearHistory() {
        val (report, milk) = sampleData()
        val done = addReminder("Old", 1, "2f0c9685a3004748b8fd59ea9690760b", System.currentTimeMillis() - 48 * hour, Reminder.EVENT_STATUS_CLOSED)
        val main = startMain()

        shadowOf(main).clickMenuItem(R.id.menu_multi_select)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the "snooze all" item, as if it had been
        // tapped.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_snooze_all))
        settle()
        val dialog = fragment(main).childFragmentManager.findFragmentByTag("fragment_alert") as ReminderListeners
        dialog.requireView().findViewById<View>(R.id.btnT2).performClick()
        // Both open reminders are expected to be snoozed by the one choice.
        eventually { assertTrue(reload(report)!!.isSnoozed && reload(milk)!!.isSnoozed) }

        shadowOf(main).clickMenuItem(R.id.menu_history)
        settle()
        shadowOf(main).clickMenuItem(R.id.menu_multi_select)
        val historyPopup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(historyPopup).onMenuItemClickListener.onMenuItemClick(historyPopup.menu.findItem(R.id.menu_clear_history))
        settle()
        val confirm = fragment(main).childFragmentManager.fragments.filterIsInstance<ConfirmSnackbar>().single()
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clearing history removes the closed reminder "Old" but leaves the open "Report".
        eventually { assertNull(reload(done)) }
        assertTrue(reload(report) != null)
    }

    /** The first view of the type below the view, depth first. */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        // The view itself is checked first, so a match at the root is returned before any child.
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun theListLookScreenStoresWhatTheListShows() {
        val (report, _) = sampleData()
        val look = Robolectric.buildActivity(ListItemSettingsActivity::class.java).setup().get()
        look.findViewById<SeekBar>(R.id.labelSizeSeekBar).progress = 24
        look.findViewById<View>(R.id.secondaryColorButton).performClick()
        pickColour(look, 3)
        // The secondary colour is checked before the save, so picking it stores it at once. The
        // label size, by contrast, is checked only after menu_save.
        assertEquals(0xFFC62828.toInt(), LR.Preferences.getListItemSecondaryColor(context))
        shadowOf(look).clickMenuItem(R.id.menu_save)
        assertTrue(look.isFinishing)
        assertEquals(24, LR.Preferences.getListItemLabelSize(context))

        val row = row(startMain(), report.id)
        val name = row.findViewById<TextView>(R.id.txtName)
        // textSize is in pixels. At xhdpi the density is 2 and the font scale 1, so 24sp is
        // expected as 48px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, context.resources.displayMetrics), name.textSize)
        // A row built after the save shows the stored secondary colour on its first detail line.
        assertEquals(0xFFC62828.toInt(), row.findViewById<TextView>(R.id.txtLine1).currentTextColor)
    }

    /** Picks the colour at this place of the colour dialog's first row. */
    private fun pickColour(activity: androidx.fragment.app.FragmentActivity, index: Int) {
        settle()
        // The colour dialog is found under the tag "color_picker". The settles around the click
        // let it open and then apply the choice.
        val picker = activity.supportFragmentManager.findFragmentByTag("color_picker") as DialogFragment
        ((find(picker.dialog!!.window!!.decorView, SpectrumPalette::class.java)!!.getChildAt(0) as ViewGroup).getChildAt(index)).performClick()
        settle()
    }

    @Test
    fun aNewCategoryIsStoredListedAndEdited() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_new_category)
        // The menu item starts CategoryEditor, captured here and built with that same intent.
        val started = shadowOf(main).nextStartedActivity
        val editor = Robolectric.buildActivity(CategoryEditor::class.java, started).setup().get()
        editor.findViewById<EditText>(R.id.txtCatLabel).setText("Garden")
        editor.findViewById<View>(R.id.ic_custom_heart).performClick()
        editor.findViewById<View>(R.id.bnColorBackground).performClick()
        pickColour(editor, 2)
        editor.findViewById<CheckBox>(R.id.chkNotifyVibrate).isChecked = false
        editor.findViewById<CheckBox>(R.id.chkDontSaveInHistory).isChecked = true
        // The tone comes from the system picker once storage may be read.
        shadowOf(context as android.app.Application).grantPermissions(LR.PermissionRequester.getReadStoragePermission())
        editor.findViewById<Button>(R.id.btnSelectSound).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val tone = Uri.parse("content://media/internal/audio/media/7")
        // Registers playback info for the tone's URI (1000 ms long, no preparation delay), so
        // ShadowMediaPlayer can open it when the editor uses it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(context, tone), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0))
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        assertTrue(editor.isFinishing)

        // single() fails unless exactly one category is named "Garden".
        val garden = ReminderDatabase.getCategories(context, false, false).single { it!!.label == "Garden" }!!
        assertEquals("ic_custom_heart", garden.iconName)
        assertEquals(0xFF9C27B0.toInt(), garden.color)
        assertEquals(listOf(false, true), listOf(LR.Logger.hasFlag(garden.flags, 32), LR.Logger.hasFlag(garden.flags, 8192)))
        // The tone is stored in Preferences under the category's uid, and not at once, hence
        // eventually.
        eventually { assertEquals(tone.toString(), LR.Preferences.getStoredItem(context, garden.uid)?.uri) }
        addReminder("Water roses", garden.id, garden.uid, System.currentTimeMillis() + hour)
        eventually { assertEquals(listOf("Water roses"), groups(startMain())["Garden"]) }

        // Editing through the category's address keeps its settings.
        val edit = Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, garden.id.toString()))
        val again = Robolectric.buildActivity(CategoryEditor::class.java, edit).setup().get()
        assertEquals("Garden", again.findViewById<EditText>(R.id.txtCatLabel).text.toString())
        again.findViewById<EditText>(R.id.txtCatLabel).setText("Yard")
        shadowOf(again).clickMenuItem(R.id.menu_save)
        // The edited category is read back through the same URI used to open the editor.
        val yard = ReminderDatabase.getCategoryByUri(context, edit.data)!!
        assertEquals(listOf("Yard", "ic_custom_heart"), listOf(yard.label, yard.iconName))
        assertTrue(LR.Logger.hasFlag(yard.flags, 8192))
    }
}
