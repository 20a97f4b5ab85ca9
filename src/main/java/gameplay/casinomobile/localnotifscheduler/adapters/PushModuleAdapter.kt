/*
 * Implements PushModuleInterface by forwarding each call to the PushModule object, so callers can
 * depend on the interface rather than on PushModule itself. The adapter holds no state of its own
 * and passes arguments straight through. In some cases the PushModule method has a different name
 * or argument order from the interface. This class adds no rule about call order between init,
 * startListening, subscribe and login; any such order comes from PushModule.
 */
package gameplay.casinomobile.localnotifscheduler.adapters

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.models.StoredPush
import gameplay.casinomobile.pushlibrary.push.interfaces.AppLifecycleInterface
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface

class PushModuleAdapter : PushModuleInterface {
    /**
     * The expression body makes subscribe return whatever PushModule.subscribe returns, and the
     * eight arguments are passed in the same order they arrive.
     */
    override fun subscribe(
        context: Context,
        operatorId: String,
        userId: String,
        username: String,
        riskId: String,
        currency: String,
        language: String,
        token: String
    ) = PushModule.subscribe(context, operatorId, userId, username, riskId, currency, language, token)

    override fun subscribeNoLogin(context: Context) = PushModule.subscribeNoLogin(context)

    /**
     * The nullable constraints array goes unchanged to PushModule.getNotifications alongside
     * rawQuery, so any null handling happens there.
     */
    override fun getNotifs(context: Context, rawQuery: String, constraints: Array<String>?): List<StoredPush> =
        PushModule.getNotifications(context, rawQuery, constraints)

    override fun getAllNotifs(context: Context): List<StoredPush> =
        PushModule.getAllNotifications(context)

    override fun getAlarmRestarterPendingIntent(context: Context): PendingIntent =
        PushModule.getAlarmRestarterPendingIntent(context)

    /**
     * PushModule.scheduleNotificationDismissal takes notificationTag before id, so the call below
     * swaps the interface's order. That swap must be kept in step if either signature changes.
     */
    override fun setNotificationDismissalSchedule(
        context: Context,
        id: Long,
        notificationTag: String,
        cancelOnLogout: Int
    ) = PushModule.scheduleNotificationDismissal(context, notificationTag, id, cancelOnLogout)

    override fun forceCrash() = PushModule.forceCrash()


    override fun init(context: Context, fcmTopic: String?, versionName: String) {
        PushModule.initInstance(context, fcmTopic, versionName)
    }

    override fun startListening(context: Context) {
        PushModule.startListening(context)
    }

    override fun initAppLifecycleInterface(ali: AppLifecycleInterface?) {
        PushModule.initAppLifecycleInterface(ali)
    }

    override fun logCrash(context: Context, crashLogs: String) {
        PushModule.logCrash(context, crashLogs)
    }

    override fun login(
        context: Context,
        url: String,
        pushToken: String,
        operator: String,
        productToken: String,
        clientId: Long,
        buildVersion: String,
        pwaVersion: String,
        languageCode: String,
        currencyCode: String,
        rGroup: String,
        flag: Int,
        location: Location?
    ) {
        // A fixed true goes in front of the interface's thirteen parameters, which are then
        // forwarded in their declared order, with the nullable location passed as is.
        PushModule.postLoginInfo(true, context, url, pushToken, operator, productToken, clientId, buildVersion, pwaVersion, languageCode, currencyCode, rGroup, flag, location)
    }
}
