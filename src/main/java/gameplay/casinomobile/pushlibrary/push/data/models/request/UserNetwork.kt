package gameplay.casinomobile.pushlibrary.push.data.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.pushlibrary.push.data.models.NetworkInformation
import gameplay.casinomobile.pushlibrary.push.data.models.WifiInformation

class UserNetwork(
    @SerializedName("userNetworkInfo") @Expose val userNetworkInfo: NetworkInformation?,
    @SerializedName("wifiInfo") @Expose val wifiInfo: WifiInformation,
    @SerializedName("allNetworkInfo") @Expose val allNetworkInfo: Array<NetworkInformation?>?
)
