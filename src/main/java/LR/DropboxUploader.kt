/*
 * Uploads a list of content URIs to a Dropbox folder one at a time, overwriting any file with the
 * same name, and reports overall success as a DropBoxHelper.UploadResult. upload calls uploadFile
 * for each entry. uploadFile writes a failure message into the shared errorMessage field, and
 * upload returns that message when any file failed.
 */
package LR

import android.net.Uri
import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import java.io.IOException
import java.io.InputStream

class DropboxUploader(@JvmField val client: DbxClientV2, @JvmField val dropboxPath: String,
                      @JvmField val selectedFiles: ArrayList<String>) {
    @JvmField
    val fileCount: Long
    @JvmField
    var errorMessage: String? = null

    init {
        fileCount = selectedFiles.size.toLong()
    }

    /**
     * Returns true when the file was uploaded. On failure it returns false and overwrites
     * errorMessage, so after several failures the field holds the last one's message.
     */
    fun uploadFile(fileName: String): Boolean {
        var inputStream: InputStream? = null
        var returnValue = true
        try {
            val fileUri = Uri.parse(fileName)
            inputStream = LifeReminderApp.getInstance()!!.applicationContext.contentResolver.openInputStream(fileUri)
            // The target path is dropboxPath followed directly by the file name, with no separator
            // added; for example, "/backup/" and "notes.txt" give "/backup/notes.txt".
            client.files().uploadBuilder(dropboxPath + StorageState.getFileName(fileUri))
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream)
        } catch (e: DbxException) {
            if (Preferences.isVerboseLoggingEnabled(LifeReminderApp.getInstance()!!.applicationContext)) {
                ErrorReporter.report(LifeReminderApp.getInstance()!!.applicationContext, e)
            }
            returnValue = false
            errorMessage = "This app wasn't authenticated properly."
        } catch (e: IOException) {
            returnValue = false
            errorMessage = "This file is too big to upload"
        } finally {
            inputStream?.close()
        }
        return returnValue
    }

    fun upload(): DropBoxHelper.UploadResult {
        var uploadSuccessful = true

        for (i in selectedFiles.indices) {
            // Files are uploaded one at a time, in list order; one failure fails the whole upload.
            if (!uploadFile(selectedFiles[i])) uploadSuccessful = false
        }
        // An empty selectedFiles list never enters the loop, so it counts as success.
        return if (uploadSuccessful) {
            DropBoxHelper.UploadResult(uploadSuccessful, "files successfully uploaded")
        } else {
            DropBoxHelper.UploadResult(uploadSuccessful, errorMessage)
        }
    }
}
