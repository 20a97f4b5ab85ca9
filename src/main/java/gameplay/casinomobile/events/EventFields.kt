/*
 * Builds the Skynet field map for each tracked event by writing that event's key/value pairs into
 * a HashMap the caller owns and then adding the common fields, all through the private fill
 * helper. Each builder is an EventTracker extension that returns nothing, because the caller's map
 * is changed in place and is what gets posted later. Most string values go through truncate(100),
 * while booleans and numbers are written with toString. trackEventCallback supplies the Retrofit
 * callback that reports how each post turned out.
 */
package gameplay.casinomobile.events

import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import gameplay.casinomobile.events.data.Event
import gameplay.casinomobile.events.utils.truncate
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The Skynet field builders that EventTracker.trackEvent calls: each puts its event's fields under
// the keys of the matching Firebase bundle, then the common fields.

private fun EventTracker.fill(fields: HashMap<String, String>, vararg pairs: Pair<String, String>) {
    // Pairs are put in order, so a key repeated among them keeps its last value, and a key already
    // in fields is overwritten.
    fields.putAll(pairs)
    fields.addCommonFields()
}

/**
 * Returns an empty array for an empty id, so spreading it adds no TRACKING_ID key at all. For
 * example, "" leaves only the game's own pairs, while "rec-7" adds a TRACKING_ID entry.
 */
private fun trackingId(id: String) = if (id.isNotEmpty()) arrayOf(Event.Game.TRACKING_ID to id.truncate(100)) else arrayOf()

internal fun EventTracker.appCloseFurther(sessionUid: String, fields: HashMap<String, String>) =
    fill(fields, Event.App.SESSION_UID to sessionUid)

internal fun EventTracker.appOpenFurther(sessionUid: String, fields: HashMap<String, String>) =
    fill(fields, Event.App.SESSION_UID to sessionUid)

internal fun EventTracker.appOpenedFurther(appName: String, appUrl: String, fields: HashMap<String, String>) =
    fill(fields, FirebaseAnalytics.Param.ITEM_NAME to appName, Event.App.URL to appUrl.truncate(100))

/**
 * The flag is stored as the text Internal or External, not as true or false.
 */
internal fun EventTracker.browserOpenedFurther(isInternal: Boolean, url: String, fields: HashMap<String, String>) =
    fill(fields, Event.App.BROWSER_TYPE to (if (isInternal) "Internal" else "External"), Event.App.URL to url.truncate(100))

/**
 * containerUrl fills both ITEM_ID and ITEM_NAME, containerId goes under CONTENT_TYPE, and
 * preloaded becomes "true" or "false".
 */
internal fun EventTracker.containerShownFurther(containerUrl: String, containerId: String, preloaded: Boolean, fields: HashMap<String, String>) =
    fill(fields, FirebaseAnalytics.Param.ITEM_ID to containerUrl.truncate(100),
        FirebaseAnalytics.Param.CONTENT_TYPE to containerId.truncate(100),
        FirebaseAnalytics.Param.ITEM_NAME to containerUrl.truncate(100), Event.App.PRELOADED to preloaded.toString())

internal fun EventTracker.fabButtonClosedFurther(containerId: String, fields: HashMap<String, String>) =
    fill(fields, Event.FAB.CONTAINER_ID to containerId.truncate(100))

internal fun EventTracker.fabButtonOpenedFurther(containerId: String, fields: HashMap<String, String>) =
    fill(fields, Event.FAB.CONTAINER_ID to containerId.truncate(100))

/**
 * fabItem is stored as given, while containerId goes through truncate(100).
 */
internal fun EventTracker.fabItemClickedFurther(containerId: String, fabItem: String, fields: HashMap<String, String>) =
    fill(fields, Event.FAB.CONTAINER_ID to containerId.truncate(100), Event.FAB.FAB_ITEM to fabItem)

internal fun EventTracker.firstLaunchFurther(timestamp: Long, fields: HashMap<String, String>) =
    fill(fields, Event.App.TIMESTAMP to timestamp.toString())

/**
 * duration is written as decimal text, so 4500L becomes "4500". gameUid is stored as given, and
 * the tracking id is added only when it is not empty.
 */
