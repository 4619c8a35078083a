/*
 * Starts a view intent on a stored media URI with read access granted; an empty string opens
 * nothing, and a missing handler app is reported, not thrown.
 */
package LR

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a reminder's attached media in the app that shows it.
 */
object ContactShortcutHelper {
    @JvmStatic
    fun openMedia(context: Context, media: String) {
        if (media.isEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(media))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.report(context, e)
        }
    }
}
