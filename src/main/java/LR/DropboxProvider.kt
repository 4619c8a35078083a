/*
 * Moves backup files between local backup storage and the /LifeReminders folder of the linked
 * Dropbox account, through one shared instance. upload sends one named file through
 * DropboxUploader. download lists the folder, saves each file whose name BackupFile accepts, then
 * sends a broadcast to this package that it has finished.
 */
package LR

import android.content.Context
import android.content.Intent
import com.dropbox.core.v2.files.FileMetadata
import java.io.File

/**
 * Backups on the linked Dropbox account, in its folder /LifeReminders: a backup is uploaded there,
 * and the backups found there are downloaded into the backup folder.
 */
class DropboxProvider private constructor() {
    class Result(val isSuccess: Boolean, val message: String?)

    fun upload(context: Context, fileName: String): Result {
        val file = BackupStorage(context).fileUri(fileName).toString()
        val result = DropboxUploader(DropBoxHelper(context).client(), "$FOLDER/", arrayListOf(file)).upload()
        return Result(result.success, result.message)
    }

    fun download(context: Context): Result {
        val files = DropBoxHelper(context).client().files()
        val storage = BackupStorage(context)
        var count = 0
        for (entry in files.listFolder(FOLDER).entries) {
            // Folders, other entries and files not named like backups are skipped.
            if (entry !is FileMetadata || !BackupFile.isBackupFileName(entry.name)) continue
            // Writes over any local file of the same name.
            File(storage.fileUri(entry.name).path!!).outputStream().use { files.download(entry.pathLower).download(it) }
            count++
        }
        context.sendBroadcast(Intent("com.welrolix.dropbox.DOWNLOAD_DONE").setPackage(context.packageName))
        // Success is reported even when no file matched, and the count can be 0; an exception from
        // listing or downloading reaches the caller.
        return Result(true, "$count backups downloaded")
    }

    companion object {
        private const val FOLDER = "/LifeReminders"
        private val instance = DropboxProvider()

        @JvmStatic
        fun get(): DropboxProvider = instance
    }
}
