package LR

import android.content.Context
import com.welrolix.LifeReminders.Services.SyncIntentServiceWorker
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

/**
 * Sync requests after local changes, and this device's registration id.
 */
object SyncStatus {
    /** Marks that a sync is due; the sync worker goes on while one is. */
    @JvmStatic
    fun markChanged(value: Boolean) {
        AppState.setPendingSync(value)
    }

    /** Asks for a sync when a sync user is signed in; force syncs even with no local change. */
    @JvmStatic
    fun requestSync(context: Context, force: Boolean) {
        // Until the app instance exists, nothing is marked and nothing is queued.
        val app = LifeReminderApp.getInstance() ?: return
        if (!app.databaseHelperService.isSyncEnabled()) return
        // The flag is set before the work is queued, so the worker finds a pending sync when it
        // starts.
        markChanged(true)
        SyncIntentServiceWorker.enqueueSync(context, force, false)
    }

    /** This device's push registration id, as the sync server knows it. */
    @JvmStatic
    fun getDeviceRegId(context: Context): String = ReminderDatabase.getSettingValue(context, "registration_id")

    /** Keeps a new push token as this device's registration id and gives the id it replaces. */
    @JvmStatic
    fun buildRegistrationId(context: Context, token: String?): String {
        // The old id is read before the save overwrites it. A null token is stored as the empty
        // string.
        val oldId = getDeviceRegId(context)
        ReminderDatabase.saveSetting(context, "registration_id", token ?: "")
        return oldId
    }
}
