/*
 * Gathers device identity and hardware details for the push library. It builds a Device from the
 * Android ID, the Pushy token, a fixed OS name and the model, and lists the installed
 * applications. It also builds a DeviceMeta copied from Build fields. Each call reads current
 * values; nothing is cached.
 */
package gameplay.casinomobile.pushlibrary.push.utils.deviceutils

import android.content.Context
import android.os.Build
import android.provider.Settings

import gameplay.casinomobile.pushlibrary.push.data.models.ApplicationInformation
import gameplay.casinomobile.pushlibrary.push.data.models.Device
import gameplay.casinomobile.pushlibrary.push.data.models.DeviceMeta
import gameplay.casinomobile.pushlibrary.push.data.models.request.Apps

import me.pushy.sdk.Pushy

object DeviceUtil {

    val TAG = "DeviceUtil"

    fun getDeviceInfo(context: Context): Device {
        return Device().apply {
            deviceId = DeviceUtil.getDeviceId(context)
            deviceToken = DeviceUtil.getDeviceToken(context)
            deviceOs = "ANDROID"
            deviceName = Build.MODEL
        }
    }

    /**
     * Returns an empty string when Pushy has no stored credentials, so callers always get a
     * non-null token.
     */
    fun getDeviceToken(context: Context): String = Pushy.getDeviceCredentials(context)?.token
        ?: ""

    fun getDeviceId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getInstalledApps(context: Context): Apps {

        // Each application reported by the package manager with flags 0 is wrapped in
        // ApplicationInformation, together with the context, and returned as an array.
        return Apps(context.packageManager.getInstalledApplications(0)
        .map {
            ApplicationInformation(context, it)
        }
        .toTypedArray())
    }

    /**
     * Copies Build fields one to one, with industrialDesign holding Build.DEVICE; radioVersion can
     * be null when the radio version is unknown.
     */
    fun getDeviceMeta() : DeviceMeta {
        return DeviceMeta().apply {
            osVersion = Build.VERSION.RELEASE
            board = Build.BOARD
            bootloader = Build.BOOTLOADER
            brand = Build.BRAND
            industrialDesign = Build.DEVICE
            display = Build.DISPLAY
            fingerprint = Build.FINGERPRINT
            hardware = Build.HARDWARE
            host = Build.HOST
            manufacturer = Build.MANUFACTURER
            product = Build.PRODUCT
            type = Build.TYPE
            user = Build.USER
            radioVersion = Build.getRadioVersion()
        }
    }

}
