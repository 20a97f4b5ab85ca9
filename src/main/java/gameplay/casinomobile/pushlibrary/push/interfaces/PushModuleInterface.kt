package gameplay.casinomobile.pushlibrary.push.interfaces

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import gameplay.casinomobile.pushlibrary.push.data.models.StoredPush

/**
 * What a messaging module hands out: the push library's calls, forwarded to PushModule.
 */
interface PushModuleInterface {
    fun init(context: Context, url: String?, versionName: String)

    fun initAppLifecycleInterface(ali: AppLifecycleInterface?)

    fun startListening(context: Context)

    fun subscribe(context: Context, operatorId: String, userId: String, username: String, riskId: String,
                  currency: String, language: String, token: String)

    fun subscribeNoLogin(context: Context)

    fun login(context: Context, url: String, pushToken: String, operator: String, productToken: String, memberId: Long,
              buildVersion: String, pwaVersion: String, languageCode: String, currencyCode: String, rGroup: String,
              affiliateId: Int, location: Location? = null)

    fun setNotificationDismissalSchedule(context: Context, delay: Long, notificationTag: String, id: Int)

    fun getAlarmRestarterPendingIntent(context: Context): PendingIntent

    fun getNotifs(context: Context, rawQuery: String, bindArgs: Array<String>?): List<StoredPush>

    fun getAllNotifs(context: Context): List<StoredPush>

    fun logCrash(context: Context, crashLogs: String)

    fun forceCrash()
}
