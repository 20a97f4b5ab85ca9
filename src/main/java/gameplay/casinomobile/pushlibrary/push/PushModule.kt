/*
 * Connects the app to its push backend through a process-wide singleton that holds the Retrofit
 * PushApiService and a SQLite history, with companion functions for registration, login, duplicate
 * checks and storage. The base URL lives in SchwansteinConfig: initInstance and postLoginInfo
 * update it and then rebuild the client on the existing instance, while getInstance builds an
 * instance on first use. Login answers are copied into PushCreds, which storeNotification later
 * reads to label each stored push. Registration is handed to RegistrationWorker through
 * WorkManager, dismissal goes out as a broadcast, and received pushes are recorded per id and
 * source so a repeat can be detected.
 */
package gameplay.casinomobile.pushlibrary.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import gameplay.casinomobile.events.EventTrackerInterface
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.pushlibrary.push.data.local.PushCreds
import gameplay.casinomobile.pushlibrary.push.data.local.SchwansteinConfig
import gameplay.casinomobile.pushlibrary.push.data.models.CrashDetails
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.data.models.ShortRegister
import gameplay.casinomobile.pushlibrary.push.data.models.StoredPush
import gameplay.casinomobile.pushlibrary.push.data.models.UserDetails
import gameplay.casinomobile.pushlibrary.push.data.network.PushApiService
import gameplay.casinomobile.pushlibrary.push.interfaces.AppLifecycleInterface
import gameplay.casinomobile.pushlibrary.push.services.AlarmRestarterWorker
import gameplay.casinomobile.pushlibrary.push.services.NotificationKillerWorker
import gameplay.casinomobile.pushlibrary.push.services.RegistrationWorker
import gameplay.casinomobile.pushlibrary.push.utils.deviceutils.DeviceUtil
import me.pushy.sdk.Pushy
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The push library's entry point. The instance is rebuilt from what SchwansteinConfig stores, so a
 * worker or receiver started in a fresh process finds the backend without initInstance.
 */
class PushModule private constructor(context: Context) {

    val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * Reads the companion's static value, so the instance always sees whatever
     * setFirebaseMessaging set last.
     */
    val firebaseMessaging: FirebaseMessaging?
        get() = Companion.firebaseMessaging

    /**
     * Assigned in init and replaced whenever the base URL changes. Calls already enqueued keep the
     * service they were made on.
     */
    internal lateinit var apiService: PushApiService

    /**
     * Built from the application context, so the singleton never holds on to an Activity.
     */
    internal val history = HistoryDatabase(context.applicationContext)

    /**
     * Runs during construction, so apiService is set before any companion function can read it.
     */
    init {
        reinitializeRetrofitInstance(context)
    }

