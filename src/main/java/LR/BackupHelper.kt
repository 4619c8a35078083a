/*
 * Creates, lists, trims and restores backups of the reminder database, with BackupStorage doing
 * the file work and Preferences supplying the settings. A backup runs through backup, which calls
 * doBackup only when the debug copy mode preference is on. doBackup closes the open database,
 * saves its file under a name from createFileName, then calls copyBackupFiles. copyBackupFiles
 * lists the stored backups, picks those of the same kind (automatic "A" or manual "M") beyond the
 * configured count, and passes those names to storeFile. A restore closes the database, fills a
 * temporary file, copies it over the database file on success, then refreshes the database service
 * and reschedules all reminders.
 */
package LR

import android.Manifest
import android.content.Context
import android.net.Uri
import com.welrolix.LifeReminders.Services.BackupWorker
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import java.io.File
import pub.devrel.easypermissions.EasyPermissions
import java.io.IOException
import java.util.Calendar
import java.util.Collections

class BackupHelper(private val appContext: Context) {

    /**
     * Passes each name from getBackupFileNames, the surplus backups of the same kind, to
     * storeFile; when listing fails or nothing is surplus, no call is made.
     */
    fun copyBackupFiles(isAuto: Boolean) {
        val fileNames = getBackupFileNames(isAuto)
        if (fileNames == null || fileNames.isEmpty()) return
        val backupStorage = BackupStorage(appContext)
        for (fileName in fileNames) {
            backupStorage.storeFile(FileType.Backup, fileName)
        }
    }

    fun closeDatabase() {
        // The force-unwrap throws NullPointerException when no application instance exists, rather
        // than skipping the close.
        val app = LifeReminderApp.getInstance()!!
        app.databaseHelperService.close()
    }

    fun getDatabasePath(context: Context): String {
        return context.getDatabasePath("reminders.db").path
    }

    fun copyFiles(files: ArrayList<String>?) {
        if (files == null) return
        val backupStorage = BackupStorage(appContext)
        for (f in files) {
            backupStorage.storeFile(FileType.Backup, f)
        }
    }

    /**
     * Returns true only when the auto backup preference is on and, without scoped storage, the
     * write permission is granted; the BackupResult from backup is dropped, so true means a backup
     * was attempted.
     */
    fun autoBackup() : Boolean {
        if (!Preferences.isAutoBackupEnabled(appContext)) {
            return false
        }
        // Without scoped storage the write permission is required
        if (!DeviceCapabilities.hasScopedStorage() &&
            !EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false
        }
        backup(true)
        Logger.log("BACKUP_HELPER", "Auto backup done")
        return true
    }


    /**
     * Uses the same permission gate as autoBackup but does not check the auto backup preference
     * before enqueueing BackupWorker.
     */
    fun scheduleBackupWork() {
        if (!DeviceCapabilities.hasScopedStorage() &&
            !EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return
        }
        BackupWorker.enqueueBackup(appContext)
    }

    /**
     * With the debug copy mode preference off, every call returns the unsupported-format result
     * without touching any file.
     */
    fun backup(isAuto : Boolean): BackupResult {
        return if (Preferences.isDebugBackupCopyMode(appContext))
            doBackup(isAuto)
        else
            unsupportedFormat()
    }

    fun doBackup(isAuto: Boolean): BackupResult {

        // Both checks return before the database is closed: first the event count, then whether
        // storage is writable.
        if (ReminderDatabase.instance.countEvents(appContext) <= 0) {
            return BackupResult(success = false, message = "No data to backup! Backup aborted!")
        }
        if (!StorageState.instance.isWritable) {
            return BackupResult(success = false, message = "SD card not ready or read only! Backup aborted!")
        }
        val dbFilePath = getDatabasePath(appContext)
        val destFile = File(dbFilePath)
        try {
            val backupStorage = BackupStorage(appContext)
            val uri = Uri.fromFile(destFile)
            // Run 0 and a null date make createFileName use the current time, for example
            // LRBK-L-A-0-<millis>.bak for an auto backup.
            val fileName = createFileName(isAuto, 0, null)
            // The database is closed before its file is handed to saveBackup, and this method does
            // not reopen it.
            closeDatabase()
            backupStorage.saveBackup(uri, fileName)
            // Trimming runs after the new backup is saved, so the listing it works from can
            // include the new file.
            copyBackupFiles(isAuto)
            return BackupResult(fileName, message = "Backup successfull!")

        } catch (ioe: IOException) {
            // Only IOException is caught here; it is reported and control falls through to the
            // generic failure result.
            ErrorReporter.report(appContext, ioe)
        }

        return BackupResult(success = false, message = "Error doing backup")
    }

    fun unsupportedFormat() : BackupResult {
        return BackupResult(message = "This backup format is not supported anymore")
    }

    /**
     * Runs a manual backup and turns any exception into a failed result after reporting it.
     */
    fun backupSafely(): BackupResult {
        try {
            return backup(false)
        } catch (ioex: Exception) {
            ErrorReporter.report(appContext, ioex)
            return BackupResult(success = false, message = "Unknown error will doing backup")
        }

    }


    // -------------------------------------  RESTORE ---------------------------------

    fun restore(backupFileName: String) : String {
        // Only backup files with version 0 are restored; any other version returns the unsupported
        // message.
        return if (BackupFile(appContext, backupFileName).version == 0)
            restoreFromFile(backupFileName)
        else
            unsupportedRestore(backupFileName)
    }

