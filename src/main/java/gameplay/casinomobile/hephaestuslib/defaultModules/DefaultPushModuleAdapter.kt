/*
 * Implements PushModuleInterface by forwarding every call to the static PushModule object. The
 * adapter holds no state itself, so every instance acts on the same library-wide state. Most
 * methods pass their arguments through unchanged. Login and notification dismissal reshape the
 * argument list on the way.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.models.StoredPush
import gameplay.casinomobile.pushlibrary.push.interfaces.AppLifecycleInterface
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface

class DefaultPushModuleAdapter : PushModuleInterface {
    /**
     * url may be null and is passed on as is.
     */
    override fun init(context: Context, url: String?, versionName: String) = PushModule.initInstance(context, url, versionName)

    override fun initAppLifecycleInterface(ali: AppLifecycleInterface?) = PushModule.initAppLifecycleInterface(ali)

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


    /**
     * The call adds a leading true that callers cannot choose. DefaultPushModule fills pwaVersion
     * with its dashboardVersion and rGroup with the user's riskId.
     */
    override fun login(
        context: Context,
        url: String,
        pushToken: String,
        operator: String,
        productToken: String,
        memberId: Long,
        buildVersion: String,
        pwaVersion: String,
        languageCode: String,
        currencyCode: String,
        rGroup: String,
        affiliateId: Int,
        location: Location?
    ) = PushModule.postLoginInfo(true,context, url, pushToken, operator, productToken, memberId, buildVersion, pwaVersion, languageCode, currencyCode, rGroup, affiliateId, location)

    /**
     * The library takes the tag before the delay, so these two arguments swap places in the call.
     */
    override fun setNotificationDismissalSchedule(
        context: Context,
        delay: Long,
        notificationTag: String,
        id: Int
    ) = PushModule.scheduleNotificationDismissal(context, notificationTag, delay, id)

    override fun forceCrash() = PushModule.forceCrash()

    override fun logCrash(context: Context, crashLogs: String) = PushModule.logCrash(context, crashLogs)

    override fun getAlarmRestarterPendingIntent(context: Context): PendingIntent = PushModule.getAlarmRestarterPendingIntent(context)

    override fun subscribeNoLogin(context: Context) = PushModule.subscribeNoLogin(context)

    /**
     * bindArgs may be null and is forwarded without checks.
     */
    override fun getNotifs(context: Context, rawQuery: String, bindArgs: Array<String>?): List<StoredPush> = PushModule.getNotifications(context, rawQuery, bindArgs)

    override fun getAllNotifs(context: Context): List<StoredPush> = PushModule.getAllNotifications(context)

    override fun startListening(context: Context) = PushModule.startListening(context)
}
