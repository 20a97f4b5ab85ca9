/*
 * Exercises the Hephaestus registry and bridge inside the running app. It covers the manifest
 * fallback order across URL, backups, Firebase remote config and inline defaults. It also covers
 * the rules for adding and looking up modules, the JavaScript interfaces on MainActivity's web
 * view, and container fragments with back handling. Every manifest is minimal JSON whose dashboard
 * URL lands in the single DefaultLCWebViewModule, so that URL shows which source won. The main
 * looper is idled after any bridge call that commits fragments or loads a URL, since those run on
 * it.
 */
package gameplay.casinomobile.hephaestuslib

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.js
import gamecard.mobile.w88rewards.TestHephaestusDemoApplication
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ConfigMode
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ManifestModule
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.ContainerFragment
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultLCWebViewModule
import gameplay.casinomobile.hephaestuslib.defaultModules.UpdateModule
import gameplay.casinomobile.w88rewards.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HephaestusTest {

    /**
     * Carries only web view defaults, so the dashboard URL alone identifies the manifest that was
     * applied.
     */
    private fun manifest(url: String) =
        """{"injectConfig": {"wvDefaultConfig": {"defaultDashboardUrl": "$url", "cacheEnabled": false,
            "bindingsEnabled": true, "debuggingEnabled": false, "addCacheBust": false}}}"""

    /**
     * single throws if there are no web view modules or more than one.
     */
    private val wvModule get() = Hephaestus.modules.filterIsInstance<DefaultLCWebViewModule>().single()

    /** Replaces the app's manifest module by one on the given URLs, and fetches. */
    private fun fetch(url: String, defaults: String?, config: FirebaseRemoteConfig?, mode: ConfigMode,
                      backups: List<String> = listOf()): Boolean {
        // Replaces the manifest module so the fetch uses this URL and these backups.
        Hephaestus.modules.removeAll { it is ManifestModule }
        Hephaestus.addModule(ManifestModule(url, backups))
        // Set by the completion callback. fetch returns false if the callback does not run within
        // 5 seconds, which the FIREBASE_ONLY case relies on.
        var done = false
        Hephaestus.fetchManifest({ done = true }, defaults, config, mode)
        return AppHost.waitFor(5) { done }
    }

    @Test
    fun eachModuleGetsItsEntry_fromTheUrl_thenFirebase_thenDefaults() {
        val server = MockWebServer()
        // Responses are taken in order: the first fetch gets the manifest, and the next two get
        // 500s and must fall back.
        server.enqueue(MockResponse().setBody(manifest("https://a.example/{LANG}/")))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        assertTrue(fetch(server.url("/m.json").toString(), null, null, ConfigMode.JSON_THEN_FIREBASE))
        assertEquals("https://a.example/{LANG}/", wvModule.defaultDashboardUrl)

        val config = FirebaseRemoteConfig.getInstance()
        // The second fetch gets a 500, so the remote config's entry must win over the given
        // defaults; this waits until that entry is present.
        AppHost.waitFor { config.getString("manifestConfig").isNotEmpty() }
        assertTrue(fetch(server.url("/m.json").toString(), manifest("https://b.example/"), config, ConfigMode.JSON_THEN_FIREBASE))
        assertTrue(wvModule.defaultDashboardUrl.startsWith("https://rewards.example/"))

        // A 500 again with no config, so the inline defaults apply.
        assertTrue(fetch(server.url("/m.json").toString(), manifest("https://c.example/"), null, ConfigMode.JSON_THEN_FIREBASE))
        assertEquals("https://c.example/", wvModule.defaultDashboardUrl)

        // the url and its backup fail: the defaults still follow
        server.enqueue(MockResponse().setResponseCode(500))
        // One 500 for the main URL and one for the backup.
        server.enqueue(MockResponse().setResponseCode(500))
        assertTrue(fetch(server.url("/m.json").toString(), manifest("https://d.example/"), null, ConfigMode.JSON_THEN_FIREBASE,
            listOf(server.url("/backup.json").toString())))
        assertEquals("https://d.example/", wvModule.defaultDashboardUrl)
    }

    @Test
    fun configModes_badJsonFallsBackToDefaultsOnce_backupsAreTriedAgainOnTheNextFetch() {
        val server = MockWebServer()
        // Unparseable JSON under JSON_ONLY falls back to the inline defaults.
        server.enqueue(MockResponse().setBody("not json"))
        server.start()
        val url = server.url("/m.json").toString()
        assertTrue(fetch(url, manifest("https://defaults.example/"), null, ConfigMode.JSON_ONLY))
        assertEquals("https://defaults.example/", wvModule.defaultDashboardUrl)
        // broken defaults too: applied once, no endless retry
        assertTrue(fetch(url, "{broken", null, ConfigMode.DEFAULT_ONLY))
        // FIREBASE_ONLY without a config never finishes
        assertFalse(fetch(url, manifest("https://x.example/"), null, ConfigMode.FIREBASE_ONLY))

        // Queue order: the main URL gets 404, then the backup serves a manifest. On the next fetch
        // it is 404 again, then the second manifest. Each fetch must therefore try the main URL
        // before the backup.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(manifest("https://backup.example/")))
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(manifest("https://backup2.example/")))
        val backups = listOf(server.url("/backup.json").toString())
        assertTrue(fetch(url, null, null, ConfigMode.JSON_ONLY, backups))
        assertEquals("https://backup.example/", wvModule.defaultDashboardUrl)
        var done = false
        // Reuses the module registered by the last fetch, so its backups are tried again.
        Hephaestus.fetchManifest({ done = true }, null, null, ConfigMode.JSON_ONLY)
        assertTrue(AppHost.waitFor(5) { done })
        assertEquals("https://backup2.example/", wvModule.defaultDashboardUrl)
    }

    @Test
    fun registryRules_oneWebViewModule_missingLookups() {
        try {
            // A second web view module is rejected with IllegalArgumentException, and the registry
            // keeps one.
            Hephaestus.addModule(DefaultLCWebViewModule())
            fail()
        } catch (e: IllegalArgumentException) {
        }
        assertEquals(1, Hephaestus.modules.filterIsInstance<DefaultLCWebViewModule>().size)
        val activity = AppHost.startMain().get()
        // Lookups for missing modules return null, except the camera lookup, which throws
        // NoSuchElementException.
        assertNull(Hephaestus.getLocationModule(activity))
        assertNull(Hephaestus.fetchFbLoginModule())
        try {
            Hephaestus.getFFCameraModule(activity)
            fail()
        } catch (e: NoSuchElementException) {
        }
        assertTrue(Hephaestus.getUpdateModuleActivity(activity) is UpdateModule)
    }

    @Test
    fun nativeBridge() {
        val activity = AppHost.startMain().get()
        val webView = activity.findViewById<WebView>(R.id.lcwv)
        // Names and their order must match exactly.
        assertEquals("[Native, GameContainer, CORS, PreloadedContainer, EventTracker, Storage, Push, Teddy, Splash]",
            webView.js("Native", "listInterfaces"))
        // Lines are sorted and blanks dropped, so the check does not depend on the order bindings
        // are listed.
        assertEquals("Storage.getItem(key: String) : String\nStorage.setItem(key: String, data: String) : void\n",
            webView.js("Native", "listBindings", "Storage").toString().lines().sorted().filter { it.isNotEmpty() }.joinToString("\n", postfix = "\n"))
        assertEquals("No binding with that class name.\n", webView.js("Native", "listBindings", "Nothing"))
        assertEquals(TestHephaestusDemoApplication.DEVICE_ID, webView.js("Native", "getDeviceID"))
        webView.js("Native", "loadInPlace", "https://rewards.example/other")
        // loadInPlace takes effect only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://rewards.example/other", shadowOf(webView).lastLoadedUrl)
        webView.js("Native", "openExternalBrowser", "https://outside.example/")
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://outside.example/", browser.dataString)
        var loaded = false
        // The callback is registered before dashboardReady, which must both set the flag and
        // invoke it.
        wvModule.dashboardLoaded { loaded = true }
        webView.js("Native", "dashboardReady")
        assertTrue(wvModule.dashboardReady)
        assertTrue(loaded)
    }

    @Test
    fun storageRoundTrip() {
        val webView = AppHost.startMain().get().findViewById<WebView>(R.id.lcwv)
        // A missing key reads as null; a second setItem overwrites the first.
        assertNull(webView.js("Storage", "getItem", "token"))
        webView.js("Storage", "setItem", "token", "abc")
        webView.js("Storage", "setItem", "token", "def")
        assertEquals("def", webView.js("Storage", "getItem", "token"))
    }

    @Test
    fun containers_preloadLoadAndOpen_thenBackHidesThem_thenAsksThePage_thenHistory_thenTheCallback() {
        val activity = AppHost.startMain().get()
        val webView = activity.findViewById<WebView>(R.id.lcwv)
        // loaded at once, before the preload's commit has run
        webView.js("PreloadedContainer", "preloadContainer", "cards", "https://cards.example/")
        webView.js("PreloadedContainer", "loadContainer", "cards")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse((activity.supportFragmentManager.findFragmentByTag("cards") as ContainerFragment).isHidden)
        // The false flag preloads the container but leaves it hidden until loadContainer.
        webView.js("PreloadedContainer", "preloadContainers", """[{"containerId": "games", "url": "https://games.example/"}]""", false)
        shadowOf(Looper.getMainLooper()).idle()
        val games = activity.supportFragmentManager.findFragmentByTag("games") as ContainerFragment
        assertTrue(games.isHidden)
        webView.js("PreloadedContainer", "loadContainer", "games")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(games.isHidden)
        // Loaded containers are attached to R.id.container with the top bar shown.
        assertEquals(R.id.container, (games.requireView().parent as View).id)
        assertEquals(View.VISIBLE, games.requireView().findViewById<View>(R.id.top_bar).visibility)
        assertEquals("https://games.example/", shadowOf(games.requireView().findViewById<WebView>(R.id.wv_container)).lastLoadedUrl)

        // Back hides the visible container instead of removing it.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(games.isHidden)

        // Opening with an existing tag shows the same fragment again; the second open loads the
        // new URL into it.
        webView.js("GameContainer", "openInContainer", "https://slots.example/", "slots", false, false, false, null, true)
        shadowOf(Looper.getMainLooper()).idle()
        val slots = activity.supportFragmentManager.findFragmentByTag("slots") as ContainerFragment
        assertFalse(slots.isHidden)
        slots.requireView().findViewById<View>(R.id.btn_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(slots.isHidden)
        webView.js("GameContainer", "openInContainer", "https://slots.example/2", "slots", false, false, false, null, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(slots.isHidden)
        assertEquals("https://slots.example/2", shadowOf(slots.requireView().findViewById<WebView>(R.id.wv_container)).lastLoadedUrl)
        // This back press hides slots, so no container remains visible.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // no container: the page is asked; it consumes the press
        var notConsumed = 0
        // The page's answer arrives through the evaluation callback; "true" means it handled the
        // press and the callback is not run.
        wvModule.onBackPressed { notConsumed++ }
        assertEquals("window.backButtonPressed", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals(0, notConsumed)
        // not consumed, with history: back in history
        shadowOf(webView).pushEntryToHistory("https://rewards.example/a")
        shadowOf(webView).pushEntryToHistory("https://rewards.example/b")
        wvModule.onBackPressed { notConsumed++ }
        // "null" counts as not consumed; with history present, the web view goes back once and the
        // callback still does not run.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(0, notConsumed)
    }
}
