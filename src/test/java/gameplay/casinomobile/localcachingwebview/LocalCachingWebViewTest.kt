/*
 * Tests LocalCachingWebView and its helpers on the running main activity. Page calls to the CORS
 * bridge are run natively against a mock server and answered through window.corsProxyResponse. The
 * web view client serves files from a cache keyed by md5Hash of the URL and leaves misses to the
 * web view. The download worker or the job service fills the cache, keeping no file when a
 * transfer breaks off. Further tests cover links with non-http schemes, native list dialogs that
 * report the choice to the page, and PopupView's fragment lifecycle.
 */
package gameplay.casinomobile.localcachingwebview

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebResourceRequest
import androidx.fragment.app.Fragment
import androidx.work.WorkManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.getRecyclerView
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.js
import gameplay.casinomobile.w88rewards.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalCachingWebViewTest {
    private val server = AppHost.server()

    /**
     * Minimal GET request for shouldInterceptRequest: a subresource with no headers, no redirect
     * and no gesture.
     */
    private class Get(private val url: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    private fun get(url: String): WebResourceRequest = Get(url)

    @Test
    fun corsRequestsAnswerThePage_failuresWithMinusOne() {
        val webView = AppHost.startMain().get().findViewById<LocalCachingWebView>(R.id.lcwv)
        server.enqueue(MockResponse().setResponseCode(201).setBody("{\"ok\":true}"))
        // Method, headers and body come from the page's JSON, and the server must receive the
        // header and the body exactly as given.
        webView.js("CORS", "executeCORSRequest", "r1", """{"url": "${server.url("/api")}", "method": "POST",
            "headers": {"Content-Type": "application/json", "X-Token": "t"}, "body": "{\"a\":1}"}""")
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("t", request.getHeader("X-Token"))
        assertEquals("{\"a\":1}", request.body.readUtf8())
        assertTrue(AppHost.waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith("window.corsProxyResponse(\"r1\"") == true })
        // The answer carries id, status and body, with the body as a quoted JSON string, so
        // {"ok":true} arrives with its quotes escaped.
        assertEquals("window.corsProxyResponse(\"r1\", 201, \"{\\\"ok\\\":true}\")", shadowOf(webView).lastEvaluatedJavascript)

        // Port 1 on the loopback address is expected to refuse the connection, and the page then
        // receives status -1.
        webView.js("CORS", "executeCORSRequest", "r2", """{"url": "http://127.0.0.1:1/", "method": "GET", "headers": {}, "body": ""}""")
        assertTrue(AppHost.waitFor { shadowOf(webView).lastEvaluatedJavascript?.startsWith("window.corsProxyResponse(\"r2\", -1") == true })
    }

    @Test
    fun cachedFilesAreServedWithTheirType_missingOnesAreDownloadedByTheWorker() {
        val activity = AppHost.startMain().get()
        val webView = activity.findViewById<LocalCachingWebView>(R.id.lcwv)
        val client = shadowOf(webView).webViewClient
        // page scripts reach no local files, no other origin and no plain http content
        assertFalse(webView.settings.allowFileAccessFromFileURLs || webView.settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        // The cache key is the md5Hash of the full URL, and cacheFile maps that key to a file.
        val cached = server.url("/lib/jquery.min.js").toString()
        // with external storage, the cache lies in the app's own folder there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertTrue(activity.cacheFile(cached.md5Hash()).startsWith(activity.getExternalFilesDir(null)!!))
        activity.cacheFile(cached.md5Hash()).apply { parentFile!!.mkdirs(); writeText("var cached = 1;") }
        // A hit returns the cached file's text, with a MIME type matching its .js extension.
        val hit = client.shouldInterceptRequest(webView, get(cached))!!
        assertEquals("text/javascript", hit.mimeType)
        assertEquals("var cached = 1;", hit.data.reader().readText())

        val missing = server.url("/css/site.css").toString()
        server.enqueue(MockResponse().setBody("body {}"))
        // A miss returns null, so the web view loads the file itself. The URL is left for the next
        // download run, which fetches it into the cache.
        assertNull(client.shouldInterceptRequest(webView, get(missing)))
        CacheHelper.startDownload(activity)
        assertTrue(AppHost.waitFor { activity.cacheFile(missing.md5Hash()).exists() })
        assertEquals("body {}", activity.cacheFile(missing.md5Hash()).readText())

        // a download cut off leaves no file, so it is fetched again
        val cut = server.url("/js/app.js").toString()
        server.enqueue(cutOff())
        // The URL is entered into downloadHashMap under its hash, so the next startDownload
        // includes it.
        CacheHelper.downloadHashMap[cut.md5Hash()] = cut
        CacheHelper.startDownload(activity)
        val works = WorkManager.getInstance(activity)
        // Waits on work tagged with the worker's class name until both runs, the earlier one and
        // this one, have finished, whatever their outcome.
        assertTrue(AppHost.waitFor { works.getWorkInfosByTag(DownloaderWorker::class.java.name).get().count { it.state.isFinished } == 2 })
        assertFalse(activity.cacheFile(cut.md5Hash()).exists())

        // Clearing also removes files the worker cached.
        activity.clearLocalCache()
        assertFalse(activity.cacheFile(missing.md5Hash()).exists())

        // without external storage, clearing the cache leaves the app's other files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        val other = File(activity.filesDir, "other.txt").apply { writeText("kept") }
        activity.cacheFile("k").apply { parentFile!!.mkdirs(); writeText("cached") }
        activity.clearLocalCache()
        assertFalse(activity.cacheFile("k").exists())
        // Clearing removes only the cache, so other.txt in filesDir survives.
        assertTrue(other.exists())
    }

    /**
     * Sends 100,000 bytes in 1000-byte chunks and drops the connection partway through the body,
     * so the client sees a broken transfer.
     */
    private fun cutOff() = MockResponse().setChunkedBody("x".repeat(100_000), 1000)
        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)

    @Test
    fun downloaderServiceDownloadsItsUrls() {
        // The service is built and created but not started. onHandleWork is called directly
        // through reflection, which runs each download on the test thread.
        val service = Robolectric.buildService(DownloaderJobIntentService::class.java).create().get()
        server.enqueue(MockResponse().setBody("img"))
        val method = DownloaderJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        // The urls extra maps cache keys to URLs, and the file is stored under the key k1, not
        // under a hash of the URL.
        method.invoke(service, Intent().putExtra("urls", hashMapOf("k1" to server.url("/a.png").toString())))
        assertEquals("img", service.cacheFile("k1").readText())
        server.enqueue(cutOff())
        method.invoke(service, Intent().putExtra("urls", hashMapOf("k2" to server.url("/b.png").toString())))
        assertFalse(service.cacheFile("k2").exists())
    }

    @Test
    fun nonHttpLinksStartTheirApps_skypeGoesToTheStoreWhenAbsent() {
        val activity = AppHost.startMain().get()
        val webView = activity.findViewById<LocalCachingWebView>(R.id.lcwv)
        val client = shadowOf(webView).webViewClient
        // Each of these schemes is claimed by the client and started as an activity whose data is
        // the unchanged link.
        for (link in listOf("tel:+6512345678", "mailto:help@rewards.example", "market://details?id=x", "sms:123")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link))
            assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
        }
        // For this scheme, with no app installed to take it, the client opens the store listing of
        // the package named in the assertion instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "skype:someone?call"))
        assertEquals("market://details?id=com.skype.raider", shadowOf(activity).nextStartedActivity.dataString)
        // https links return false, so the web view loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://rewards.example/next"))
    }

    @Test
    fun nativeListsCallThePageWithTheChoice() {
        val webView = AppHost.startMain().get().findViewById<LocalCachingWebView>(R.id.lcwv)
        // With the third argument false, one tap answers the page at once with the tapped index.
        webView.showNativeList(true, listOf("A", "B", "C"), false, "picked", initialIndex = -1)
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // A RecyclerView makes no view holders until it is measured and laid out, so the item
        // lookup needs these two calls.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.picked(1)", shadowOf(webView).lastEvaluatedJavascript)

        // With the third argument true, the checked indices are sent as a JSON array once the
        // positive button is pressed.
        webView.showNativeList(false, listOf("A", "B", "C"), true, "many", initialIndex = -1)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.checkItem(0)
        dialog.checkItem(2)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.many([0,2])", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun popupPreloadsShowsHidesAndRemovesItsFragment() {
        val activity = AppHost.startMain().get()
        // The popup is given a generated view id so it can hold a fragment.
        val popup = PopupView(activity).apply { id = android.view.View.generateViewId() }
        activity.findViewById<android.view.ViewGroup>(R.id.container).addView(popup)
        val manager = activity.supportFragmentManager
        // preload adds the fragment hidden under the tag PopupWebviewID. Each step below runs its
        // transaction with executePendingTransactions before checking.
        popup.preload(manager, Fragment())
        manager.executePendingTransactions()
        val fragment = manager.findFragmentByTag("PopupWebviewID")!!
        assertTrue(fragment.isHidden)
        popup.show(manager)
        manager.executePendingTransactions()
        assertFalse(fragment.isHidden)
        assertTrue(popup.isShowing())
        popup.hide(manager)
        manager.executePendingTransactions()
        assertTrue(fragment.isHidden)
        popup.remove(manager)
        manager.executePendingTransactions()
        assertNull(manager.findFragmentByTag("PopupWebviewID"))
        // remove takes the fragment out and clears the preloaded state.
        assertFalse(popup.isPreloaded())
    }
}
