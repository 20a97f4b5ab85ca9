/*
 * Groups device, user, device metadata and session token for Gson under their SerializedName keys.
 * Every field is nullable and starts as null.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShortRegister(
    @SerializedName("device") @Expose var device: Device? = null,
    @SerializedName("user") @Expose var user: UserDetails? = null,
    @SerializedName("deviceMeta") @Expose var deviceMeta: DeviceMeta? = null,
    @SerializedName("sessionToken") @Expose var sessionToken: String? = null
)
