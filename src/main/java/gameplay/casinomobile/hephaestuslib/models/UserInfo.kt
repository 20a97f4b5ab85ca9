/*
 * Maps a user's account record from PascalCase JSON keys onto camelCase Kotlin properties through
 * Gson annotations.
 */
package gameplay.casinomobile.hephaestuslib.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The three strings may be left out, but isTestAccount and memberId have no defaults and must be
 * passed.
 */
data class UserInfo(
    @SerializedName("CurrencyCode")
    @Expose
    val currencyCode: String? = null,

    @SerializedName("RiskId")
    @Expose
    val riskId: String? = null,

    @SerializedName("ProductToken")
    @Expose
    val productToken: String? = null,

    @SerializedName("IsTestAccount")
    @Expose
    val isTestAccount: Boolean,

    @SerializedName("MemberId")
    @Expose
    val memberId: Long
)
