/*
 * These classes are Gson models for a config whose injectConfig object holds a separate list of
 * local notifications under each of eight locale keys. Each entry pairs a notifUuid and type
 * string with a PushNotif payload and a ScheduledParams block of optional timing fields. The
 * @Expose marks matter only when Gson is built to exclude fields without that annotation.
 */
package gameplay.casinomobile.localnotifscheduler.data.local.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif

/**
 * Gson does not enforce Kotlin nullability, so the non-null injectConfig, and likewise notifUuid,
 * type, notification and scheduleParams below, depend on the JSON supplying them.
 */
data class LocalNotifConfig(
    @SerializedName("injectConfig")
    @Expose
    val injectConfig: InjectConfig
) {
    /**
     * Every locale list is nullable: when a locale key is absent from the JSON, its property is
     * left null rather than set to an empty list, so readers must check for both null and empty.
     */
    data class InjectConfig(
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
        val localNotifsVi: List<LocalNotifs>?
    ) {
        /**
         * A LocalNotifs entry is one notification for its locale list; within ScheduledParams
         * every field is nullable, so delay, exact, repeatAfter, repeatCount and cancelAfterAuth
         * may each be missing independently.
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
             * Scheduled Tasks parameters
             */
            data class ScheduledParams(
                @SerializedName("delay")
                @Expose
                val delay: Long?,

                @SerializedName("cancelAfterAuth")
                @Expose
                val cancelAfterAuth: Boolean?,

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
