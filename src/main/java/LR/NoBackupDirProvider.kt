/*
 * Returns the context's directory for files excluded from automatic backup.
 */
package LR

import android.content.Context
import java.io.File

object NoBackupDirProvider {
    @JvmStatic
    fun getNoBackupDir(context: Context): File {
        return context.noBackupFilesDir
    }
}
