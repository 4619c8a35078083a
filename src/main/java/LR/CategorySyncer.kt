package LR

import android.content.Context

/**
 * Tells the sync server about categories removed on this device.
 */
object CategorySyncer {
    /** A category deleted here is deleted on the server at the next sync of a signed-in user. */
    @JvmStatic
    fun deleteRemote(context: Context, categoryUid: String) {
        SyncStatus.requestSync(context, true)
    }
}
