package LR

import android.content.Context
import android.os.Build
import android.telephony.SmsManager

/**
 * The SMS manager of the SIM chosen in the settings, or the default one.
 */
object SimRepository {
    @JvmStatic
    fun getSmsManager(context: Context): SmsManager {
        val sim = Preferences.getCurrentSim(context)
        val manager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }
        return if (sim == -1) manager else manager.createForSubscriptionId(sim)
    }
}
