/*
 * Handles the alarms that LocalNotifUtils sets. It reads the uuid and JSON extras, rebuilds the
 * PushNotif with Gson and posts it through showPushNotification on a background thread. Any
 * exception while reading or parsing the extras is caught, and then nothing is shown.
 */
package gameplay.casinomobile.localnotifscheduler.localpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import gameplay.casinomobile.localnotifscheduler.utils.showPushNotification
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif

import org.jetbrains.anko.doAsync

class NotificationPublisher: BroadcastReceiver() {

    companion object {
        val TAG = NotificationPublisher::class.java.simpleName
        val NOTIFICATION_ID = "notificationId"
        val NOTIFICATION_STRING_ID = "notificationStringId"
        val NOTIFICATION_PUSHNOTIF_STRING = "notificationPushNotifString"
    }

    private val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    override fun onReceive(context: Context, intent: Intent) {

        val nId = intent.getIntExtra(NOTIFICATION_ID, 0)

        try {
            val pushId = intent.getStringExtra(NOTIFICATION_STRING_ID)
            val pushNotifString = intent.getStringExtra(NOTIFICATION_PUSHNOTIF_STRING)
            val notif = gson.fromJson(pushNotifString, PushNotif::class.java)

            // Runs off the main thread because showPushNotification may download an image over the
            // network.
            doAsync {
                context.showPushNotification(notif, pushId ?: "")
            }


        } catch (ex: Exception) {

        }

    }
}
