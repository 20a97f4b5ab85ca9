/*
 * Gson-serializable crash report bundling device identity and metadata, push token, optional
 * member details and an error message.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import gameplay.casinomobile.pushlibrary.push.utils.deviceutils.DeviceUtil

data class CrashDetails(
    @SerializedName("deviceId")
    @Expose
    var deviceId: String? = null,
    @SerializedName("deviceMeta")
    @Expose
    var deviceMeta: Device? = null,
    @SerializedName("deviceToken")
    @Expose
    var deviceToken: String? = null,
    @SerializedName("member")
    @Expose
    var member: UserDetails? = null,
    @SerializedName("error")
    @Expose
    var error: String? = null
) {

    /**
     * Collects the device ID, device info and token from DeviceUtil using the given context.
     * member is always null on this path.
     */
    constructor(context: Context, error: String) : this(
        deviceId = DeviceUtil.getDeviceId(context),
        deviceMeta = DeviceUtil.getDeviceInfo(context),
        deviceToken = DeviceUtil.getDeviceToken(context),
        member = null,
        error = error
    )
}
