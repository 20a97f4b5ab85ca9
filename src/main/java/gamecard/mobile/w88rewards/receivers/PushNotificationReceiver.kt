/*
 * Receives pushes through the library's PushReceiver base and hands each one to
 * showPushNotification, together with the push module from Hephaestus. shouldNotify returns true
 * for any type, source or package, so no push is filtered out here.
 */
package gamecard.mobile.w88rewards.receivers

import android.content.Context
import android.content.Intent

import gamecard.mobile.w88rewards.utils.showPushNotification

import gameplay.casinomobile.events.EventTrackerInterface
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.receivers.PushReceiver

class PushNotificationReceiver: PushReceiver() {

    /**
     * Resolved when the receiver is created. It is null when Hephaestus has no push module, and
     * then showPushNotification schedules no dismissal.
     */
    private val pushModuleInterface = Hephaestus.getPushModule()?.getPushModuleInterface()
    private val eventTracker: EventTrackerInterface? = Hephaestus.getAnalyticsModule()?.getEventTracker()

    override fun notify(context: Context, pushNotif: PushNotif, pushId: String) {
        showPushNotification(context, pushNotif, pushId, pushModuleInterface)
    }

    override fun shouldNotify(
        context: Context,
        notifType: String?,
        source: String?,
        packageName: String?
    ) = true

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }
}
