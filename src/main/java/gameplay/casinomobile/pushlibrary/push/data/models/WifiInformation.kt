package gameplay.casinomobile.pushlibrary.push.data.models

import android.net.wifi.WifiInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The Wi-Fi connection, all null when there is none.
 */
class WifiInformation(wifiInfo: WifiInfo?) {
    @SerializedName("ssid") @Expose val ssid: String? = wifiInfo?.ssid
    @SerializedName("bssid") @Expose val bssid: String? = wifiInfo?.bssid
    @SerializedName("rssi") @Expose val rssi: Int? = wifiInfo?.rssi
    @SerializedName("linkSpeed") @Expose val linkSpeed: Int? = wifiInfo?.linkSpeed
}
