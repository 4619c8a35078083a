package LR

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Telephony
import androidx.core.content.ContextCompat

/** Call reminders need the phone state permission. */
object CallPermissionChecker {
    /**
     * Checks READ_PHONE_STATE only; a denied permission and one never requested both give false.
     */
    @JvmStatic
    fun isGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

    /**
     * With no default SMS app the package is null, which never equals packageName, so this gives
     * false.
     */
    @JvmStatic
    fun isDefaultSmsApp(context: Context): Boolean =
        Telephony.Sms.getDefaultSmsPackage(context) == context.packageName

    /** Whether SMS are sent by the app itself: the setting is on and the device has telephony. */
    @JvmStatic
    fun canSendSms(context: Context): Boolean =
        Preferences.isSmsDirectSendEnabled(context) &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING)
}
