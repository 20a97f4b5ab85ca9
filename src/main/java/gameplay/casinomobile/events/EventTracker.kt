/*
 * Records the app's analytics events and sends each one to up to two sinks: Firebase Analytics as
 * a Bundle, and a Retrofit SkynetService as a flat String map. Nearly every log method builds
 * event fields, appends the shared user, device, memory and storage fields through one of two
 * addCommonFields variants, and then passes a map-building lambda to trackEvent. The fields come
 * from the UserData object, which the set* methods fill and resetUserData partly clears. MiscData
 * holds the first-launch id and the app-tracking interval state. Per-game open times are kept in
 * gameMap, so logGameClosed only reports games that were opened earlier on this same instance.
 */
package gameplay.casinomobile.events

import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import gameplay.casinomobile.events.data.MiscData
import gameplay.casinomobile.events.data.UserData
import gameplay.casinomobile.events.data.network.SkynetService
import gameplay.casinomobile.events.utils.getAppHeapMemoryInfo
import gameplay.casinomobile.events.utils.getAppMemoryInfo
import gameplay.casinomobile.events.utils.getAvailableExternalMemorySize
import gameplay.casinomobile.events.utils.getAvailableInternalMemorySize
import gameplay.casinomobile.events.utils.getDeviceMemoryInfo
import gameplay.casinomobile.events.utils.getTotalExternalMemorySize
import gameplay.casinomobile.events.utils.getTotalInternalMemorySize
import gameplay.casinomobile.events.utils.packageExists
import gameplay.casinomobile.events.utils.truncate
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/**
 * Every constructor argument is optional. A null mFirebaseAnalytics skips the Firebase path, a
 * null context drops all memory and storage fields and stops logAppTracking from sending, and a
 * null skynetService stays null until setDomain builds one.
 */
