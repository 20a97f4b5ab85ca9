/*
 * Robolectric tests that drive the push module through the running host app and check what reaches
 * a local MockWebServer (`backend`) and the module's shared singletons. `startWithPush` loads a
 * config whose `pushUrl` points at `backend`. Tests that later call `Hephaestus.getPushModule()`
 * with no argument run it first. The tests cover page-side login and history calls through the
 * WebView's "Push" interface, the static `PushModule` helpers for received flags, crash reports
 * and the alarm restarter, the ping utilities, retries against a failing `PushyServer`, and local
 * notification alarms. `PushCreds` and `LocalNotifState` are read directly as the shared state
 * those calls fill.
 */
package gameplay.casinomobile.pushlibrary

import android.app.AlarmManager
import android.content.Context
import android.webkit.WebView
import com.google.gson.Gson
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.call
import gamecard.mobile.w88rewards.AppHost.js
import com.google.firebase.messaging.FirebaseMessaging
import gamecard.mobile.w88rewards.PushyServer
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultPushModule
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.local.LocalNotifState
import gameplay.casinomobile.pushlibrary.push.data.local.PushCreds
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.data.models.Schwanstein
import gameplay.casinomobile.pushlibrary.push.receivers.NotificationPublisher
import gameplay.casinomobile.pushlibrary.push.utils.LocalNotifUtils
import gameplay.casinomobile.pushlibrary.push.utils.networkutils.NetworkUtil
import gameplay.casinomobile.pushlibrary.push.data.models.LocalNotifConfig
import gamecard.mobile.w88rewards.TestHephaestusDemoApplication
import gameplay.casinomobile.w88rewards.R
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushModuleTest {
    /**
     * Each test instance gets its own server. Requests such as /push/login and /push/crash are
     * read back with `takeRequest` in the order they were sent.
     */
    private val backend = AppHost.server()

    /** Starts the app with pushConfig pointing at the backend stand-in. */
    private fun startWithPush(enabled: Boolean = true): WebView {
        val activity = AppHost.startMain().get()
        (Hephaestus.getPushModule(activity) as DefaultPushModule).loadConfig(JSONObject(
            """{"enabled": $enabled, "pushUrl": "${backend.url("/push/")}", "pushToken": "push-token", "dashboardVersion": "2.0"}"""))
        // The page's WebView is returned so that tests can call its "Push" JavaScript interface
        // through `AppHost.js`.
        return activity.findViewById(R.id.lcwv)
    }

    @Test
    fun pageLogin_postsTheUser_keepsTheAnswer_andSubscribesTheUsersChannels() {
        val pushy = PushyServer.start(AppHost.app)
        // This answer must be queued before the page logs in. Its `sessionToken` "s1" and `_id`
        // "u1" are what `PushCreds` is expected to hold afterwards.
        backend.enqueue(MockResponse().setBody("""{"user": {"_id": "u1", "memberId": "42", "username": "ann", "rGroup": "vip"}, "sessionToken": "s1"}"""))
        // a fresh module, built as the app builds it, whose page logs in before anything asked for its interface
        val activity = AppHost.startMain().get()
        val module = DefaultPushModule("livechat", "0.0.22", 0, null, FirebaseMessaging.getInstance())
        // The application init comes before the activity init, and both come before `loadConfig`
        // supplies the URL and token that the login below posts to.
        module.init(AppHost.app)
        module.init(activity)
        module.loadConfig(JSONObject("""{"enabled": true, "pushUrl": "${backend.url("/push/")}", "pushToken": "push-token", "dashboardVersion": "2.0"}"""))
        // The arguments are the user JSON first and the language second. `MemberId` 42 is sent as
        // the string "42`, `CurrencyCode` becomes `user.currency`, and `ProductToken` moves to the
        // top-level `sessionToken`.
        call(module.getJavascriptInterface().first, "pushLogin", """{"CurrencyCode": "USD", "RiskId": "VIP", "ProductToken": "pt", "MemberId": 42}""", "en")
        val login = backend.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/push/login", login.path)
        // The `pushToken` from the config is sent as the raw Authorization value, with no scheme
        // prefix.
        assertEquals("push-token", login.getHeader("Authorization"))
        val body = JSONObject(login.body.readUtf8())
        assertEquals("42", body.getJSONObject("user").getString("memberId"))
        assertEquals("USD", body.getJSONObject("user").getString("currency"))
        assertEquals("pt", body.getString("sessionToken"))
        assertEquals(TestHephaestusDemoApplication.DEVICE_ID, body.getJSONObject("device").getString("deviceId"))
        // The login answer is handled asynchronously, so the test waits for `PushCreds` to fill
        // rather than reading it at once.
        assertTrue(AppHost.waitFor { PushCreds.sessionToken == "s1" })
        assertEquals("u1", PushCreds._id)
        // `rGroup` vip, language en and currency USD (lowercased) give every non-empty combination
        // in a fixed order. That is 3 triples-or-fewer: one triple, three pairs and three singles,
        // 7 public channels in all, plus "all".
        assertTrue(pushy.subscribed(listOf("all", "public_vip_en_usd", "public_vip_en", "public_vip_usd", "public_en_usd",
            "public_vip", "public_en", "public_usd")))
    }

    @Test
    fun historyThroughThePage_withBindArguments_andNoneWhenPushIsOff() {
        val webView = startWithPush()
        val context = AppHost.app
        PushModule.storeNotification(context, PushNotif(defaultTitle = "Bonus", notifType = "promo"), "p1")
        PushModule.storeNotification(context, PushNotif(defaultTitle = "News", notifType = "info"), "p2")
        // The page returns a bare JSON array, so the test wraps it as the value of "a" to parse it
        // with `JSONObject`.
        val all = JSONObject("{\"a\": ${webView.js("Push", "getAllNotifs")}}").getJSONArray("a")
        assertEquals(2, all.length())
        // `getNotifs` takes SQL with ? placeholders and a JSON array of bind values. Binding
        // "promo" to `notifType` matches p1 only.
        val promos = JSONObject("{\"a\": ${webView.js("Push", "getNotifs", "SELECT * FROM push_history WHERE notifType = ?", "[\"promo\"]")}}").getJSONArray("a")
        assertEquals(1, promos.length())
        assertEquals("Bonus", promos.getJSONObject(0).getString("title"))
        // The uuid given to `storeNotification` comes back as `_id`, and `defaultTitle` comes back
        // as `title`.
        assertEquals("p1", promos.getJSONObject(0).getString("_id"))

        (Hephaestus.getPushModule() as DefaultPushModule).enabled = false
        // With the module disabled, the page gets the string "null" instead of an array.
        assertEquals("null", webView.js("Push", "getAllNotifs"))
    }

    @Test
    fun receivedIsKeptPerUuidAndSource() {
        val context = AppHost.app
        // The received flag is keyed on both uuid and source. Marking p1 from fcm leaves p1 from
        // pushy and p2 from fcm unmarked.
        assertFalse(PushModule.isNotificationReceived(context, "p1", "fcm"))
        PushModule.receivedNotification(context, "p1", "fcm")
        assertTrue(PushModule.isNotificationReceived(context, "p1", "fcm"))
        assertFalse(PushModule.isNotificationReceived(context, "p1", "pushy"))
        assertFalse(PushModule.isNotificationReceived(context, "p2", "fcm"))
    }

    @Test
    fun crashLog_andTheAlarmRestarterRebuildsTheBackendClient() {
        startWithPush()
        val push = Hephaestus.getPushModule()!!.getPushModuleInterface()!!
        // This points the `PushModule` singleton's client at `backend`, so `logCrash` posts to
        // /push/crash there.
        PushModule.initInstance(AppHost.app, backend.url("/push/").toString(), "0.0.22")
        push.logCrash(AppHost.app, "java.lang.IllegalStateException: boom")
        val crash = backend.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/push/crash", crash.path)
        assertEquals("java.lang.IllegalStateException: boom", JSONObject(crash.body.readUtf8()).getString("error"))

        // The client is compared by identity, so only a newly built `apiService` passes, not an
        // equal one.
        val before = PushModule.getInstance(AppHost.app).apiService
        push.getAlarmRestarterPendingIntent(AppHost.app).send()
        // The `waitFor` result is ignored here; the `assertNotSame` that follows decides the
        // outcome.
        AppHost.waitFor { PushModule.getInstance(AppHost.app).apiService !== before }
        assertNotSame(before, PushModule.getInstance(AppHost.app).apiService)
    }

    @Test
    fun pingsMeasureALocalServer_httpAveragingItsRuns() {
        // One URL gives one payload, and `single()` fails on zero or several. The ping is a
        // non-negative time.
        val payload = NetworkUtil.tcpPing(AppHost.app, listOf(backend.url("/").toString())).single()
        assertEquals(backend.hostName, payload.domain!!.host)
        assertTrue(payload.ping!! >= 0)

        // Two runs of the same file. The speed test reports an error for a run whose request is still being
        // flushed when the answer is in, so the answer waits a moment.
        repeat(2) { backend.enqueue(MockResponse().setBody("x".repeat(10_000)).setHeadersDelay(200, TimeUnit.MILLISECONDS)) }
        // The 2 in `Domain` matches the two responses queued above. Each run downloads the
        // 10,000-character body, which is reported as "10000 bytes".
        val download = NetworkUtil.httpPing(AppHost.app, listOf(Schwanstein.Payload.PingPayload.Domain(backend.url("/file").toString(), 2))).single()
        assertEquals("10000 bytes", download.fileSize)
    }

    @Test
    fun aFailingPushyIsTriedOnceMore_thenLeft() {
        val pushy = PushyServer.start(AppHost.app, failing = true)
        backend.enqueue(MockResponse().setBody("""{"user": {"_id": "u1", "memberId": "42", "username": "ann", "rGroup": "vip"}, "sessionToken": "s1"}"""))
        val webView = startWithPush()
        // This subscription runs before any login, so its bodies carry no public_ channels.
        Hephaestus.getPushModule()!!.getPushModuleInterface()!!.subscribeNoLogin(AppHost.app)
        webView.js("Push", "pushLogin", """{"CurrencyCode": "USD", "RiskId": "VIP", "ProductToken": "pt", "MemberId": 42}""", "en")
        // The condition never holds, so this always waits out the full bound to let any extra
        // retries arrive.
        AppHost.waitFor(5) { false } // time for more tries, were there any
        val subscribes = pushy.bodies.filter { it.first == "/devices/subscribe" }.map { it.second }
        // Two subscribes without public_ means the no-login subscription is sent once and retried
        // once. The two with public_vip show the same for the login subscription.
        assertEquals(2, subscribes.count { !it.contains("public_") })
        assertEquals(2, subscribes.count { it.contains("public_vip") })
    }

    @Test
    fun libraryLocalNotifications_setAlarms_skipPastOnes_recordVersionAndUuids() {
        // `now` is taken before parsing, so s1's exact time of `now` - 1000 is already past when
        // scheduling runs.
        val now = System.currentTimeMillis()
        val config = Gson().fromJson("""{"v": "7", "injectConfig": {"localNotifs_en-us": [
            {"notifUuid": "d1", "type": "delayed", "notification": {"defaultTitle": "Later"}, "scheduleParams": {"delay": 60000, "repeatAfter": 3600000, "repeatCount": 3, "cancelAfterAuth": true}},
            {"notifUuid": "s1", "type": "scheduled", "notification": {"defaultTitle": "Past"}, "scheduleParams": {"exact": ${now - 1000}, "cancelAfterAuth": false}}]}}""",
            LocalNotifConfig::class.java)
        val alarms = shadowOf(AppHost.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        LocalNotifUtils.scheduleConfigPush(AppHost.app, NotificationPublisher::class.java, config)
        // s1 is in the past and is skipped, so all three alarms come from d1, whose `repeatCount`
        // is 3. The check below puts every one at least its 60000 ms delay after `now`.
        assertEquals(3, alarms.scheduledAlarms.size)
        assertTrue(alarms.scheduledAlarms.map { it.triggerAtTime - now }.all { it >= 60000 })
        assertEquals("7", LocalNotifState.version)
        // Both uuids are recorded, including the skipped past one.
        assertEquals(setOf("d1", "s1"), LocalNotifState.setLocalPushIds)
        // Scheduling the same config again must leave the alarm count at 3 rather than adding
        // duplicates.
        LocalNotifUtils.scheduleConfigPush(AppHost.app, NotificationPublisher::class.java, config)
        assertEquals(3, alarms.scheduledAlarms.size)
    }
}
