/*
 * Checks what the analytics module posts to its event endpoint, here a mock server under /skynet/.
 * setUp clears user and misc data and swaps any registered analytics module for a fresh one on the
 * mock URL. It also sets device and build info, so each test begins as a first launch. Posted
 * events are read back in arrival order and keyed by eventName. Page-side calls reach the module's
 * JavaScript interface object through AppHost.call.
 */
package gameplay.casinomobile.events

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.call
import gameplay.casinomobile.events.data.MiscData
import gameplay.casinomobile.events.data.UserData
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.defaultModules.StasiAnalyticsModule
import gameplay.casinomobile.hephaestuslib.modules.AnalyticsModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private val server = AppHost.server()
    private lateinit var module: StasiAnalyticsModule
    private lateinit var tracker: EventTrackerInterface
    /**
     * The first element of the pair is the object exposed to the page.
     */
    private val page get() = module.getJavascriptInterface().first

    @Before
    fun setUp() {
        UserData.clear()
        MiscData.clear()
        // Only the module built below stays registered as an analytics module.
        Hephaestus.modules.removeAll { it is AnalyticsModule }
        module = StasiAnalyticsModule(FirebaseAnalytics.getInstance(AppHost.app), server.url("/skynet/").toString(), "gameplay.casinomobile.w88rewards")
        Hephaestus.addModule(module)
        tracker = Hephaestus.getAnalyticsModule()!!.getEventTracker()
        tracker.setDeviceInfo("14", "Google", "Pixel 8")
        tracker.setAppBuildInfo("0.0.22", "")
    }

    /** The next n events that reached the Skynet stand-in, by name. */
    @Suppress("UNCHECKED_CAST")
    private fun events(n: Int): Map<String, Map<String, String>> = (1..n).map {
        // Waits up to 5 seconds per event; the !! fails the test on a timeout. associateBy keeps
        // only the last of any events that share a name.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/skynet/events", request.path)
        Gson().fromJson(request.body.readUtf8(), Map::class.java) as Map<String, String>
    }.associateBy { it.getValue("eventName") }

    /**
     * Passes only if nothing else arrives within 300 ms.
     */
    private fun noMoreEvents() = assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

    @Test
    fun appOpenAndClose_firstLaunchOnce_packagesOncePerInterval() {
        tracker.logAppOpen()
        // A first open posts three events.
        val opened = events(3)
        assertEquals(setOf("AppOpen", "FirstLaunch", "TrackPackages"), opened.keys)
        val open = opened.getValue("AppOpen")
        assertEquals("gameplay.casinomobile.w88rewards", open["p-src"])
        assertEquals("android", open["os"])
        assertEquals("Pixel 8", open["deviceModel"])
        assertEquals("0.0.22", open["buildVersion"])

        tracker.logAppClose()
        // The close event carries the same session id as the open that preceded it.
        assertEquals(open["sessionUid"], events(1).getValue("AppClose")["sessionUid"])

        tracker.logAppOpen()
        // A second open within the interval posts neither FirstLaunch nor TrackPackages.
        assertEquals(setOf("AppOpen"), events(1).keys)
        noMoreEvents()

        // Moves the last package tracking back by the interval plus 1 ms. For an interval I, the
        // elapsed time is then I + 1, just past it, so the next open posts packages again.
        MiscData.firstAppTracking = System.currentTimeMillis() - MiscData.trackAppsIntervalValue - 1
        tracker.logAppOpen()
        assertEquals(setOf("AppOpen", "TrackPackages"), events(2).keys)
    }

    @Test
    fun pageUserData_loginWithOrWithoutCurrency_signUpOtherwise_logoutKeepsDeviceFields() {
        // The arguments are user JSON, language, and a flag; a true flag yields Login.
        // CurrencyCode maps to currency and RiskId to rGroup.
        call(page, "setUserData", """{"CurrencyCode": "USD", "RiskId": "vip", "ProductToken": "pt", "MemberId": 7}""", "en", true)
        val login = events(1).getValue("Login")
        assertEquals("USD", login["currency"])
        assertEquals("vip", login["rGroup"])
        assertEquals("en", login["language"])

        // Without CurrencyCode, the login is still posted.
        call(page, "setUserData", """{"RiskId": "vip"}""", "th", true)
        assertEquals("th", events(1).getValue("Login")["language"])
        // The same data with a false flag yields Signup instead.
        call(page, "setUserData", """{"RiskId": "vip"}""", "th", false)
        assertEquals("th", events(1).getValue("Signup")["language"])

        call(page, "logLogout", true)
        assertEquals("true", events(1).getValue("Logout")["multipleLogin"])
        // Logout clears user fields such as rGroup but keeps language and device fields.
        assertNull(UserData.rGroup)
        assertEquals("th", UserData.language)
        assertEquals("Pixel 8", UserData.deviceModel)
    }

    @Test
    fun pageEvents_andDisabledTrackingPostsNothing() {
        call(page, "logPageTrack", "Promotions")
        assertEquals("Promotions", events(1).getValue("Page_Track")["documentTitle"])
        call(page, "logSearch", "slots")
        assertEquals("slots", events(1).getValue("Search")[FirebaseAnalytics.Param.SEARCH_TERM])
        // custom events go to Firebase only
        call(page, "logCustomEvent", "Deposit", """[{"key": "amount", "value": "10"}]""")
        noMoreEvents()

        // Once tracking is disabled, page events post nothing.
        tracker.enable(false)
        call(page, "logPageTrack", "Hidden")
        noMoreEvents()
    }
}
