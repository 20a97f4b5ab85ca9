/*
 * Schedules locally defined notifications from a downloaded config as exact alarms that fire a
 * NotificationPublisher broadcast, and builds the URL that config is fetched from.
 * scheduleConfigPush records the config version, picks the notification list for the device
 * language and passes each entry to scheduleSingle. scheduleSingle skips uuids already held in the
 * shared LocalNotifState sets and turns the entry's type and params into a trigger time.
 * setNotifSchedule then sets one alarm per repetition, passing the notification and its params to
 * the receiver as JSON extras.
 */
package gameplay.casinomobile.pushlibrary.push.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.local.LocalNotifState
import gameplay.casinomobile.pushlibrary.push.data.models.LocalNotifConfig
import gameplay.casinomobile.pushlibrary.push.data.models.LocalNotifConfig.InjectConfig.LocalNotifs
import gameplay.casinomobile.pushlibrary.push.data.models.LocalNotifConfig.InjectConfig.LocalNotifs.ScheduledParams
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.receivers.NotificationPublisher

import java.util.Date
import java.util.Locale

public class LocalNotifUtils {

    companion object {


        val gson: Gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()

        val TAG = "LocalNotifUtils"




        /**
         * With a null clazz every entry is still marked as registered in LocalNotifState, but no
         * alarm is set, because setNotifSchedule does nothing without a receiver class.
         */
        fun scheduleConfigPush(context: Context, clazz: Class<out NotificationPublisher>?,  localNotifConfig: LocalNotifConfig) {

            // The version is stored and reported before anything else, even when injectConfig is
            // null and nothing gets scheduled.
            LocalNotifState.version = localNotifConfig.version

            PushModule.eventTracker?.setScheduledNotifVersion(localNotifConfig.version?.also { Log.d(TAG, "local notif version is $it") })

            var localNotifList :Iterable<LocalNotifs>? = null


            // Only the first two letters of the device language choose the list, and a null list
            // for that language falls back to localNotifsDefault. For example, a Thai device uses
            // localNotifsTh, while a French one uses localNotifsEn and then the default. Java's
            // Locale reports Indonesian as "in", which is matched to localNotifsId.
            localNotifConfig.injectConfig?.apply {


                /*
                 try the channel of the device language first, then the default one
                 */


                localNotifList = when (Locale.getDefault().language.toLowerCase(Locale.getDefault()).substring(0,2).also { Log.d(TAG, "language code: $it") }) {

                    "zh" -> localNotifsZh ?: localNotifsDefault
                    "ko" -> localNotifsKo ?: localNotifsDefault
                    "ja" -> localNotifsJa ?: localNotifsDefault
                    "th" -> localNotifsTh ?: localNotifsDefault
                    "km" -> localNotifsKm ?: localNotifsDefault
                    "in" -> localNotifsId ?: localNotifsDefault
                    "vi" -> localNotifsVi ?: localNotifsDefault

                    //"en" and any other language
                    else -> localNotifsEn ?: localNotifsDefault
                }


            }


            // When no list is found nothing is scheduled; otherwise entries are handled in list
            // order.
            localNotifList?.apply { forEach { scheduleSingle(context, clazz, it) } }


        }

        /**
         * Entries are keyed by notifUuid: the first call for a uuid registers and schedules it,
         * and later calls with that uuid only log, so applying the same config twice does not
         * duplicate alarms.
         */
        fun scheduleSingle(context: Context, clazz: Class<out NotificationPublisher>?, localNotif: LocalNotifs) {

            Log.d(TAG, "localnotif: $localNotif")

            //if set already doesn't contain the notif uuid, add it to the set and schedule notification, else do nothing
            if (LocalNotifState.setLocalPushIds.contains(localNotif.notifUuid).not()) {
                // The uuid is recorded before scheduling, so it stays registered even if no alarm
                // is set, for example when every trigger time is already past.
                LocalNotifState.setLocalPushIds.add(localNotif.notifUuid)


                //pushes that must not be cancelled on user login are remembered by their id
                if(localNotif.scheduleParams.cancelAfterAuth.not()) {
                    Log.d(TAG, "Local push will NOT be cancelled on user login")
                    // Stores uuid.hashCode() as a string, the same value setNotifSchedule uses as
                    // NOTIFICATION_ID and as the first alarm's request code; repetitions use the
                    // codes after it.
                    LocalNotifState.localPushToNotCancelOnUserLogin.add(localNotif.notifUuid.hashCode().toString())
                }else {
                    Log.d(TAG, "Local push will be cancelled on user login")
                }

                // Type "delayed" takes delay as an offset from now. Every other type takes exact,
                // which only type "scheduled" treats as an absolute epoch time. A missing value
                // becomes 0, which for "scheduled" is a past time and is skipped.
                setNotifSchedule(
                    context,
                    clazz,
                    localNotif.notifUuid,

                    if(localNotif.type == "delayed") localNotif.scheduleParams.delay ?: 0L else localNotif.scheduleParams.exact ?: 0L
                    ,

                    localNotif.notification,
                    localNotif.type == "scheduled",
                    localNotif.scheduleParams.repeatAfter,
                    localNotif.scheduleParams.repeatCount,
                    localNotif.scheduleParams
                )
            } else {
                Log.d(TAG, "LocalNotif already registered")
            }
        }


        private fun setNotifSchedule(
            context: Context, clazz: Class<out NotificationPublisher>?, uniqueStringId: String,
            delay: Long,
            pushNotif: PushNotif?,
            isFixedTime: Boolean = false,

            repeatAfter: Long?,
            repeatCount: Int?,
            scheduleParams: ScheduledParams? = null
        ) {

            if (clazz != null) {
                // The hash of the string id is both the notification id and the base request code;
                // repetition i uses id + i, so each alarm gets its own PendingIntent rather than
                // replacing the last one.
                val id = uniqueStringId.hashCode()
                val notificationIntent = Intent(context, clazz)
                notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id)
                notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_STRING_ID, uniqueStringId)
                notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_PUSHNOTIF_STRING, gson.toJson(
                    pushNotif, PushNotif::class.java))


