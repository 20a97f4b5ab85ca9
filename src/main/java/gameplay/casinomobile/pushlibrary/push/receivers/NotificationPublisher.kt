package gameplay.casinomobile.pushlibrary.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import gameplay.casinomobile.localnotifscheduler.utils.showPushNotification
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.utils.LocalNotifUtils
import org.jetbrains.anko.doAsync

/**
 * Posts a local notification that LocalNotifUtils scheduled, when its alarm fires.
 */
open class NotificationPublisher : BroadcastReceiver() {

    companion object {
        const val NOTIFICATION_ID = "notificationId"
        const val NOTIFICATION_STRING_ID = "notificationStringId"
        const val NOTIFICATION_PUSHNOTIF_STRING = "notificationPushNotifString"
        const val NOTIFICATION_SCHEDULE_STRING = "notificationScheduleString"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val pushId = intent.getStringExtra(NOTIFICATION_STRING_ID) ?: ""
        val notif = LocalNotifUtils.gson.fromJson(intent.getStringExtra(NOTIFICATION_PUSHNOTIF_STRING), PushNotif::class.java)
            ?: return
        // showPushNotification may download an image, so it runs off the main thread.
        doAsync { context.showPushNotification(notif, pushId) }
    }
}
