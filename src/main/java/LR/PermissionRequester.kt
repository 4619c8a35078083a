/*
 * Picks Android runtime permission names by SDK level or device capability, works out which of
 * them are not yet granted, and requests only those through EasyPermissions. requestPermissions
 * runs filterDeniedPermissions first, so a fully granted set never reaches EasyPermissions.
 * Storage is handled separately: getMissingStoragePermissions leaves out write access when
 * DeviceCapabilities reports scoped storage. No state is kept, and grant status is read from the
 * context on every call.
 */
package LR

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.EasyPermissions

object PermissionRequester {

    fun getReadStoragePermission(): String {
        return when {
            // Whenever DeviceCapabilities reports that the audio media permission applies, it
            // replaces the general storage read permission.
            DeviceCapabilities.usesMediaAudioPermission() -> android.Manifest.permission.READ_MEDIA_AUDIO
            else -> android.Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }

    fun getBackgroundLocationPermissions(): Array<String> {
        return arrayOf(
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    fun getLocationPermissions(): Array<String> {
        return when {
            Build.VERSION.SDK_INT < 29 -> {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            Build.VERSION.SDK_INT == 29 -> {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            }
            // Only API 31 and above adds coarse location alongside fine location. API 29 and API
            // 30 (the else branch) get fine location alone, the same as below 29.
            Build.VERSION.SDK_INT >= 31 -> {
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            }
            else -> {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            }
        }
    }

    /**
     * Keeps every permission whose check is anything other than GRANTED, in input order. An empty
     * vararg gives an empty array.
     */
    fun filterDeniedPermissions(context: Context, vararg permissions: String) : Array<String> {
        val values = permissions.filter { permission ->
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        }

        return values.toTypedArray()
    }

    fun getMissingStoragePermissions(context: Context): Array<String> {
        val readGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val writeGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        val permissions = mutableListOf<String>()

        // Read and write are checked separately. For example, on a scoped-storage device with
        // nothing granted, the result is just READ_EXTERNAL_STORAGE.
        if (!writeGranted && !DeviceCapabilities.hasScopedStorage()) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!readGranted) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        return permissions.toTypedArray()
    }

    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg permissions: String) {
        val missingAccessLocationPermissions = filterDeniedPermissions(activity, *permissions)

        // When everything is already granted, nothing is requested and no rationale is shown.
        if (missingAccessLocationPermissions.isEmpty()) {
            return
        }

        EasyPermissions.requestPermissions(activity, rationale, requestCode, *missingAccessLocationPermissions)
    }
}
