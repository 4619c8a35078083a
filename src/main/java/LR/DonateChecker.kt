/*
 * Decides whether supporter features count as unlocked and reports one analytics event. It
 * combines a stored device id, a lookup of a separate supporter package, a flag read through
 * Logger and a stored license value. isDonateUnlocked combines the other checks, and each call
 * reads package and preference state afresh with nothing cached.
 */
package LR

import android.content.Context
import android.content.pm.PackageManager

object DonateChecker {

    private const val DONATE_PACKAGE = "com.example.sampleapp.supporter"

    @JvmStatic
    fun isDonateInstalled(context: Context): Boolean {
        // Reading versionCode only forces the lookup; a missing package throws
        // NameNotFoundException, which becomes false.
        return try {
            context.packageManager.getPackageInfo(DONATE_PACKAGE, PackageManager.GET_ACTIVITIES).versionCode
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isDonateUnlocked(context: Context): Boolean {

        // A stored status is enough; the package checks are skipped
        if (hasStoredStatus(context)) {
            return true
        }

        // Without a stored status, the package must exist, the Logger flag must be set, and both
        // the install check and the license value must pass.
        try {
            context.packageManager.getPackageInfo(DONATE_PACKAGE, PackageManager.GET_CONFIGURATIONS)

            val flagSet = Logger.isFlagSet(context, DONATE_PACKAGE)

            if (!flagSet) {
                return false
            }

            val versionExists =
                isDonateInstalled(context)

            if (versionExists && isWarezFlagSet(context)) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return false
    }

    fun hasStoredStatus(context: Context): Boolean {
        return Preferences.getDeviceId(context).isNotEmpty()
    }

    fun isWarezFlagSet(context: Context): Boolean {
        return Preferences.getLicense(context) == "1"
    }

    /**
     * Logs a warez-download status event when the Donate package is installed and flagged.
     */
    fun reportWarezDownload(context: Context) {
        if (!isDonateInstalled(context)) return
        val flag = Logger.isFlagSet(context, DONATE_PACKAGE)
        if (flag) {
            AnalyticsTracker.logEvent(
                context,
                "app_info",
                "app_version_status",
                "status_warez_download"
            )
        }
    }
}
