package LR

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

/**
 * The SMS manager of the SIM slot chosen in the settings, or the default one.
 */
object SimRepository {
    @JvmStatic
    fun getSmsManager(context: Context): SmsManager {
        val slot = Preferences.getCurrentSim(context)
        // From Android 12 (S) the manager comes from the system service. Before that, getDefault
        // is used.
        val manager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }
        // -1 means no slot was chosen. A chosen slot with no active subscription also falls back
        // to the default manager.
        if (slot == -1) return manager
        val subscription = getActiveSubscriptions(context).firstOrNull { it.simSlotIndex == slot } ?: return manager
        return manager.createForSubscriptionId(subscription.subscriptionId)
    }

    /** The active SIM subscriptions; reading them needs READ_PHONE_STATE. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getActiveSubscriptions(context: Context): List<SubscriptionInfo> =
        context.getSystemService(SubscriptionManager::class.java).activeSubscriptionInfoList ?: emptyList()
}