                // The schedule extra is added only when params are given.
                scheduleParams?.also {
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SCHEDULE_STRING, gson.toJson(
                        it, ScheduledParams::class.java))
                }



                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // A null repeatCount gives one alarm, and 0 or less gives none. For example, a
                // delayed entry with delay 60000, repeatAfter 3600000 and repeatCount 3 fires at
                // now+1 min, now+61 min and now+121 min, with request codes id, id+1 and id+2.
                for (i in 0 until (repeatCount ?: 1)) {

                    val intent = PendingIntent.getBroadcast(
                        context, id + i, notificationIntent,
                        0
                    )


                    val scheduleAs: Long = if (isFixedTime) delay else System.currentTimeMillis() + delay
                    // A null repeatAfter puts every repetition at the same time.
                    val scheduleAt: Long = scheduleAs + i * (repeatAfter ?: 0)

                    Log.d(TAG, "iteration: $i")


                    // Times not in the future are skipped, so a past first time still lets later
                    // repetitions be scheduled.
                    if (scheduleAt > System.currentTimeMillis()) {

                        Log.d(TAG, Date(scheduleAt).toString())

                        // On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire while
                        // the device is idle; older versions use setExact.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                scheduleAt,
                                intent
                            )
                        } else {
                            alarmManager.setExact(
                                AlarmManager.RTC_WAKEUP,
                                scheduleAt,
                                intent
                            )
                        }
                    }
                }
            }
        }


    }


}

/**
 * Returns null for a null or empty subDomain. Otherwise it appends the config path, whose v=1
 * query value is then replaced with the current time.
 */
fun buildLocalNotifUrl(subDomain: String?): String? {
    return if (subDomain.isNullOrEmpty()) null else subDomain.plus("/_secure/ajax/api/apivx/localpush/android/config.json?v=1").appendMicroTimeToManifestUrl()


}

/**
 * Replaces every "v=1" in the string with v=<current epoch milliseconds>, so the query value
 * changes on each call.
 */
fun String.appendMicroTimeToManifestUrl(): String {
    return replace("v=1", "v=${System.currentTimeMillis()}")
}
