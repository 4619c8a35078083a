package LR

import android.content.Context
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

/**
 * Sync requests after local changes.
 */
object SyncStatus {
    @Volatile
    private var changed = false

    /** Marks that local data changed and waits for the next sync. */
    @JvmStatic
    fun markChanged(value: Boolean) {
        changed = value
    }

    /** Asks for a sync when a sync user is signed in; force asks even with no local change. */
    @JvmStatic
    fun requestSync(context: Context, force: Boolean) {
        val app = LifeReminderApp.getInstance() ?: return
        if (!app.databaseHelperService.isSyncEnabled()) return
        markChanged(true)
    }
}
