/*
 * Turns a downloaded LocalNotifConfig into exact AlarmManager alarms that later fire
 * NotificationPublisher. scheduleConfigPush picks the notification list for the device language
 * and skips uuids already in LocalNotifState.setLocalPushIds. It passes each new uuid to
 * setNotifSchedule, which serializes the PushNotif into the intent and sets one alarm per
 * repetition. The file also builds an OkHttp client builder that uses the platform's default trust
 * store.
 */
package gameplay.casinomobile.localnotifscheduler.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import gameplay.casinomobile.localnotifscheduler.data.local.LocalNotifState
import gameplay.casinomobile.localnotifscheduler.data.local.models.LocalNotifConfig
import gameplay.casinomobile.localnotifscheduler.localpush.NotificationPublisher
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif

import java.security.KeyStore
import java.security.SecureRandom
import java.util.Locale

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

class LocalNotifUtils {

    companion object {

        val TAG = LocalNotifUtils::class.java.simpleName
        val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

        fun scheduleConfigPush(context: Context, localNotifConfig: LocalNotifConfig) {
            val defaultLocale = Locale.getDefault()
            // Only the first two letters of the lowercased language code are used to pick a list.
            val language = defaultLocale.language.toLowerCase().substring(0, 2)

            // Java reports Indonesian as "in", hence localNotifsId. Any unlisted language falls
            // back to English, and a null list schedules nothing.
            val languageLocalNotif = when(language) {

                "in" ->
                    localNotifConfig.injectConfig.localNotifsId
                "en" ->
                    localNotifConfig.injectConfig.localNotifsEn
                "ja" ->
                    localNotifConfig.injectConfig.localNotifsJa
                "km" ->
                    localNotifConfig.injectConfig.localNotifsKm
                "ko" ->
                    localNotifConfig.injectConfig.localNotifsKo
                "th" ->
                    localNotifConfig.injectConfig.localNotifsTh
                "vi" ->
                    localNotifConfig.injectConfig.localNotifsVi
                "zh" ->
                    localNotifConfig.injectConfig.localNotifsZh
                else ->
                    localNotifConfig.injectConfig.localNotifsEn
            }

            languageLocalNotif?.forEach { localNotif ->

                if (!LocalNotifState.setLocalPushIds.contains(localNotif.notifUuid)) {
                    // The uuid is recorded before scheduling, so calling this again with the same
                    // config sets no duplicate alarms.
                    LocalNotifState.setLocalPushIds.add(localNotif.notifUuid)

                    // Only "delayed" reads delay; every other type reads exact, and a missing
                    // value becomes 0.
                    val notifTime = if (localNotif.type == "delayed") {
                        localNotif.scheduleParams.delay ?: 0L
                    } else {
                        localNotif.scheduleParams.exact ?: 0L
                    }

                    // Only "scheduled" treats the time as absolute epoch millis. Any other type,
                    // including one that read exact, is scheduled as an offset from now.
                    val isScheduledType = localNotif.type == "scheduled"


                    setNotifSchedule(
                        context,
                        localNotif.notifUuid,
                        notifTime,
                        localNotif.notification,
                        isScheduledType,
                        localNotif.scheduleParams.repeatAfter,
                        localNotif.scheduleParams.repeatCount
                    )
                }


            }
        }

        private fun setNotifSchedule(
            context: Context,
            notifUuid: String,
            time: Long,
            notif: PushNotif,
            scheduledCategory: Boolean = false,
            repeatAfterMillis: Long?,
            repeatCount: Int?
        ) {

            val nId = notifUuid.hashCode()

            val notifIntent = Intent(context, NotificationPublisher::class.java)
            notifIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, nId)
            notifIntent.putExtra(NotificationPublisher.NOTIFICATION_STRING_ID, notifUuid)
            notifIntent.putExtra(NotificationPublisher.NOTIFICATION_PUSHNOTIF_STRING, gson.toJson(notif, PushNotif::class.java))

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val currTime = System.currentTimeMillis()
            // Only absolute times can lie in the past; relative delays are always scheduled
            if (!scheduledCategory || currTime <= time) {

                // A null repeatCount sets one alarm; a count of zero or less sets none.
                val totalRepeatCount = repeatCount ?: 1

                for (x in 0 until totalRepeatCount) {

                    // Request code nId + x gives each repetition its own PendingIntent.
                    // FLAG_CANCEL_CURRENT replaces an earlier intent with the same code, so
                    // rescheduling a uuid overwrites its alarms.
                    val pendingIntent = PendingIntent.getBroadcast(context, nId + x, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                    val timeToUse = if (scheduledCategory) {
                        time
                    } else { //it is relative type
                        System.currentTimeMillis() + time
                    }

                    val iterationSum = (repeatAfterMillis ?: 0L) * x
                    // Example: delay 60000, repeatAfter 3600000 and repeatCount 3 give alarms at
                    // now+1 min, now+61 min and now+121 min. A null repeatAfter puts every
                    // repetition on the same time.
                    val finalTime = timeToUse + iterationSum

                    // From Android M, setExactAndAllowWhileIdle lets the alarm fire during Doze;
                    // older versions use setExact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, finalTime, pendingIntent)
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, finalTime, pendingIntent)
                    }
                }
            }
        }

    }
}

/**
 * Returns an OkHttpClient.Builder whose TLS socket factory and trust manager both come from the
 * platform's default trust store, so the two match as OkHttp requires.
 */
fun getDefaultTrustOkHttpClient(): OkHttpClient.Builder {
    try {
        // Use the platform's default trust store so server certificates are validated
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's installed CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagers, SecureRandom())

        val sslSocketFactory = sslContext.getSocketFactory()
        val builder = OkHttpClient.Builder()
        builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
        return builder
    } catch (e: Exception) {
        // Any setup failure, such as an unavailable algorithm, is rethrown unchecked to the
        // caller.
        throw RuntimeException(e)
    }
}
