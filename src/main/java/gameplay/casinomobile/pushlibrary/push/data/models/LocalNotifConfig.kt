/*
 * Describes a local-notification configuration read from JSON by Gson. A top-level object carries
 * a version string and an injectConfig. The injectConfig holds one default notification list plus
 * one list per locale. Each entry pairs an identifier and a type with a PushNotif payload and its
 * scheduling parameters. The classes hold data only and carry no logic.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * SerializedName ties each property to its JSON key, so renaming a Kotlin property leaves the wire
 * format unchanged. Both fields are nullable, so a missing key yields null.
 */
data class LocalNotifConfig(
    @SerializedName("injectConfig")
    @Expose
    val injectConfig: InjectConfig?,
    @SerializedName("v")
    @Expose
    val version: String?
) {

    /**
     * Each list is read from a key ending in a lowercase language-region tag, for example
     * localNotifs_zh-cn for localNotifsZh; localNotifsDefault has no tag. An absent key leaves its
     * list null rather than empty.
     */
    data class InjectConfig(
        @SerializedName("localNotifsDefault")
        @Expose
        val localNotifsDefault: List<LocalNotifs>?,

        @SerializedName("localNotifs_en-us")
        @Expose
        val localNotifsEn: List<LocalNotifs>?,

        @SerializedName("localNotifs_zh-cn")
        @Expose
        val localNotifsZh: List<LocalNotifs>?,

        @SerializedName("localNotifs_id-id")
        @Expose
        val localNotifsId: List<LocalNotifs>?,

        @SerializedName("localNotifs_ja-jp")
        @Expose
        val localNotifsJa: List<LocalNotifs>?,

        @SerializedName("localNotifs_km-kh")
        @Expose
        val localNotifsKm: List<LocalNotifs>?,

        @SerializedName("localNotifs_ko-kr")
        @Expose
        val localNotifsKo: List<LocalNotifs>?,

        @SerializedName("localNotifs_th-th")
        @Expose
        val localNotifsTh: List<LocalNotifs>?,

        @SerializedName("localNotifs_vi-vn")
        @Expose
        val localNotifsVi: List<LocalNotifs>?,
    ) {

        /**
         * One scheduled notification entry, whose four properties are all declared non-null.
         */
        data class LocalNotifs(
            @SerializedName("notifUuid")
            @Expose
            val notifUuid: String,
            @SerializedName("type")
            @Expose
            val type: String,
            @SerializedName("notification")
            @Expose
            val notification: PushNotif,
            @SerializedName("scheduleParams")
            @Expose
            val scheduleParams: ScheduledParams
        ) {

            /**
             * Every timing field is nullable, so an absent key stays distinct from zero.
             * cancelAfterAuth is a non-null Boolean, so it ends up false when its key is missing.
             */
            data class ScheduledParams(
                @SerializedName("delay")
                @Expose
                val delay: Long?,
                @SerializedName("cancelIfAppLaunchedWithin")
                @Expose
                val cancelIfAppLaunchedWithin: Long?,
                @SerializedName("cancelAfterAuth")
                @Expose
                val cancelAfterAuth: Boolean = false,
                @SerializedName("exact")
                @Expose
                val exact: Long?,
                @SerializedName("repeatAfter")
                @Expose
                val repeatAfter: Long?,
                @SerializedName("repeatCount")
                @Expose
                val repeatCount: Int?
            )
        }
    }
}
