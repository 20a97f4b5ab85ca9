/*
 * Gson-mapped device record whose property names, including the underscore-prefixed _id, fix the
 * JSON keys read and written.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("deviceId")
    @Expose
    var deviceId: String? = null,
    @SerializedName("deviceToken")
    @Expose
    var deviceToken: String? = null,
    @SerializedName("deviceOs")
    @Expose
    var deviceOs: String? = null,
    @SerializedName("deviceName")
    @Expose
    var deviceName: String? = null,
    @SerializedName("_id")
    @Expose
    var _id: String? = null
)
