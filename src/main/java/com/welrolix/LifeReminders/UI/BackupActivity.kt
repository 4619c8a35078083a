/*
 * Lets the user create, list, restore and move backups of the app's data on a single list screen.
 * onCreate sets up the list, registers a receiver for finished Dropbox downloads and calls
 * fillData. On devices without scoped storage, fillData first checks storage permissions under
 * request code 5004, then populateList reads the backup folder through BackupHelper and builds the
 * adapter. A tap on a row either opens a restore confirmation or, while the contextual action mode
 * is active, toggles that row's file key in selectedItems, which the adapter reads to highlight
 * rows. Backup, restore, upload and download each launch a coroutine on the main thread, do the
 * file or network work on IO or Default, then show a snackbar and refresh the list from the main
 * thread.
 */
package com.welrolix.LifeReminders.UI

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import LR.ActivityBackupBinding
import LR.Preferences
import LR.AppState
import LR.BackupFile
import LR.BackupHelper
import LR.BackupResult
import LR.BackupStorage
import LR.ConfirmSnackbar
import LR.DeviceCapabilities
import LR.DropboxProvider
import LR.ErrorReporter
import LR.EventCursorHelper
import LR.Logger
import LR.PermissionRequester
import LR.ReminderRefresher
import LR.ResultCode
import LR.ThemeHelper
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import com.welrolix.LifeReminders.Services.InnitAlarmsWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.util.Collections

/**
 * Implements the EasyPermissions callbacks so the result of the 5004 storage request either
 * reloads the list or shows a toast.
 */
class BackupActivity : BaseSnackActivity(), EasyPermissions.PermissionCallbacks {

    // region Static fields
    companion object {}
    // endregion

    // region fields
    private lateinit var backupHelper: BackupHelper
    /**
     * Its getStatus result gates both listing and backing up: anything other than ResultCode.Ok
     * leads to a snackbar whose action opens the folder picker.
     */
    lateinit var storageHelper: BackupStorage
    /**
     * Non-null only while the multi-select contextual bar is shown; the item click handler checks
     * it to choose between toggling a selection and offering a restore.
     */
    var actionMode: ActionMode? = null

    // Broadcast receiver used to refresh the list when a Dropbox download completes
    private var backupReceiver: BroadcastReceiver? = null


    private lateinit var backupBinding: ActivityBackupBinding
    /**
     * Holds file keys taken from row tags. Null means nothing is selected; selectItem creates it
     * on demand and clearSelectedItems resets it to null.
     */
    var selectedItems: ArrayList<String>? = null

    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before the binding is inflated, so the inflated views take its
        // attributes.
        setTheme(ThemeHelper.themeFor(applicationContext))