class EventTracker(val mFirebaseAnalytics: FirebaseAnalytics?,
                   val context: Context? = null,
                   var skynetService: SkynetService? = null,
                   val packageName: String = "") : EventTrackerInterface {

    companion object {
        private const val TAG = "EventTracker"
    }

    /**
     * Maps a game name to the currentTimeMillis of its last logGameOpened. It lives only in
     * memory, and a second open of the same name overwrites the earlier start time.
     */
    private val gameMap: HashMap<String, Long> = HashMap()

    /**
     * Only trackEvent reads this flag, so disabling it stops the Skynet sends while the Firebase
     * logEvent calls still go out.
     */
    internal var enabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Candidate package names, replaced by setPackagesToTrack and filtered by logAppTracking down
     * to the ones installed on the device.
     */
    internal var trackPackages: MutableList<String> = mutableListOf()

    /**
     * This variant fills the Bundle for Firebase. It copies each UserData field only when the
     * field is non-null, and it does not skip empty strings the way the map variant does.
     * excludeCurrency and excludeLanguage only suppress those two keys.
     */
    private fun addCommonFields(bundle: Bundle,
                                excludeCurrency: Boolean = false,
                                excludeLanguage: Boolean = false) {
        // Inside with(UserData), unqualified names such as language and currency resolve to
        // UserData properties, not to the tracker.
        with(UserData) {
            language?.let {
                if (!excludeLanguage) {
                    bundle.putString("language", language)
                }
            }
            currency?.let { if (!excludeCurrency) bundle.putString("currency", currency) }
            rGroup?.let { bundle.putString("rGroup", rGroup) }
            productToken?.let { bundle.putString("productToken", productToken) }
            connectionType?.let { bundle.putString("connectionType", connectionType) }
            isTestAccount?.let { isTestAccount -> bundle.putString("isTestAccount", isTestAccount) }
            ipAddress?.let { bundle.putString("ipAddress", ipAddress) }
            osVersion?.let { bundle.putString("osVersion", osVersion) }
            deviceManufacturer?.let { bundle.putString("deviceManufacturer", deviceManufacturer) }
            deviceModel?.let { bundle.putString("deviceModel", deviceModel) }
            buildVersion?.let { buildVersion -> bundle.putString("buildVersion", buildVersion) }
            pwaVersion?.let { pwaVersion -> bundle.putString("pwaVersion", pwaVersion) }
            userAgent?.let { userAgent -> bundle.putString("userAgent", userAgent) }
            affiliateId?.let { affiliateId -> bundle.putString("affiliateId", affiliateId) }
            stage?.let { stage -> bundle.putString("stage", stage) }
            localNotifVersion?.let { localNotifVersion -> bundle.putString("localNotifVersion", localNotifVersion) }
        }
        // Each memory map becomes one JSON string of human-readable sizes, run through
        // truncate(100) and stored under a single Bundle key. For example, the internal storage
        // entry could be {"total":"64 GB","avail":"12 GB"}.
        context?.let { ctx ->
            val deviceMemoryInfo = ctx.getDeviceMemoryInfo()
            JSONObject().apply {
                deviceMemoryInfo.forEach {
                    put(it.key, Formatter.formatShortFileSize(ctx, it.value))
                }
            }.let {
                bundle.putString("deviceMemoryInfo",
                        it.toString().truncate(100))
            }

            // getAppMemoryInfo and getAppHeapMemoryInfo take no Context here, unlike
            // getDeviceMemoryInfo, which is called on ctx.
            val appsMemoryInfo = getAppMemoryInfo()
            JSONObject().apply {
                appsMemoryInfo.forEach { put(it.key, Formatter.formatShortFileSize(ctx, it.value)) }
            }.let {
                bundle.putString("appMemoryInfo",
                        it.toString().truncate(100))
            }

            val appHeapMemoryInfo = getAppHeapMemoryInfo()
            JSONObject().apply {
                appHeapMemoryInfo.forEach {
                    put(it.key, Formatter.formatShortFileSize(ctx, it.value))
                }
            }.let {
                bundle.putString("appHeapMemory",
                        it.toString().truncate(100))
            }

            // Byte counts are formatted with Formatter.formatShortFileSize against ctx, so the
            // size strings follow the device locale and are not raw numbers.
            val total = Formatter.formatShortFileSize(ctx, getTotalInternalMemorySize())
            val avail = Formatter.formatShortFileSize(ctx, getAvailableInternalMemorySize())

            JSONObject().apply {
                put("total", total)
                put("avail", avail)
            }.let {
                bundle.putString("internalStorageInfo",
                        it.toString().truncate(100))
            }


            val totalExternal = Formatter.formatShortFileSize(ctx, getTotalExternalMemorySize())
            val availExternal = Formatter.formatShortFileSize(ctx, getAvailableExternalMemorySize())

            JSONObject().apply {
                put("total", totalExternal)
                put("avail", availExternal)
            }.let {
                bundle.putString("externalStorageInfo",
                        it.toString().truncate(100))
            }
        }
    }

    /**
     * This variant serves the Skynet map. Unlike the Bundle variant, it always adds p-src and os,
     * skips empty language and currency, and flattens the memory maps into dotted keys such as
     * deviceMemoryInfo.<key>. These values are not passed through truncate.
     */
    internal fun MutableMap<String, String>.addCommonFields(
            excludeCurrency: Boolean = false,
            excludeLanguage: Boolean = false): MutableMap<String, String> {
        // packageName defaults to an empty string, so p-src is still present when no name was
        // given.
        put("p-src", packageName)
        put("os", "android")

        // If language is set to an empty string, the key is left out here but still goes into the
        // Bundle variant.
        if (!excludeLanguage) {
            UserData.language?.let {
                if (it.isNotEmpty()) put("language", it)
            }
        }
        if (!excludeCurrency) {
            UserData.currency?.let {
                if (it.isNotEmpty()) put("currency", it)
            }
        }
        UserData.rGroup?.let { put("rGroup", it) }
        UserData.productToken?.let { put("productToken", it) }
        UserData.connectionType?.let { put("connectionType", it) }
        UserData.isTestAccount?.let { put("isTestAccount", it) }
        UserData.ipAddress?.let { put("ipAddress", it) }
        UserData.osVersion?.let { put("osVersion", it) }
        UserData.deviceManufacturer?.let { put("deviceManufacturer", it) }
        UserData.deviceModel?.let { put("deviceModel", it) }
        UserData.buildVersion?.let { put("buildVersion", it) }
        UserData.pwaVersion?.let { put("pwaVersion", it) }
        UserData.userAgent?.let { put("userAgent", it) }
        UserData.affiliateId?.let { put("affiliateId", it) }
        UserData.stage?.let { put("stage", it) }
        UserData.localNotifVersion?.let { put("localNotifVersion", it) }
        // run makes the Context the receiver, which is why Formatter.formatShortFileSize takes
        // this. With a null context, no memory or storage keys are added.
        context?.run {
            val deviceMemoryInfo = getDeviceMemoryInfo()
            deviceMemoryInfo.forEach {
                put("deviceMemoryInfo.${it.key}", Formatter.formatShortFileSize(this, it.value))
            }
            val appsMemoryInfo = getAppMemoryInfo()
            appsMemoryInfo.forEach {
                put("appMemoryInfo.${it.key}", Formatter.formatShortFileSize(this, it.value))
            }
            val appHeapMemoryInfo = getAppHeapMemoryInfo()

            appHeapMemoryInfo.forEach {
                put("appHeapMemory.${it.key}", Formatter.formatShortFileSize(this, it.value))
            }
            val total = Formatter.formatShortFileSize(this, getTotalInternalMemorySize())
            put("internalStorageInfo.total", total)
            val avail = Formatter.formatShortFileSize(this, getAvailableInternalMemorySize())
            put("internalStorageInfo.avail", avail)

            val totalExternal = Formatter.formatShortFileSize(this, getTotalExternalMemorySize())
            put("externalStorageInfo.total", totalExternal)
            val availExternal = Formatter.formatShortFileSize(this, getAvailableExternalMemorySize())
            put("externalStorageInfo.avail", availExternal)
        }

        // It returns the same map it was given, so a caller can keep chaining puts.
        return this
    }

    override fun enable(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The sessionUid sent is whatever Stasi.session holds at this moment. logAppOpen is the method
     * that calls Stasi.generateSessionUid.
     */
    override fun logAppClose() {
        val sessionUid = Stasi.session
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("sessionUid", sessionUid)
                addCommonFields(this)
                firebaseTracker.logEvent("AppClose", this)
            }
        }

        // appCloseFurther gets the session uid and the map that trackEvent has already seeded with
        // eventName.
        trackEvent(skynetService, "AppClose") { appCloseFurther(sessionUid, this) }
    }

    /**
     * A new session uid is created on every call, and the same value goes to both sinks.
     */
    override fun logAppOpen() {
        val uid = Stasi.generateSessionUid()
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("sessionUid", uid)
                addCommonFields(this)
                firebaseTracker.logEvent("AppOpen", this)
            }
        }
        trackEvent(skynetService, "AppOpen") { appOpenFurther(uid, this) }
        // These run after the AppOpen event is queued. logFirstLaunch returns at once after the
        // first ever run, and logAppTracking may skip because of its interval.
        logFirstLaunch()
        logAppTracking()
    }

    /**
     * This logs Firebase's standard APP_OPEN event for an opened app. The url is passed through
     * truncate(100) only on the Bundle side, and appOpenedFurther receives the full appUrl.
     */
    override fun logAppOpened(appName: String, appUrl: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("item_name", appName)
                putString("url", appUrl.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent(FirebaseAnalytics.Event.APP_OPEN, this)
            }
        }
        trackEvent(skynetService, FirebaseAnalytics.Event.APP_OPEN) {
            appOpenedFurther(appName, appUrl, this)
        }
    }

    // Installed packages are reported at most once per trackAppsIntervalValue.
    override fun logAppTracking() {
        // A zero firstAppTracking means packages were never reported, so the else branch runs.
        // Otherwise the difference is compared in milliseconds: with an interval of 86,400,000, a
        // last report at T and a call at T+3,600,000 gives 3,600,000 <= 86,400,000, so nothing is
        // sent.
        if (MiscData.firstAppTracking != 0L
                && System.currentTimeMillis() - MiscData.firstAppTracking <= MiscData.trackAppsIntervalValue) {
            // within the interval apps are not tracked again
        } else {
            // The timestamp is stored before the context check and before any send. A null context
            // or a disabled tracker still starts a new interval with no report.
            MiscData.firstAppTracking = System.currentTimeMillis()
            context?.let { ctx ->
                trackEvent(skynetService, "TrackPackages") {
                    val packagesToTrack = mutableListOf<String>()
                    // The filtering runs inside the lambda, so it only happens when trackEvent is
                    // enabled. If no listed package exists, packages is sent as an empty string.
                    trackPackages.forEach {
                        if (ctx.packageExists(it)) {
                            packagesToTrack.add(it)
                        }
                    }
                    put("packages", packagesToTrack.joinToString(","))
                    addCommonFields()
                }
            }
        }
    }

    /**
     * isInternal becomes the browserType string on the Bundle side, and browserOpenedFurther
     * receives the raw boolean.
     */
    override fun logBrowserOpened(url: String, isInternal: Boolean) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("browserType", if (isInternal) "Internal" else "External")
                putString("url", url.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("Browser_Opened", this)
            }
        }
        trackEvent(skynetService, "Browser_Opened") { browserOpenedFurther(isInternal, url, this) }
    }

    /**
     * Uses Firebase's VIEW_ITEM event with its standard parameters. containerUrl fills both
     * ITEM_ID and ITEM_NAME, and containerId goes into CONTENT_TYPE.
     */
    override fun logContainerShown(containerId: String, containerUrl: String, preloaded: Boolean) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString(FirebaseAnalytics.Param.ITEM_ID, containerUrl.truncate(100))
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, containerId.truncate(100))
                putString(FirebaseAnalytics.Param.ITEM_NAME, containerUrl.truncate(100))
                putBoolean("preloaded", preloaded)
                addCommonFields(this)
                firebaseTracker.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, this)
            }
        }
        trackEvent(skynetService, FirebaseAnalytics.Event.VIEW_ITEM) {
            containerShownFurther(containerUrl, containerId, preloaded, this)
        }
    }

    /**
     * This method has no trackEvent call, so custom events reach Firebase only, and nothing is
     * sent at all when mFirebaseAnalytics is null.
     */
    override fun logCustomEvent(eventName: String, customData: String?) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                try {
                    // customData is a JSON array of {"key": ..., "value": ...} objects
                    customData?.takeIf { it.isNotBlank() }?.let {
                        // A null or blank customData skips parsing, so the Bundle ends up with
                        // only raw and the common fields.
                        with(JSONArray(it)) {
                            var i = 0
                            val len = length()
                            while (i < len) {
                                with(getJSONObject(i)) {
                                    // getString throws when an element has no key, and
                                    // getJSONObject throws when an element is not an object.
                                    // Either way the loop stops, but the pairs already added stay
                                    // in the Bundle.
                                    val key = getString("key")
                                    if (!key.isNullOrBlank()) {
                                        // optString gives an empty string for a missing value, so
                                        // an entry with only a key adds that key with an empty
                                        // value. For [{"key":"a","value":"1"}] the Bundle gets a =
                                        // "1".
                                        putString(key, this.optString("value").truncate(100))
                                    }
                                }
                                i++
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Only the exception class name is recorded, for example JSONException when
                    // customData is not a valid array.
                    putString("exception", e.javaClass.simpleName)
                } finally {
                    // This runs whether parsing worked or not. When customData is null, raw is
                    // stored as null.
                    putString("raw", customData?.truncate(100))
                }
                addCommonFields(this)
                firebaseTracker.logEvent(eventName, this)
            }
        }
    }

    /**
     * The Firebase and Skynet event names come from the same local eventType, so both sinks get
     * the same name "FabClosed".
     */
    override fun logFabButtonClosed(containerId: String) {
        val eventType = "FabClosed"
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("containerId", containerId.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent(eventType, this)
            }
        }
        trackEvent(skynetService, eventType) { fabButtonClosedFurther(containerId, this) }
    }

    override fun logFabButtonOpened(containerId: String) {
        val eventType = "FabOpened"
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("containerId", containerId.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent(eventType, this)
            }
        }
        trackEvent(skynetService, eventType) { fabButtonOpenedFurther(containerId, this) }
    }

    override fun logFabItemClicked(containerId: String, fabItem: String) {
        val eventType = "FabItemClicked"
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("containerId", containerId.truncate(100))
                putString("fabItem", fabItem)
                addCommonFields(this)
                firebaseTracker.logEvent(eventType, this)
            }
        }
        trackEvent(skynetService, eventType) {
            fabItemClickedFurther(containerId, fabItem, this)
        }
    }

    /**
     * MiscData.firstLaunchId works as the once-only guard.
     */
    override fun logFirstLaunch() {
        if (MiscData.firstLaunchId.isNullOrEmpty()) {
            // The id is stored before anything is sent, so a send that fails is not tried again on
            // a later launch.
            MiscData.firstLaunchId = UUID.randomUUID().toString()
        } else {
            return
        }

        // The same millisecond timestamp goes to Firebase as a string and to firstLaunchFurther as
        // a Long.
        val timestamp = System.currentTimeMillis()

        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("timestamp", timestamp.toString())
                addCommonFields(this)
                firebaseTracker.logEvent("FirstLaunch", this)
            }
        }
        trackEvent(skynetService, "FirstLaunch") {
            firstLaunchFurther(timestamp, this)
        }
    }

    // Duration is measured from the matching logGameOpened call.
    override fun logGameClosed(name: String, recommendationTrackingId: String) {
        // If a close has no matching open on this instance, for example after the tracker was
        // recreated, no event is sent.
        if (gameMap.contains(name)) {
            val endTimestamp: Long = System.currentTimeMillis()
            // remove both reads the start time and clears the entry, so a second close for the
            // same name is ignored. The ?: 0L fallback only applies if a null value was stored.
            val startTimestamp: Long = gameMap.remove(name) ?: 0L
            // Duration is in milliseconds. An open at 1,000,000 and a close at 1,065,000 give
            // 65,000.
            val duration = endTimestamp - startTimestamp
            // gameUid is read from Stasi.gameUid at close time, and logGameOpened calls
            // Stasi.generateGameUid. If other games open in between, the close can report a
            // different uid.
            val gameUid = Stasi.gameUid

            mFirebaseAnalytics?.let { firebaseTracker ->
                with(Bundle()) {
                    putString("name", name.truncate(100))
                    putLong("duration", duration)
                    putString("gameUid", gameUid)
                    // An empty recommendationTrackingId leaves the key out of the Bundle, but the
                    // value is still passed to gameClosedFurther.
                    if (recommendationTrackingId.isNotEmpty()) {
                        putString("recommendation_tracking_id",
                                recommendationTrackingId.truncate(100))
                    }
                    addCommonFields(this)
                    firebaseTracker.logEvent("GameClosed", this)
                }
            }

            trackEvent(skynetService, "GameClosed") {
                gameClosedFurther(name, duration, gameUid, recommendationTrackingId, this)
            }
        }
    }

    override fun logGameOpened(name: String, from: String, recommendationTrackingId: String) {
        // Each open calls Stasi.generateGameUid, and the result goes to both sinks and into the
        // GameOpened event.
        val gameUid = Stasi.generateGameUid()

        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("name", name.truncate(100))
                putString("from", from.truncate(100))
                putString("gameUid", gameUid)
                if (recommendationTrackingId.isNotEmpty()) {
                    putString("recommendation_tracking_id",
                            recommendationTrackingId.truncate(100))
                }
                addCommonFields(this)
                firebaseTracker.logEvent("GameOpened", this)
            }
        }

        trackEvent(skynetService, "GameOpened") {
            gameOpenedFurther(name, from, gameUid, recommendationTrackingId, this)
        }

        // The start time is recorded after both sends have been started, and even when tracking is
        // disabled, so logGameClosed still works later.
        gameMap[name] = System.currentTimeMillis()
    }

    override fun logLocalNotifOpened(notificationId: String, title: String, message: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                putString("title", title.truncate(100))
                putString("message", message.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("LocalNotifEventOpened", this)
            }
        }
        trackEvent(skynetService, "LocalNotifEventOpened") {
            localNotifOpenedFurther(notificationId, title, message, this)
        }
    }

    override fun logLocalNotifShown(notificationId: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("LocalNotifEventShown", this)
            }
        }
        // The send happens only if skynetService is non-null at this point, but the same field is
        // then read again inside trackEvent.
        skynetService?.let {
            trackEvent(skynetService, "LocalNotifEventShown") {
                localNotifShownFurther(notificationId, this)
            }
        }
    }

    /**
     * The Firebase event name is "login" and the Skynet one is "Login". The method is always
     * "email", and success is always true.
     */
    override fun logLogin(currency: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString(FirebaseAnalytics.Param.METHOD, "email")
                putBoolean("success", true)
                addCommonFields(this)
                firebaseTracker.logEvent("login", this)
            }
        }
        trackEvent(skynetService, "Login") {
            put("method", "email")
            // The Skynet map holds only Strings, so success is sent as the text "true", while
            // Firebase gets a Bundle boolean.
            put("success", "true")
            addCommonFields()
        }
    }

    /**
     * multipleLogin is a Bundle boolean for Firebase and is handed as-is to logoutFurther.
     */
    override fun logLogout(multipleLogin: Boolean) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putBoolean("multipleLogin", multipleLogin)
                addCommonFields(this)
                firebaseTracker.logEvent("Logout", this)
            }
        }
        trackEvent(skynetService, "Logout") { logoutFurther(multipleLogin, this) }
    }

    /**
     * All five strings are passed through truncate(100) for Firebase. notificationDismissedFurther
     * receives the untruncated values.
     */
    override fun logNotificationDismissed(notificationId: String,
                                          title: String,
                                          message: String,
                                          notifType: String,
                                          source: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                putString("title", title.truncate(100))
                putString("message", message.truncate(100))
                putString("notifType", notifType.truncate(100))
                putString("source", source.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("NotifDismissed", this)
            }
        }
        trackEvent(skynetService, "NotifDismissed") {
            notificationDismissedFurther(notificationId, title, message, notifType, source, this)
        }
    }

    override fun logNotificationOpened(notificationId: String,
                                       title: String,
                                       message: String,
                                       notifType: String,
                                       source: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                putString("title", title.truncate(100))
                putString("message", message.truncate(100))
                putString("notifType", notifType.truncate(100))
                putString("source", source.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("NotifOpened", this)
            }
        }
        trackEvent(skynetService, "NotifOpened") {
            notificationOpenedFurther(notificationId, title, message, notifType, source, this)
        }
    }

    override fun logNotificationPayloadReceived(notificationId: String, source: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                putString("source", source.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("NotifPayloadReceived", this)
            }
        }
        trackEvent(skynetService, "NotifPayloadReceived") {
            notificationPayloadReceivedFurther(notificationId, source, this)
        }
    }

    override fun logNotificationReceived(notificationId: String,
                                         title: String,
                                         message: String,
                                         notifType: String,
                                         source: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("notifId", notificationId.truncate(100))
                putString("title", title.truncate(100))
                putString("message", message.truncate(100))
                putString("notifType", notifType.truncate(100))
                putString("source", source.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("NotifReceived", this)
            }
        }
        trackEvent(skynetService, "NotifReceived") {
            notificationReceivedFurther(notificationId, title, message, notifType, source, this)
        }
    }

    /**
     * Only the Firebase copy of documentTitle is passed through truncate.
     */
    override fun logPageTrack(documentTitle: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("documentTitle", documentTitle.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("Page_Track", this)
            }
        }
        trackEvent(skynetService, "Page_Track") { pageTrackFurther(documentTitle, this) }
    }

    override fun logQuicklinkClicked(link: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString("link", link.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent("QuicklinkOpened", this)
            }
        }
        trackEvent(skynetService, "QuicklinkOpened") { quicklinkClickedFurther(link, this) }
    }

    /**
     * A null search stores a null SEARCH_TERM in the Bundle. Firebase uses the standard SEARCH
     * event name, while Skynet uses "Search".
     */
    override fun logSearch(search: String?) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString(FirebaseAnalytics.Param.SEARCH_TERM, search?.truncate(100))
                addCommonFields(this)
                firebaseTracker.logEvent(FirebaseAnalytics.Event.SEARCH, this)
            }
        }
        trackEvent(skynetService, "Search") { searchFurther(search, this) }
    }

    /**
     * This mirrors logLogin, but it uses Firebase's SIGN_UP constant and the Skynet name "Signup".
     */
    override fun logSignUp(language: String) {
        mFirebaseAnalytics?.let { firebaseTracker ->
            with(Bundle()) {
                putString(FirebaseAnalytics.Param.METHOD, "email")
                putBoolean("success", true)
                addCommonFields(this)
                firebaseTracker.logEvent(FirebaseAnalytics.Event.SIGN_UP, this)
            }
        }
        trackEvent(skynetService, "Signup") {
            put("method", "email")
            put("success", "true")
            addCommonFields()
        }
    }

    /**
     * This keeps the device, build, language, network and affiliate fields across a logout.
     * Currency, rGroup, productToken and isTestAccount are not restored, so after the call they
     * stay as clear() leaves them and drop out of the common fields whenever they are null.
     */
    override fun resetUserData() {
        with(UserData) {
            val tmpConnectionType = connectionType
            val tmpLanguage = language
            val tmpIpAddress = UserData.ipAddress
            val tmpOsVersion = osVersion
            val tmpDeviceManufacturer = deviceManufacturer
            val tmpDeviceModel = deviceModel
            val tmpBuildVersion = buildVersion
            val tmpPwaVersion = pwaVersion
            val tmpUserAgent = userAgent
            val tmpDeviceId = UserData.deviceId
            val tmpAffiliateId = UserData.affiliateId
            val tmpStage = UserData.stage
            val tmpLocalNotifVersion = localNotifVersion
            // Every value must be read before clear() runs. Any UserData field added later that is
            // not saved and restored here will be lost on reset.
            clear()
            connectionType = tmpConnectionType
            language = tmpLanguage
            ipAddress = tmpIpAddress
            osVersion = tmpOsVersion
            deviceManufacturer = tmpDeviceManufacturer
            deviceModel = tmpDeviceModel
            buildVersion = tmpBuildVersion
            pwaVersion = tmpPwaVersion
            userAgent = tmpUserAgent
            deviceId = tmpDeviceId
            affiliateId = tmpAffiliateId
            stage = tmpStage
            localNotifVersion = tmpLocalNotifVersion
        }
    }

    override fun setAffiliateId(affiliateId: String?) {
        UserData.affiliateId = affiliateId
    }

    override fun setAppBuildInfo(buildVersion: String?, pwaVersion: String?) {
        with(UserData) {
            this.buildVersion = buildVersion
            this.pwaVersion = pwaVersion
        }
    }

    override fun setConnectionType(connectionType: String) {
        UserData.connectionType = connectionType
    }

    override fun setDeviceId(deviceId: String?) {
        UserData.deviceId = deviceId
    }

    override fun setDeviceInfo(osVersion: String?, deviceManufacturer: String?,
                               deviceModel: String?) {
        with(UserData) {
            this.osVersion = osVersion
            this.deviceManufacturer = deviceManufacturer
            this.deviceModel = deviceModel
        }
    }

    /**
     * This replaces skynetService for all later events. Calls already enqueued keep using the
     * service that created them.
     */
    override fun setDomain(domain: String) {
        // With excludeFieldsWithoutExposeAnnotation, Gson only serializes fields marked with
        // @Expose.
        val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()

        // Retrofit's baseUrl throws IllegalArgumentException when domain is not a valid HTTP URL
        // or its path does not end with a slash. In that case skynetService is left unchanged.
        skynetService = Retrofit.Builder()
                .baseUrl(domain)
                .client(OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SkynetService::class.java)
    }

    override fun setIPAddress(ipAddress: String?) {
        UserData.ipAddress = ipAddress
    }

    override fun setLanguage(language: String) {
        UserData.language = language
    }

    /**
     * A null list leaves the current packages as they are, and an empty list clears them.
     */
    override fun setPackagesToTrack(packages: List<String>?) {
        packages?.let {
            trackPackages.clear()
            trackPackages.addAll(packages)
        }
    }

    override fun setScheduledNotifVersion(version: String?) {
        UserData.localNotifVersion = version
    }

    override fun setStage(stage: String?) {
        UserData.stage = stage
    }

    /**
     * The value is compared with a currentTimeMillis difference in logAppTracking, so it is in
     * milliseconds.
     */
    override fun setTrackAppsIntervalValue(value: Long) {
        MiscData.trackAppsIntervalValue = value
    }

    override fun setUserAgent(userAgent: String?) {
        UserData.userAgent = userAgent
    }

    /**
     * These fields are the ones that resetUserData does not restore.
     */
    override fun setUserData(currency: String, rGroup: String, productToken: String, testAccount: Boolean) {
        with(UserData) {
            this.currency = currency
            this.rGroup = rGroup
            this.productToken = productToken
            // The flag is stored as the text "true" or "false", because both common-field builders
            // only copy strings.
            this.isTestAccount = testAccount.toString()
        }
    }

    /**
     * further runs with the map as its receiver, so the lambdas at the call sites can call put or
     * the map variant of addCommonFields directly.
     */
    internal fun trackEvent(service: SkynetService?,
                            eventName: String,
                            further: HashMap<String, String>.() -> Unit) {
        // When the flag is off, nothing is built and the event lambda does not run.
        if (enabled) {
            // eventName is put in before further runs, so a lambda that puts its own eventName
            // would overwrite it.
            val fields = hashMapOf("eventName" to eventName).apply(further)
            // A null service skips the call without any error. The request is enqueued, so it runs
            // asynchronously, and its result goes to trackEventCallback with the same name and
            // fields.
            service?.sendSkynetAnalytics(fields)
                    ?.enqueue(trackEventCallback(eventName, fields))
        }
    }
}
