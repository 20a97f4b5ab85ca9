/*
 * Request body holding a device token, device ID, emulator and root flags, and a payload typed as
 * the Google API client's JsonWebToken.Payload, not this package's Payload; SerializedName fixes
 * the JSON keys, including the capitalised "DeviceToken" and "DeviceID".
 */
package rootdetection.model

import com.google.api.client.json.webtoken.JsonWebToken
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceInfoRequest(
    @Expose
    @SerializedName("payload")
    var payload : JsonWebToken.Payload? = null,

    @Expose
    @SerializedName("DeviceToken")
    var deviceToken: String? = null,

    @Expose
    @SerializedName("DeviceID")
    var deviceID: String? = null,

    @Expose
    @SerializedName("isEmulator")
    var isEmulator: Boolean? = null,
    
    @Expose
    @SerializedName("isRooted")
    var isRooted: Boolean? = null
)
