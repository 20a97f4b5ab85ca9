/*
 * Holds nullable strings that Gson turns into a JSON object. Each field carries @Expose, which
 * PushModule's gson needs before it writes a field. SerializedName fixes each JSON key, so
 * renaming a property keeps the wire format. Unset fields stay null, and a default Gson leaves
 * null fields out of its output.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The device's build properties, sent with a login.
 */
class DeviceMeta {
    @SerializedName("osVersion") @Expose var osVersion: String? = null
    @SerializedName("board") @Expose var board: String? = null
    @SerializedName("bootloader") @Expose var bootloader: String? = null
    @SerializedName("brand") @Expose var brand: String? = null
    @SerializedName("industrialDesign") @Expose var industrialDesign: String? = null
    @SerializedName("display") @Expose var display: String? = null
    @SerializedName("fingerprint") @Expose var fingerprint: String? = null
    @SerializedName("hardware") @Expose var hardware: String? = null
    @SerializedName("host") @Expose var host: String? = null
    @SerializedName("manufacturer") @Expose var manufacturer: String? = null
    @SerializedName("product") @Expose var product: String? = null
    @SerializedName("type") @Expose var type: String? = null
    @SerializedName("user") @Expose var user: String? = null
    @SerializedName("radioVersion") @Expose var radioVersion: String? = null
}
