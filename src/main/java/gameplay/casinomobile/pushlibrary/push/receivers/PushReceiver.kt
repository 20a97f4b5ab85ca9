package gameplay.casinomobile.pushlibrary.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.whenLibEnabled

/**
 * The Pushy counterpart of PushyFirebaseMessagingService: a push broadcast with "pushUuid" and
 * "push" is shown once per uuid and source, and kept in the history when it asks to be.
 */
abstract class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pushUuid = intent.getStringExtra("pushUuid") ?: return
        whenLibEnabled {
            val push = PushModule.getInstance(context).gson.fromJson(intent.getStringExtra("push"), PushNotif::class.java)
                ?: return@whenLibEnabled
            val source = push.source ?: ""
            if (!PushModule.isNotificationReceived(context, pushUuid, source) &&
                shouldNotify(context, push.notifType, source, push.packageName)) {
                PushModule.receivedNotification(context, pushUuid, source)
                notify(context, push, pushUuid)
                if (push.showInHistory == true) PushModule.storeNotification(context, push, pushUuid)
            }
        }
    }

    /**
     * Shows only pushes meant for this app.
     */
    open fun shouldNotify(context: Context, notifType: String?, source: String?, packageName: String?): Boolean =
        packageName == null || packageName == context.packageName

    abstract fun notify(context: Context, pushNotif: PushNotif, pushId: String)
}
