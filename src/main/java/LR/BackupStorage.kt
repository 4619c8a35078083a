package LR

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File

/** The kinds of file kept in the backup folder. */
enum class FileType { Backup }

/**
 * ResultCode is another name for this same type, so values compare equal under either name.
 */
enum class StorageStatus { Ok, NoFolder }
typealias ResultCode = StorageStatus

/** The outcome of a backup operation: whether it worked, a message and its data. */
class BackupResult(val data: Any? = null, val success: Boolean = true, val message: String = "")

/** Whether the shared storage can be written. */
class StorageState private constructor() {
    val isWritable: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    companion object {
        @JvmField
        val instance = StorageState()

        /** The file name at the end of the URI. */
        @JvmStatic
        fun getFileName(uri: Uri): String = uri.lastPathSegment ?: ""

        /** The signed-in sync user's profile photo. */
        @JvmStatic
        fun getFile(context: Context): File = File(context.filesDir, "profile_photo")

        @JvmStatic
        fun hasFile(context: Context): Boolean = getFile(context).exists()
    }
}

/**
 * A backup file, named LRBK-{L|D}-{A|M}-run-millis.bak: stamped with the current (L) or a given (D)
 * time, automatic (A) or manual (M).
 */
class BackupFile(context: Context, val name: String) {
    /**
     * For "LRBK-D-M-3-1000.bak" the parts are LRBK, D, M, 3 and 1000, giving type "M" and date
     * 1000.
     */
    private val parts = name.removeSuffix(".bak").split("-")
    val type: String = parts.getOrElse(2) { "" }
    /**
     * A missing or non-numeric date becomes 0, the epoch.
     */
    val date: Long = parts.getOrElse(4) { "0" }.toLongOrNull() ?: 0L
    val version: Int = if (isBackupFileName(name)) 0 else 1
    /** The list's key of the file: its name. */
    val key: String get() = name
    /** When it was made, as the list shows it. */
    val label: String = java.text.DateFormat.getDateTimeInstance().format(java.util.Date(date))

    companion object {
        // matches() must fit the whole name, so any extra prefix or suffix fails.
        private val pattern = Regex("LRBK-[LD]-[AM]-\\d+-\\d+\\.bak")

        @JvmStatic
        fun isBackupFileName(name: String): Boolean = pattern.matches(name)

        @JvmStatic
        fun byNameComparator(): Comparator<BackupFile> = compareBy { it.name }

        /** Newest first. */
        @JvmStatic
        fun byDateComparator(): Comparator<BackupFile> = compareByDescending { it.date }
    }
}

/**
 * The backup folder: the app's folder on the shared storage.
 */
class BackupStorage(private val context: Context) {
    private val folder: File?
        get() = context.getExternalFilesDir("backups")?.also { it.mkdirs() }

    /** Ok once the user has chosen the backup folder. */
    fun getStatus(): StorageStatus =
        if (folder != null && Preferences.getStoragePath(context).isNotEmpty()) StorageStatus.Ok else StorageStatus.NoFolder

    /** The URI of a file of the folder. */
    fun fileUri(fileName: String): Uri = Uri.fromFile(File(folder, fileName))

    /** Copies the file at the URI into the folder under the given name. */
    fun saveBackup(source: Uri, fileName: String) {
        // path!! throws for a URI that has no path.
        File(source.path!!).copyTo(File(folder, fileName), overwrite = true)
    }

    /** The names of the files in the folder. */
    fun listFiles(scoped: Boolean): BackupResult =
        BackupResult(ArrayList(folder?.list()?.sorted() ?: emptyList()))

    /** Takes a file out of the folder. */
    fun storeFile(type: FileType, fileName: String) {
        // delete() returns false for a missing file, and that is ignored.
        File(folder, fileName).delete()
    }

    /** Copies a file of the folder to the URI; data is true when it worked. */
    fun restoreFile(type: FileType, fileName: String, destination: Uri): BackupResult {
        val source = File(folder, fileName)
        // A missing source gives data false, which restoreFromFile treats as a failed restore.
        if (!source.exists()) return BackupResult(false, false, "No such backup")
        source.copyTo(File(destination.path!!), overwrite = true)
        return BackupResult(true)
    }

    companion object {
        /** Keeps access to the chosen document tree and stores it as the backup folder. */
        fun setBackupFolder(context: Context, treeUri: Uri): Boolean {
            // Throws SecurityException if the tree URI was not granted with persistable
            // permission.
            context.contentResolver.takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            Preferences.setStoragePath(context, treeUri.toString())
            return true
        }
    }
}
