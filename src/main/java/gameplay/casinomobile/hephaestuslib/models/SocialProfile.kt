/*
 * Models a social login profile as three nested Gson-mapped data classes. SocialProfile tags a
 * ProfileData with a source string, and ProfileData carries the user's names, links and a required
 * AccessToken. Inner JSON keys are snake_case, while source and profileData are not, and
 * @SerializedName maps them all onto camelCase properties.
 */
package gameplay.casinomobile.hephaestuslib.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Social profile model that can hold a profile from multiple sources.
 *
 * @property source The source for this profile object.
 * @property profileData The profile data from the social platform.
 */
data class SocialProfile(
    @SerializedName("source")
    @Expose
    val source : String,
    @SerializedName("profileData")
    @Expose
    val profileData : ProfileData )
{
    /**
     * Every profile field defaults to null, so callers set only what a source supplies.
     * accessToken has no default, though, and must always be passed when the class is built from
     * Kotlin.
     */
    data class ProfileData(
        @SerializedName("user_id")
        @Expose
        val userId : String? = null,

        @SerializedName("first_name")
        @Expose
        val firstName : String? = null,

        @SerializedName("middle_name")
        @Expose
        val middleName : String? = null,

        @SerializedName("last_name")
        @Expose
        val lastName : String? = null,

        @SerializedName("name")
        @Expose
        val name : String? = null,

        @SerializedName("link_uri")
        @Expose
        val linkUri : String? = null,

        @SerializedName("profile_pic_url")
        @Expose
        val profilePicUrl : String? = null,

        @SerializedName("access_token")
        @Expose
        val accessToken : AccessToken
    ) {
        /**
         * Each token field defaults to null, so an empty AccessToken() can be built when a source
         * gives no token, permissions or expiry.
         */
        data class AccessToken(
            @SerializedName("permissions")
            @Expose
            val permissions : Array<String>? = null,

            @SerializedName("token")
            @Expose
            val token : String? = null,

            @SerializedName("expiry")
            @Expose
            val expiry : Long? = null
        )
    }
}
