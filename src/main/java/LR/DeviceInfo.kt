package LR

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** Facts about this device. */
class DeviceInfo(private val context: Context) {
    /** The device's id for this app (Settings.Secure.ANDROID_ID). */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
