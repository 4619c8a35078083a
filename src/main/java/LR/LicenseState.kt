package LR

import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

/** Whether this install is licensed, as last read by [refresh]. */
class LicenseState private constructor() {
    var isLicensed = false
        private set

    fun refresh() {
        // Throws when the app instance is null; until this runs, isLicensed stays false.
        isLicensed = DonateChecker.isDonateUnlocked(LifeReminderApp.getInstance()!!)
    }

    companion object {
        private val instance = LicenseState()

        @JvmStatic
        fun getInstance(): LicenseState = instance
    }
}