        backupBinding = ActivityBackupBinding.inflate(getLayoutInflater())
        backupHelper = BackupHelper(this)
        storageHelper = BackupStorage(this)
        setContentView(backupBinding.root)
        ThemeHelper.apply(this, getWindow().getDecorView(), false)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // setupListView runs before fillData, so the adapter that populateList installs goes onto
        // a list that already has its choice mode and listeners.
        setupListView()
        registerDownloadReceiver()
        fillData()
    }

    private fun setupListView() {
        // Multiple-choice mode lets setItemChecked mark several rows, but the visible highlight
        // comes from the adapter checking selectedItems.
        backupBinding.listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        backupBinding.listView.itemsCanFocus = false

        backupBinding.listView.setOnItemClickListener { parent, view, position, id ->
            if (actionMode != null) {
                // The row tag is the BackupFile key set in getView, so selection works on file
                // keys rather than positions. Adding only when containsItem is false keeps
                // duplicates out.
                if (containsItem(view.tag.toString())) {
                    deselectItem(view.tag.toString())
                } else {
                    selectItem(view.tag.toString())
                }
            } else {
                // When sync is enabled, restore is not offered and a snackbar explains why.
                if (LifeReminderApp.getInstance()!!.databaseHelperService.isSyncEnabled()) {
                    showNoBackupMessage()
                } else
                    showRestoreDialog(view.tag.toString())
            }
        }
        backupBinding.listView.setOnItemLongClickListener { _, view, position, _ ->
            if (actionMode != null) {
                // While a mode is already active, the long press is left unconsumed and no second
                // mode starts.
                return@setOnItemLongClickListener false
            }
            // startSupportActionMode runs onCreateActionMode, which clears selectedItems, so the
            // next selectItem makes the pressed row the only selection. For example, a long press
            // on one row makes the title show a count of 1.
            actionMode = startSupportActionMode(actionModeCallback)
            selectItem(view.tag.toString())
            backupBinding.listView.setItemChecked(position, true)
            true
        }
    }

    /**
     * Returns false both when the list is null and when it is empty, so no row is highlighted
     * before the first selection.
     */
    private fun containsItem(fileName: String): Boolean { return selectedItems?.isNotEmpty() == true && selectedItems!!.contains(fileName) }

    /**
     * Registered in a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                // A cancelled picker, or a result without data, leaves the stored backup folder
                // unchanged.
                val uri = Uri.parse(data.data.toString())
                BackupStorage.setBackupFolder(this, uri)
            }
        }

    private fun registerDownloadReceiver() {
        val filter = IntentFilter()
        // Only broadcasts carrying this exact action reach the receiver. Each one reloads the
        // backup list.
        filter.addAction("com.welrolix.dropbox.DOWNLOAD_DONE")
        backupReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Refresh list on main thread
                fillData()
            }
        }
        // From Android 13 on, an export flag must be passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from triggering a reload. Older versions use the two-argument
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backupReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(backupReceiver, filter)
        }
    }

    private fun deselectItem(fileName: String) {
        // Does nothing before any selection exists.
        if (selectedItems == null) return
        selectedItems!!.remove(fileName)
        updateActionModeTitle() }

    /**
     * The restore starts only from the positive button. The coroutine begins on the main thread
     * because restoreData shows a progress dialog before moving work to IO.
     */
    private fun showRestoreDialog(fileName: String) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_Restore_Title)
            .setPositiveButton(R.string.bnYes) { dialog, which ->
                // Restore the selected backup
                CoroutineScope(Dispatchers.Main).launch { restoreData(fileName) }
            }
            .setNegativeButton(
                R.string.bnNo,
                DialogInterface.OnClickListener { dialog, which ->
                    // Do nothing
                })
            .setMessage(R.string.dialog_Restore_msg).create()
        dialog.show()
    }
    private fun launchFolderPicker() {
        // Lets the user choose a directory. The result is handled by filePickerLauncher.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        filePickerLauncher.launch(intent)
    }

    private fun updateActionModeTitle() {
        // Both callers make sure selectedItems is non-null before this runs, so the size read
        // below only happens while a mode exists. For example, three selected keys format
        // strCABSelectionCount with 3.
        if (actionMode == null) return
        val res = resources
        actionMode!!.title = res.getString(R.string.strCABSelectionCount, selectedItems!!.size)
    }
    private fun clearSelectedItems() {
        selectedItems = null
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // Both doBackup and fillData request with 5004, so a denial from either shows the same
            // toast. Other request codes are ignored.
            5004 -> {
                Toast.makeText(this, R.string.msgPermissionBackup, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // On a grant, the list is reloaded, whichever of the two requests asked.
            5004 -> {
                fillData()
            }
        }
    }

    private fun selectItem(fileName: String) {
        // The list is created on first use. updateActionModeTitle then reflects the new size.
        if (selectedItems == null) selectedItems = ArrayList()
        selectedItems!!.add(fileName)
        updateActionModeTitle() }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.backup_menu, menu)
        return true
    }

    override fun onDestroy() {
        // Pairs with registerDownloadReceiver in onCreate; after this, no download broadcast calls
        // fillData.
        backupReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Backup, upload and download still fall through to the super call. Only Home returns true
        // directly, after closing the screen.
        when (item.itemId) {
            R.id.menu_backup -> doBackup()
            R.id.menu_upload -> startUpload()
            R.id.menu_download -> startDownload()
            android.R.id.home -> { finish(); return true }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Upload and download are shown only when Dropbox backup is enabled in Preferences; the
        // backup item is always visible.
        val enabled = Preferences.isDropboxBackupEnabled(this)
        val uploadItem = menu.findItem(R.id.menu_upload)
        uploadItem.isVisible = enabled
        val downloadItem = menu.findItem(R.id.menu_download)
        downloadItem.isVisible = enabled
        return true
    }

    // Forward runtime permission results
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    // endregion

    // region Actions
    private fun confirmDeleteSelected() {
        val confirmDialog = ConfirmSnackbar.create(-1, R.string.msgConfirmMassDelete, 0)
        // On confirm, the selected keys go to backupHelper.copyFiles, then the selection is
        // cleared, the list reloaded and the action mode closed. Cancelling keeps both the
        // selection and the mode.
        confirmDialog.setCallback(object: ConfirmSnackbar.Callback {
            override fun onCancel() {
            }
            override fun onConfirm() {
                // Handle when Snack-bar is confirmed
                backupHelper.copyFiles(selectedItems)
                clearSelectedItems()
                fillData()
                actionMode!!.finish()
            }
        })
        confirmDialog.show(supportFragmentManager, null)
    }

    private fun showNoBackupMessage() {
        val parent: View = findViewById(R.id.panelDetails)
        val message = getString(R.string.msgNoBackupWithSync)
        // The snackbar's info action opens a help page in a browser through ACTION_VIEW.
        snackInfo(parent, message, "info", {
            val webpage: Uri = Uri.parse("https://support.example/hc/en-us/articles/360020696011-Restore-Backup-not-available")
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        }, 0)
    }
    @AfterPermissionGranted(5004)
    private fun doBackup()  {
        // Devices with scoped storage skip the permission check. On older devices, only the
        // missing storage permissions are requested, under code 5004.
        if (DeviceCapabilities.hasScopedStorage()) { startBackup(); return }
        // Legacy path: require classic storage permissions
        val perms = PermissionRequester.getMissingStoragePermissions(applicationContext)
        if (EasyPermissions.hasPermissions(this, *perms))
            startBackup()
        else PermissionRequester.requestPermissions(this, "This app needs to store backup on external storage", 5004, *perms)
    }

    @AfterPermissionGranted(5004)
    private fun fillData()  {
        // Uses the same permission gate as doBackup, so a first visit on a legacy device may
        // prompt before anything is listed.
        if (DeviceCapabilities.hasScopedStorage()) { populateList(); return }
        val perms = PermissionRequester.getMissingStoragePermissions(applicationContext)
        if (EasyPermissions.hasPermissions(this, *perms))
            populateList()
        else PermissionRequester.requestPermissions(this, "This app needs to store backup on external storage", 5004, *perms)
    }

    private fun startBackup() {

        // The try only covers launching the coroutine. Failures inside backupData are caught
        // there.
        try {
            CoroutineScope(Dispatchers.Main).launch { backupData() }
        } catch (e: Exception) { ErrorReporter.report(this, e)
        }
    }

    private suspend fun backupData() {
// The dialog opens before the folder check, so each exit path dismisses it: the early return,
// success and the catch.
var backupDialog = ProgressDialog.show(this, "Please wait...","Data backup in progress", true)
        try {
            val parent: View = findViewById(R.id.panelDetails)

            // Without a usable folder, no backup is attempted; the snackbar's action opens the
            // folder picker.
            if (storageHelper.getStatus() != ResultCode.Ok) {
                val msg = getString(R.string.msgSelectDataFolder)
                snackInfo(parent, msg, "Ok", {
                    launchFolderPicker()
                }, 0)
                backupDialog.dismiss()
                return
            }

            // backupSafely runs on IO, and only its message is shown here; uploadToDropbox uses
            // its data instead.
            val message = withContext(Dispatchers.IO) { backupHelper.backupSafely().message }
            snackInfo(parent, message, "" ,{}, -1)
            backupDialog.dismiss()
            // Reloads the list so the new backup file appears.
            fillData()  // refresh back up files list
        } catch (e: Exception) { backupDialog.dismiss(); ErrorReporter.report(this, e) }

    }

    // Start background download to avoid blocking main thread and show progress
    private fun startDownload() {
        CoroutineScope(Dispatchers.Main).launch { downloadFromDropbox() }
    }

    private suspend fun downloadFromDropbox() {
        val dlg = ProgressDialog.show(this, "Please wait...","Downloading from Dropbox", true)
        withContext(Dispatchers.Default) {
            // The download runs on Default and its result is shown from Main. A null or blank
            // message falls back to "Unknown error"; for example, a message of two spaces displays
            // "Unknown error".
            val res = DropboxProvider.get().download(this@BackupActivity)
            // Update UI from main thread
            withContext(Dispatchers.Main) {
                if (res.isSuccess) {
                    snackInfo(backupBinding.linearLayout, "Download successfull", theDuration = 0)
                } else {
                    val msg = res.message?.let { if (!it.isBlank()) it else "Unknown error" } ?: "Unknown error"
                    snackAlert(backupBinding.linearLayout, msg, theDuration = 0)
                }
            }
        }
        // Dismissal and reload happen after the download finishes, whatever the outcome. Any
        // exception from either is ignored.
        try { if (dlg.isShowing) dlg.dismiss(); fillData() } catch (_: Exception) { }
    }

    private fun startUpload() { CoroutineScope(Dispatchers.Main).launch { uploadToDropbox() } }

    private suspend fun uploadToDropbox() {
        val dlg = ProgressDialog.show(this, "Please wait...", "Uploading to Dropbox", true)
        withContext(Dispatchers.Default) {
            // Declared outside the try so the catch can report how far the steps got.
            var backupFileName: BackupResult? = null
            var dropboxProvider: DropboxProvider? = null
            try {
                // create a fresh backup first
                val backupResult = backupHelper.backupSafely()
                backupFileName  = backupResult
                dropboxProvider = DropboxProvider.get()
                val res = dropboxProvider.upload(this@BackupActivity, backupResult.data as String)
                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    if (res.isSuccess) {
                        snackInfo(backupBinding.linearLayout, "Upload successfull", theDuration = 0)
                    } else {
                        val msg = res.message?.let { if (!it.isBlank()) it else "Unknown error" } ?: "Unknown error"
                        snackAlert(backupBinding.linearLayout, msg, theDuration = 0)
                    }
                }
            } catch (e: Exception) {
                val additionalInfo: MutableList<String> = mutableListOf()
                // If backupSafely itself throws, both values are still null, so the report carries
                // "DropBoxBackupIsNull => true" and no file name.
                additionalInfo.add("DropBoxBackupIsNull => ${if (dropboxProvider == null) "true" else "false"}")
                if (backupFileName != null) { additionalInfo.add("backupFileName => ${backupFileName!!.data as String}") }
                ErrorReporter.report(this@BackupActivity, e , additionalInfo) }
        }
        // Runs after both success and failure, because the catch sits inside the withContext
        // block.
        try { if (dlg.isShowing) dlg.dismiss() } catch (_: Exception) { }

    }

    /**
     * Restore runs with the database closed and the app marked busy around the restore call, then
     * flags, reminders and alarms are rebuilt from the restored data. If restore throws, busy
     * is cleared and the later refresh steps are skipped; the exception reaches the catch below,
     * which closes the progress dialog.
     */
    private suspend fun restoreData(backupName: String) {
        var restoreDialog = ProgressDialog.show(this, "Please wait...","Data backup in progress", true)
        try {
            val parent: View = findViewById(R.id.panelDetails)
            val message = withContext(Dispatchers.IO) {
                backupHelper.closeDatabase()
                AppState.setSyncRunning(true)
                val res = try { backupHelper.restore(backupName) } finally { AppState.setSyncRunning(false) }
                EventCursorHelper.setDataChanged(true)
                ReminderRefresher.refreshAllWidgets(this@BackupActivity)
                InnitAlarmsWorker.enqueueInitAlarms(this@BackupActivity, false, false, true)
                res
            }
            // An empty result message shows no snackbar. The dialog is closed either way.
            if (message.isNotEmpty()) { snackInfo(parent, message, "", {}, 0) }
            restoreDialog.dismiss()
        }  catch(e: Exception) { restoreDialog.dismiss(); ErrorReporter.report(this, e) }
    }

    private fun populateList() {
        // The first early exit: no usable folder, so the user is prompted to pick one and the
        // current adapter stays in place.
        if (storageHelper.getStatus() != ResultCode.Ok) {
            val parent: View = findViewById(R.id.panelDetails)
            val msg = getString(R.string.msgSelectDataFolder)
            snackInfo(parent, msg, "OK", { launchFolderPicker() }, 0)
            return
        }
        val ret = backupHelper.listBackupFiles()
        // The second early exit: listing failed. The alert appears only if a message came back.
        if (!ret.success) {
            val parent: View = findViewById(R.id.panelDetails)
            if (ret.message.length > 0) { snackAlert(parent, ret.message, "OK", {}) }
            return
        }

        val backups = ret.data as List<BackupFile>
        // emptyView is nullable in the binding, so this line does nothing when that view is
        // absent.
        backupBinding.emptyView?.visibility = if (backups.isEmpty()) View.VISIBLE else View.GONE
        // Sorts the backup list in place with BackupFile.byDateComparator before it is handed to
        // the adapter.
        Collections.sort(backups, BackupFile.byDateComparator())
        // Each reload installs a new adapter, which replaces the previous one along with its row
        // views.
        val adapter = BackupFileAdapter(this, R.id.txtLibelle, backups)
        backupBinding.listView.adapter = adapter
    }

    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.context_menu, menu)
            // A new mode always starts from an empty selection; invalidateViews repaints rows that
            // were still highlighted.
            clearSelectedItems()
            backupBinding.listView.invalidateViews()
            return true
        }

        // Called each time the action mode is shown
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Return false if nothing is done.
            return false
        }

        // Called when the user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                // Only ctxDelete is handled, and it asks for confirmation first. Any other item
                // returns false.
                R.id.ctxDelete -> { confirmDeleteSelected(); true }
                else -> false
            }
        }

        // Called when the user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode) {
            // Clears both the key list and the list's checked states, so the next mode starts
            // fresh.
            clearSelectedItems()

            for (i in 0 until backupBinding.listView.adapter.count) {
                backupBinding.listView.setItemChecked(i,false)
            }
            // actionMode is cleared only when it is this same mode, so a newer mode is not lost.
            if (mode === actionMode) {
                actionMode = null
            }
            // Redraws the rows so getView removes the highlight backgrounds.
            backupBinding.listView.invalidateViews()
        }
    }
    // endregion

    // region Data adapter
    private inner class BackupFileAdapter(context: Context, textViewResourceId: Int, val backupFiles: List<BackupFile>) : ArrayAdapter<BackupFile>(context, textViewResourceId, backupFiles) {
        /**
         * Reuses convertView when one is given and otherwise inflates backup_list_item. The row
         * tag is set to the file key that the click handlers read.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView : View?
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemView = inflater.inflate(R.layout.backup_list_item, null)
            } else {
                 itemView = convertView }
                val o = this.backupFiles[position]
            val txtLibelle : CheckedTextView = itemView.findViewById(R.id.txtLibelle)
            val txtType: TextView = itemView.findViewById(R.id.txtType)

            // The highlight follows selectedItems, not the list's checked state, so it changes
            // only when the rows are redrawn.
            if (containsItem(o.key)) {
                val background = ThemeHelper.selectedBackground(context)
                itemView.background = background
            } else {
                itemView.background = null
            }
            txtLibelle.text = o.label
            txtType.setText(o.type)
            itemView.tag = o.key

            return itemView
        }
    }
    // endregion

}
