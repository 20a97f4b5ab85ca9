/*
 * Copies a NetworkInfo snapshot into exposed fields for Gson. The values are read once at
 * construction, so later network changes do not alter them.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.net.NetworkInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Covers the deprecated NetworkInfo reads in every property below.
 */
@Suppress("DEPRECATION")
class NetworkInformation(networkInfo: NetworkInfo) {
    @SerializedName("type") @Expose val type: String? = networkInfo.typeName
    @SerializedName("subtype") @Expose val subtype: String? = networkInfo.subtypeName
    @SerializedName("state") @Expose val state: String? = networkInfo.state?.name
    @SerializedName("connected") @Expose val connected: Boolean = networkInfo.isConnected
    @SerializedName("extraInfo") @Expose val extraInfo: String? = networkInfo.extraInfo
}
