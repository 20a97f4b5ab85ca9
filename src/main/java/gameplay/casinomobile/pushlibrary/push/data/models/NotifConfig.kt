/*
 * Holds the personal, general and public notification switches for Gson under keys ending in
 * _settings.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.pushlibrary.push.data.local.NotifToggles

/**
 * Kotlin evaluates each default when the constructor is called, so an omitted argument takes the
 * current NotifToggles value.
 */
data class NotifConfig(
    @SerializedName("personal_settings") @Expose var personalSettings: Boolean? = NotifToggles.personalNotifs,
    @SerializedName("general_settings") @Expose var generalSettings: Boolean? = NotifToggles.generalNotifs,
    @SerializedName("public_settings") @Expose var publicSettings: Boolean? = NotifToggles.publicNotifs
)