    fun reinitializeRetrofitInstance(context: Context) {
        apiService = Retrofit.Builder()
            .baseUrl(SchwansteinConfig.pushUrl.ifEmpty { "http://localhost/" })
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PushApiService::class.java)
    }

    /**
     * Push history (StoredPush rows) and the pushes already received, per uuid and source.
     */
    internal class HistoryDatabase(context: Context) : SQLiteOpenHelper(context, "push-history.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // push_history is keyed by push id, so storing the same id again replaces its row.
            db.execSQL("CREATE TABLE push_history (_id TEXT PRIMARY KEY, operatorId TEXT, currency TEXT, language TEXT, " +
                    "title TEXT, subject TEXT, message TEXT, endAt INTEGER, deepLink TEXT, rGroup TEXT, notifType TEXT, " +
                    "startAt INTEGER, imageUrl TEXT)")
            // The composite key records each push id once per source. For example, ("p1","a") and
            // ("p1","b") are two separate rows.
            db.execSQL("CREATE TABLE received_push (_id TEXT NOT NULL, source TEXT NOT NULL, PRIMARY KEY (_id, source))")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val TAG = "PushModule"

        /**
         * The held object refers only to the application context, because getInstance passes
         * applicationContext.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: PushModule? = null
        private var firebaseMessaging: FirebaseMessaging? = null
        private var appLifecycleInterface: AppLifecycleInterface? = null

        /**
         * The push library's tracker: the app's analytics module, where it has one.
         */
        val eventTracker: EventTrackerInterface?
            get() = Hephaestus.getAnalyticsModule()?.getEventTracker()

        /**
         * Synchronized so that two threads racing on first use still end up with one instance.
         * Once it exists, the context passed in is ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushModule =
            instance ?: PushModule(context.applicationContext).also { instance = it }

        /**
         * A null url keeps the stored URL, but the client is still rebuilt from it.
         */
        fun initInstance(context: Context, url: String?, versionName: String) {
            url?.let { SchwansteinConfig.pushUrl = it }
            withCurrentUrl(context)
        }

        /**
         * The instance, its client built from the URL SchwansteinConfig holds now; a first
         * instance is built with it already.
         */
        private fun withCurrentUrl(context: Context): PushModule =
            instance?.apply { reinitializeRetrofitInstance(context) } ?: getInstance(context)

        fun initAppLifecycleInterface(ali: AppLifecycleInterface?) {
            appLifecycleInterface = ali
        }

        fun setFirebaseMessaging(fm: FirebaseMessaging?) {
            firebaseMessaging = fm
        }

        fun setFCMToken(token: String) {
            Log.d(TAG, "FCM token: $token")
        }

        fun startListening(context: Context) = Pushy.listen(context)

        fun subscribeNoLogin(context: Context) {
            enqueueRegistration(context, RegistrationWorker.getSubscribeNoLoginData())
        }

        fun subscribe(context: Context, operatorId: String, userId: String, username: String, riskId: String,
                      currency: String, language: String, token: String) {
            enqueueRegistration(context,
                RegistrationWorker.getSubscribeToPushyData(operatorId, userId, username, riskId, currency, language, token))
        }

        /**
         * Each call enqueues a new one-time request. WorkManager persists it, so it still runs if
         * the process dies before it starts.
         */
        private fun enqueueRegistration(context: Context, data: androidx.work.Data) {
            WorkManager.getInstance(context)
                .enqueue(OneTimeWorkRequestBuilder<RegistrationWorker>().setInputData(data).build())
        }

        /**
         * Posts the login to the push backend at url and keeps the user record it answers with in
         * PushCreds.
         */
        fun postLoginInfo(flag: Boolean, context: Context, url: String, pushToken: String, operator: String,
                          productToken: String, memberId: Long, buildVersion: String, pwaVersion: String,
                          languageCode: String, currencyCode: String, rGroup: String, affiliateId: Int,
                          location: Location?) {
            // Stored before the rebuild below, so both this login and later calls go to url.
            SchwansteinConfig.pushUrl = url
            val module = withCurrentUrl(context)
            val register = ShortRegister(
                device = DeviceUtil.getDeviceInfo(context),
                user = UserDetails(operatorId = operator, memberId = memberId.toString(), rGroup = rGroup,
                    currency = currencyCode, lang = languageCode),
                deviceMeta = DeviceUtil.getDeviceMeta(),
                sessionToken = productToken
            )
            // Runs asynchronously, and on Android Retrofit delivers these callbacks on the main
            // thread.
            module.apiService.login(pushToken, register).enqueue(object : Callback<ShortRegister> {
                override fun onResponse(call: Call<ShortRegister>, response: Response<ShortRegister>) {
                    // A non-2xx answer or an empty body leaves PushCreds untouched.
                    val answer = response.body() ?: return
                    // Server values win. Where the answer omits a value, the one that was sent is
                    // kept, except _id and username, which become empty. For example, an answer
                    // with lang null and currency "usd" stores the sent languageCode and "usd".
                    answer.user?.let { user ->
                        PushCreds._id = user._id ?: ""
                        PushCreds.operatorId = user.operatorId ?: operator
                        PushCreds.memberId = user.memberId ?: memberId.toString()
                        PushCreds.username = user.username ?: ""
                        PushCreds.rGroup = user.rGroup ?: rGroup
                        PushCreds.currency = user.currency ?: currencyCode
                        PushCreds.language = user.lang ?: languageCode
                    }
                    // Written even when the answer has no user, so an answer without a token
                    // clears the stored one.
                    PushCreds.sessionToken = answer.sessionToken ?: ""
                }

                // On a network failure, PushCreds keeps its earlier values.
                override fun onFailure(call: Call<ShortRegister>, t: Throwable) {
                    Log.d(TAG, "login not posted: $t")
                }
            })
        }

        /**
         * True only when a row exists for this exact id and source. use closes the cursor either
         * way.
         */
        fun isNotificationReceived(context: Context, pushId: String, source: String): Boolean =
            getInstance(context).history.readableDatabase
                .rawQuery("SELECT 1 FROM received_push WHERE _id = ? AND source = ?", arrayOf(pushId, source))
                .use { it.moveToFirst() }

        /**
         * CONFLICT_IGNORE turns a second call for the same pair into a no-op, so callers can mark
         * a push without checking first.
         */
        fun receivedNotification(context: Context, pushId: String, source: String) {
            getInstance(context).history.writableDatabase.insertWithOnConflict("received_push", null,
                ContentValues().apply {
                    put("_id", pushId)
                    put("source", source)
                }, SQLiteDatabase.CONFLICT_IGNORE)
        }

        /**
         * Replaces any row with the same pushId. The user columns come from PushCreds as it stands
         * at this moment. startAt records the time of storing, not a value from the push.
         */
        fun storeNotification(context: Context, pushNotif: PushNotif, pushId: String) {
            getInstance(context).history.writableDatabase.insertWithOnConflict("push_history", null,
                ContentValues().apply {
                    put("_id", pushId)
                    put("operatorId", PushCreds.operatorId)
                    put("currency", PushCreds.currency)
                    put("language", PushCreds.language)
                    put("rGroup", PushCreds.rGroup)
                    put("title", pushNotif.defaultTitle)
                    put("subject", pushNotif.defaultSubject)
                    put("message", pushNotif.defaultMessage)
                    put("endAt", pushNotif.endAt)
                    put("deepLink", pushNotif.deepLink)
                    put("notifType", pushNotif.notifType)
                    put("startAt", System.currentTimeMillis())
                    put("imageUrl", pushNotif.defaultImageUrl)
                }, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /**
         * Runs the caller's query on the push history, with its bind arguments as parameters.
         */
        fun getNotifications(context: Context, rawQuery: String, bindArgs: Array<String>?): List<StoredPush> =
            getInstance(context).history.readableDatabase.rawQuery(rawQuery, bindArgs).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.toStoredPush() else null }.toList()
            }

        /**
         * Lists the newest stored push first, since startAt is the time the push was stored.
         */
        fun getAllNotifications(context: Context): List<StoredPush> =
            getNotifications(context, "SELECT * FROM push_history ORDER BY startAt DESC", null)

        /**
         * Looks up columns by name, so a query that selects only some columns still maps. A
         * missing text column gives null, a missing number gives 0, and a missing _id gives an
         * empty string.
         */
        private fun Cursor.toStoredPush(): StoredPush {
            fun text(column: String) = getColumnIndex(column).takeIf { it >= 0 }?.let { getString(it) }
            fun number(column: String) = getColumnIndex(column).takeIf { it >= 0 }?.let { getLong(it) } ?: 0L
            return StoredPush(text("_id") ?: "", text("operatorId"), text("currency"), text("language"), text("title"),
                text("subject"), text("message"), number("endAt"), text("deepLink"), text("rGroup"), text("notifType"),
                number("startAt"), text("imageUrl"))
        }

        /**
         * Has the notification with this tag and id taken down at endAt.
         */
        fun scheduleNotificationDismissal(context: Context, tag: String, endAt: Long, id: Int) {
            // Only sends the broadcast; the dismissal itself is scheduled by whatever receives it.
            context.sendBroadcast(NotificationKillerWorker.getIntentForScheduleNotificationDismissal(context, tag, endAt, id))
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
         * updated with the latest extras.
         */
        fun getAlarmRestarterPendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context, 0, AlarmRestarterWorker.getBroadcastIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)

        /**
         * The post is fire and forget: a failure is logged and not retried, and a successful body
         * is ignored.
         */
        fun logCrash(context: Context, crashLogs: String) {
            getInstance(context).apiService.logCrash(CrashDetails(context, crashLogs)).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {}

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.d(TAG, "crash not posted: $t")
                }
            })
        }

        /**
         * Throws on every call, and nothing here catches it.
         */
        fun forceCrash() {
            throw RuntimeException("Crash forced by the push library")
        }
    }
}