internal fun EventTracker.gameClosedFurther(name: String, duration: Long, gameUid: String, recommendationTrackingId: String, fields: HashMap<String, String>) =
    fill(fields, Event.Game.NAME to name.truncate(100), Event.Game.DURATION to duration.toString(),
        Event.Game.UUID to gameUid, *trackingId(recommendationTrackingId))

internal fun EventTracker.gameOpenedFurther(name: String, from: String, gameUid: String, recommendationTrackingId: String, fields: HashMap<String, String>) =
    fill(fields, Event.Game.NAME to name.truncate(100), Event.Game.FROM to from.truncate(100),
        Event.Game.UUID to gameUid, *trackingId(recommendationTrackingId))

internal fun EventTracker.localNotifOpenedFurther(notificationId: String, title: String, message: String, fields: HashMap<String, String>) =
    fill(fields, Event.Notification.ID to notificationId.truncate(100), Event.Notification.TITLE to title.truncate(100),
        Event.Notification.MESSAGE to message.truncate(100))

internal fun EventTracker.localNotifShownFurther(notificationId: String, fields: HashMap<String, String>) =
    fill(fields, Event.Notification.ID to notificationId.truncate(100))

internal fun EventTracker.logoutFurther(multipleLogin: Boolean, fields: HashMap<String, String>) =
    fill(fields, Event.App.MULTIPLE_LOGIN to multipleLogin.toString())

/**
 * Shared by the dismissed, opened and received builders, so those three produce identical keys and
 * differ only in which event the caller reports.
 */
private fun EventTracker.notification(notificationId: String, title: String, message: String, notifType: String, source: String, fields: HashMap<String, String>) =
    fill(fields, Event.Notification.ID to notificationId.truncate(100), Event.Notification.TITLE to title.truncate(100),
        Event.Notification.MESSAGE to message.truncate(100), Event.Notification.TYPE to notifType.truncate(100),
        Event.Notification.SOURCE to source.truncate(100))

internal fun EventTracker.notificationDismissedFurther(notificationId: String, title: String, message: String, notifType: String, source: String, fields: HashMap<String, String>) =
    notification(notificationId, title, message, notifType, source, fields)

internal fun EventTracker.notificationOpenedFurther(notificationId: String, title: String, message: String, notifType: String, source: String, fields: HashMap<String, String>) =
    notification(notificationId, title, message, notifType, source, fields)

internal fun EventTracker.notificationReceivedFurther(notificationId: String, title: String, message: String, notifType: String, source: String, fields: HashMap<String, String>) =
    notification(notificationId, title, message, notifType, source, fields)

internal fun EventTracker.notificationPayloadReceivedFurther(notificationId: String, source: String, fields: HashMap<String, String>) =
    fill(fields, Event.Notification.ID to notificationId.truncate(100), Event.Notification.SOURCE to source.truncate(100))

internal fun EventTracker.pageTrackFurther(documentTitle: String, fields: HashMap<String, String>) =
    fill(fields, Event.App.DOCUMENT_TITLE to documentTitle.truncate(100))

internal fun EventTracker.quicklinkClickedFurther(link: String, fields: HashMap<String, String>) =
    fill(fields, Event.QuickLink.LINK to link.truncate(100))

/**
 * A null search term spreads an empty array, so the map gets only the common fields. An empty
 * string is still stored under SEARCH_TERM.
 */
internal fun EventTracker.searchFurther(search: String?, fields: HashMap<String, String>) =
    fill(fields, *(search?.let { arrayOf(FirebaseAnalytics.Param.SEARCH_TERM to it.truncate(100)) } ?: arrayOf()))

/**
 * Logs whether Skynet took the event; a lost event is not retried.
 */
internal fun trackEventCallback(eventName: String, fields: Map<String, String>) = object : Callback<ResponseBody> {
    // Retrofit calls this for every HTTP answer, error statuses included, so only the logged code
    // tells a 200 from a 500.
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.d("EventTracker", "$eventName sent: ${response.code()} ${fields.size} fields")
    }

    // Reached on network or conversion errors, when no HTTP status came back.
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d("EventTracker", "$eventName not sent: $t")
    }
}
