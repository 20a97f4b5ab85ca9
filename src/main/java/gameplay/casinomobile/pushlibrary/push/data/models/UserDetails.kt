/*
 * Holds user identifiers and settings for Gson, which maps each field to its SerializedName key,
 * so JSON "lang" fills lang. Expose matters only when Gson is built to exclude fields without it.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDetails(
    @Expose
    @SerializedName("_id")
    var _id: String? = null,
    @Expose
    @SerializedName("operatorId")
    var operatorId: String?= null,
    @Expose
    @SerializedName("memberId")
    var memberId: String? = null,
    @Expose
    @SerializedName("username")
    var username: String? = null,
    @Expose
    @SerializedName("rGroup")
    var rGroup: String? = null,
    @Expose
    @SerializedName("currency")
    var currency: String? = null,
    @Expose
    @SerializedName("lang")
    var lang: String? = null,
)
