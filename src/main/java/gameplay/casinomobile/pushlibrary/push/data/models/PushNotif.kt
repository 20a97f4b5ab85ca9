/*
 * Holds one push payload that Gson fills from JSON. Every property is nullable or has a default,
 * so a missing key leaves null or 0 instead of failing. The nullable vibrate, sounds and lights
 * flags are passed to whenNotNullOrIsTrue when the notification is built. displayType is compared
 * with the constants below, and as a data class, equality covers every property.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One push as the backend sends it (the "push" JSON of an FCM or Pushy message, or a scheduled local
 * notification).
 */
data class PushNotif(
    @SerializedName("defaultTitle") @Expose var defaultTitle: String? = null,
    @SerializedName("defaultSubject") @Expose var defaultSubject: String? = null,
    @SerializedName("defaultMessage") @Expose var defaultMessage: String? = null,
    @SerializedName("defaultImageUrl") @Expose var defaultImageUrl: String? = null,
    @SerializedName("displayType") @Expose var displayType: String? = null,
    @SerializedName("deepLink") @Expose var deepLink: String? = null,
    @SerializedName("downloadUrl") @Expose var downloadUrl: String? = null,
    @SerializedName("notifType") @Expose var notifType: String? = null,
    @SerializedName("source") @Expose var source: String? = null,
    @SerializedName("packageName") @Expose var packageName: String? = null,
    @SerializedName("targetPackage") @Expose var targetPackage: String? = null,
    @SerializedName("showAsPopup") @Expose var showAsPopup: Boolean? = null,
    @SerializedName("showInHistory") @Expose var showInHistory: Boolean? = null,
    @SerializedName("vibrate") @Expose var vibrate: Boolean? = null,
    @SerializedName("sounds") @Expose var sounds: Boolean? = null,
    @SerializedName("lights") @Expose var lights: Boolean? = null,
    /** When the notification is taken down, epoch ms; 0 keeps it. */
    @SerializedName("endAt") @Expose var endAt: Long = 0
) {
    /**
     * showPushNotification compares displayType with these strings. A null or blank displayType
     * takes the same custom-layout branch as image-only or text-only whenever an image URL is set.
     */
    companion object {
        const val SOURCE_FCM = "fcm"
        const val DISPLAY_TYPE_IMAGE_ONLY = "imageOnly"
        const val DISPLAY_TYPE_TEXT_ONLY = "textOnly"
        const val DISPLAY_TYPE_IMAGE_WITH_TEXT = "imageWithText"
    }
}
