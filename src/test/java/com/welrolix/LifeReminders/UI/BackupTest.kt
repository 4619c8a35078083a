/*
 * Drives BackupActivity and BackupHelper end to end under Robolectric. Each test inserts reminders
 * straight into ReminderDatabase, opens the backup screen, hands it a document tree through the
 * snackbar's folder picker, and then makes, restores, schedules or syncs backups. That work runs
 * on other threads, so results are awaited with eventually, which idles the main looper until the
 * assertion passes. Before each test a fresh WorkManager is installed and external storage is
 * marked mounted. After each test the StubServer is stopped.
 */
package com.welrolix.LifeReminders.UI

import LR.BackupHelper
import LR.Preferences
import LR.Reminder
import LR.ReminderDatabase
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.settle
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Backups: made into the chosen folder, listed, restored, made automatically, kept on Dropbox (the stub server here). */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The server's address is not fixed: tests read it back through url() when they configure
     * Dropbox.
     */
    private val server = StubServer(0)

    @Before
    fun setUp() {
        useFreshWorkManager(context)
        // Marks external storage mounted so the app's external files directory is available. The
        // tests below read that directory through getExternalFilesDir("backups") and empty it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
    }

    @After
    fun stop() = server.stop()

    private fun addReminder(label: String): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(System.currentTimeMillis() + 3600000)
        // insertReminder returns the new row's URI. Reading the row back gives the stored Reminder
        // with its id, so getUri() can find it again after a restore.
        return ReminderDatabase.instance.getReminderByUri(context, ReminderDatabase.insertReminder(context, reminder))!!
    }

    /**
     * Counts as zero until the list has an adapter, so eventually keeps polling instead of failing
     * on null.
     */
    private fun backups(activity: BackupActivity) = activity.findViewById<ListView>(R.id.listView).adapter?.count ?: 0

    /** Opens the backup screen; with no folder yet, the folder is chosen through the snackbar's action. */
    private fun openWithFolder(): BackupActivity {
        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        // With no storage path yet, the screen offers the folder choice only as the snackbar's
        // action. The picker intent is then captured from the shadow activity rather than
        // launched.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        // The tree URI returned by the picker is stored, as a string, as the storage path.
        assertEquals(tree.toString(), Preferences.getStoragePath(context))
        return activity
    }

    /** The backup screen, with one backup made of the data so far. */
    private fun openWithOneBackup(): BackupActivity {
        val activity = openWithFolder()
        shadowOf(activity).clickMenuItem(R.id.menu_backup)
        // The backup is written off the main thread, so the list count is polled until the new
        // entry shows.
        eventually { assertEquals(1, backups(activity)) }
        return activity
    }

    @Test
    fun aRestoredBackupTakesTheDataBackToItsTime() {
        val kept = addReminder("Pay rent")
        val activity = openWithOneBackup()
        val added = addReminder("Added later")

        restoreFirst(activity)
        // The reminder added after the backup disappears once the restore has run, while the
        // earlier one keeps its label.
        eventually { assertNull(ReminderDatabase.instance.getReminderByUri(context, added.getUri())) }
        assertEquals("Pay rent", ReminderDatabase.instance.getReminderByUri(context, kept.getUri())!!.label)
    }

    /** Restores the first listed backup, confirmed in its dialog. */
    private fun restoreFirst(activity: BackupActivity) {
        val list = activity.findViewById<ListView>(R.id.listView)
        // Robolectric lays nothing out by itself. Without measure and layout the list has no child
        // views and getChildAt(0) returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.performItemClick(list.getChildAt(0), 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aBackupThatCannotBeCopiedLeavesTheDataAsItWas() {
        val kept = addReminder("Pay rent")
        val activity = openWithOneBackup()
        // Deletes the backup files while the list still shows the entry, so the restore finds
        // nothing to copy.
        context.getExternalFilesDir("backups")!!.listFiles()!!.forEach { it.delete() }

        restoreFirst(activity)
        // The restore counts as finished once its progress dialog is no longer showing. The data
        // must then be unchanged.
        eventually { assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressDialog && !it.isShowing }) }
        assertEquals("Pay rent", ReminderDatabase.instance.getReminderByUri(context, kept.getUri())!!.label)
    }

    @Test
    fun theAutomaticBackupRunsOnlyAfterAChange() {
        openWithFolder()
        addReminder("Pay rent")
        val helper = BackupHelper(context)
        // The first scheduling follows a data change, so a backup file appears. The second has no
        // change in between, so the count must stay at one.
        helper.scheduleBackupWork()
        eventually { assertEquals(1, helper.listBackupFiles().let { (it.data as List<*>).size }) }
        helper.scheduleBackupWork()
        // There is nothing to wait for here, so a fixed settle gives any stray work a chance to
        // run before the count is checked.
        settle()
        assertEquals(1, (helper.listBackupFiles().data as List<*>).size)
    }

    @Test
    fun backupsGoToDropboxAndComeBack() {
        addReminder("Pay rent")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pref_dropbox_server_url", server.url()).putBoolean("pref_backup_dropbox", true).commit()
        Preferences.setDropboxTokens(context, false, "token-me", "refresh-me")
        val activity = openWithFolder()
        shadowOf(activity).clickMenuItem(R.id.menu_upload)
        // dropboxFiles maps to inner maps of path to contents. Exactly one file must exist across
        // all of them.
        eventually { assertEquals(1, server.dropboxFiles.values.sumOf { it.size }) }
        val name = server.dropboxFiles.values.single().keys.single().substringAfterLast('/')
        // Only the prefix of the uploaded name is checked.
        assertTrue(name, name.startsWith("LRBK-L-M-"))

        // Gone from the folder, back from Dropbox.
        context.getExternalFilesDir("backups")!!.listFiles()!!.forEach { it.delete() }
        shadowOf(activity).clickMenuItem(R.id.menu_download)
        // After the local files are removed, downloading brings one backup back into the list.
        eventually { assertEquals(1, backups(activity)) }
    }
}