    fun restoreFromFile(fileName: String): String {

        val sdCard = StorageState.instance
        if (!sdCard.isWritable) {
            return "SD card not ready or read only! Restoration aborted!"
        }
        val backupStorage = BackupStorage(appContext)
        val dbFilePath = getDatabasePath(appContext)

        var destFile = File(dbFilePath)
        val tempFile = File("$dbFilePath.restore")
        try {
            // The open database is closed and the restore writes into a separate empty file, which
            // replaces the database file only once the restore succeeds.
            closeDatabase()
            // Deleting and recreating the file gives restoreFile an empty target even if an
            // earlier restore left one behind.
            if (tempFile.exists()) {
                tempFile.delete()
            }
            tempFile.createNewFile()
            val res = backupStorage.restoreFile(FileType.Backup, fileName, Uri.fromFile(tempFile))
            // A data value that is not a Boolean throws ClassCastException, which the IOException
            // handler below does not catch.
            val result = res.data as Boolean
            if (result) {
                // The database file is overwritten only after the restore reports success; on
                // failure it is left as it was and the temp file stays in place.
                tempFile.copyTo(destFile, overwrite = true)
                tempFile.delete()
                val app = LifeReminderApp.getInstance()!!
                // The database service is refreshed before the scheduler reads the restored data.
                app.databaseHelperService.refreshAfterRestore()
                // Reminders are rescheduled from the restored data.
                ReminderScheduler.getInstance().rescheduleAll(appContext)
                return "Restore successfull!"
            } else {
                return "Restore Failed !!!"
            }

        } catch (ioe: IOException) {
            ErrorReporter.report(appContext, ioe)
        }

        return "IOExection : Restore Failed !!!";
    }

    fun unsupportedRestore(fileName: String) : String {
        return "This backup format is not supported anymore"
    }


    // ------------------------------- Iteration


    fun filterByType(type: String, list: List<BackupFile>): BackupResult {

        // Any other type returns a failed result with no list; "ANY" keeps every file, while "A"
        // or "M" keeps only files of that type.
        if (type != "A" && type != "M" && type != "ANY")
            return BackupResult(success = false)

        val filteredList = ArrayList<BackupFile>()

        for (fn in list) {
            if (type != "ANY" && fn.type != type) {
                continue
            }
            filteredList.add(fn)
        }

        return BackupResult(filteredList)

    }


    fun listBackupFiles(): BackupResult {

        val backupStorage = BackupStorage(appContext)
        val backupFiles = ArrayList<BackupFile>()
        val status = backupStorage.getStatus()
        // This is an identity comparison with StorageStatus.Ok; any other status asks the user to
        // choose a destination folder.
        if (status !== StorageStatus.Ok) {
            return BackupResult(success = false, message = "Please select a destionation folder in the backup settings")
        }
        val scoped = false
        val fileNames = backupStorage.listFiles(scoped).data
        for (fn in fileNames as ArrayList<String>) {
            // Only names accepted by isBackupFileName become BackupFile entries, and they are then
            // sorted with the name comparator.
            if (BackupFile.isBackupFileName(fn)) {
                val bf = BackupFile(appContext, fn)
                backupFiles.add(bf)
            }
        }
        Collections.sort(backupFiles, BackupFile.byNameComparator())
        return BackupResult(backupFiles)
    }


    fun getBackupFileNames(isAuto: Boolean): ArrayList<String>? {
        if (listBackupFiles().success) {
            // Each listBackupFiles call reads storage again, so the success check, the emptiness
            // check and the list that is trimmed come from separate listings.
            if (listBackupFiles().data != null && !(listBackupFiles().data!! as List<*>).isEmpty()) {
                var fileList = listBackupFiles().data!!
                val backupCount = Preferences.getBackupCount(appContext)
                // The trimmed result's data holds the names of the surplus backups, not BackupFile
                // objects.
                return trimOldBackups(fileList as List<BackupFile>, backupCount, isAuto).data as ArrayList<String>?

            }
        }
        return null
    }


    fun trimOldBackups(backupFiles: List<BackupFile>, backupCount: Int,  isAuto: Boolean) : BackupResult  {
        val trimmedBackupList = ArrayList<String>()

        val fileList = filterByType(if (isAuto) "A" else "M", backupFiles).data as MutableList<BackupFile>?
        if (fileList == null || fileList.isEmpty()) {
            return BackupResult(trimmedBackupList)
        }

        // After sorting with the date comparator, the files from index backupCount onward are the
        // ones collected.
        Collections.sort(fileList, BackupFile.byDateComparator())

        // When the kind has no more files than backupCount, the result is an empty list, for
        // example 3 files with a count of 5.
        if (fileList.size <= backupCount) {
            return BackupResult(trimmedBackupList)
        }

        // Everything beyond the newest backupCount files is collected for removal
        val len = fileList.size
        for (i in backupCount until len) {
            // Inserting at index 0 reverses the order: with 5 files and a count of 3, indices 3
            // and 4 come out as [name4, name3].
            trimmedBackupList.add(0, fileList[i].name)
        }

        return BackupResult(trimmedBackupList)
    }


    companion object {

        /**
         * Uses "D" with the given date when it is non-null and non-zero, otherwise "L" with the
         * current time; a manual backup with run 2 and date 1000 gives LRBK-D-M-2-1000.bak.
         */
        fun createFileName(isAuto: Boolean, run: Int, date: Long?): String {
            val t = if (isAuto) "A" else "M"
            val now = Calendar.getInstance().timeInMillis
            var l = ""
            var tp = ""
            if (date != null && date != 0L) {
                tp = "D"
                l = date.toString()
            } else {
                tp = "L"
                l = now.toString()
            }

            val s = String.format("LRBK-%s-%s-%s-%s.bak", tp, t, run, l)
            return s
        }

        fun markBackupTime(context: Context) {
            // Stores the current time in milliseconds through setDbDateChanged; no method in this
            // class calls markBackupTime.
            val now = Calendar.getInstance().timeInMillis
            Preferences.setDbDateChanged(context, now)
        }
    }


}
