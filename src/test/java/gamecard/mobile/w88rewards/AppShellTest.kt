package gamecard.mobile.w88rewards

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import androidx.work.WorkManager
import gamecard.mobile.w88rewards.AppHost.js
import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.pushlibrary.push.services.RegistrationWorker
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView
import gameplay.casinomobile.w88rewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    private fun MainActivity.webView() = findViewById<LocalCachingWebView>(R.id.lcwv)

    @Test
    fun startLoadsTheDashboardOfTheDefaultManifestWithTheBridges() {
        val webView = AppHost.startMain().get().webView()
        assertTrue(shadowOf(webView).lastLoadedUrl.matches(Regex("https://rewards\\.example/en/index\\.html\\?v=\\d{13}")))
        listOf("Native", "GameContainer", "CORS", "PreloadedContainer", "EventTracker", "Storage", "Push", "Teddy", "Splash")
            .forEach { assertNotNull(it, shadowOf(webView).getJavascriptInterface(it)) }
    }

    @Test
    fun splashShowsThenFadesAfterTwoAndAHalfSeconds() {
        val activity = AppHost.startMain().get()
        val splash = activity.findViewById<View>(R.id.splashView)
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun grantedStorageStartsPushAndTheImageMenu_deniedFinishes() {
        val pushy = PushyServer.start(AppHost.app)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val granted = AppHost.startMain().get()
        assertNotNull(shadowOf(granted.webView()).onCreateContextMenuListener)
        assertTrue(WorkManager.getInstance(AppHost.app).getWorkInfosByTag(RegistrationWorker::class.java.name).get().isNotEmpty())
        assertTrue(pushy.subscribed(listOf("all")))
        assertFalse(granted.isFinishing)

        shadowOf(AppHost.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.waitFor { shadowOf(denied).lastRequestedPermission != null }
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 })
        AppHost.waitFor { denied.isFinishing }
        assertTrue(denied.isFinishing)
    }

    @Test
    fun backWithNothingToGoBackToShowsTheExitDialog() {
        val activity = AppHost.startMain().get()
        val webView = activity.webView()
        activity.onBackPressed()
        // the page is asked first; it does not consume the press
        assertEquals("window.backButtonPressed", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkIsPushedAtOnceWhenTheDashboardIsReady_elseAfterDashboardReady() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("w88rewards://promo?link=vip")).putExtra("uuid", "p1")
        val controller = AppHost.startMain(link)
        val activity = controller.get()
        val webView = activity.webView()
        assertEquals("w88rewards://promo?link=vip", activity.pendingUrl)
        webView.js("Splash", "dashboardReady")
        AppHost.waitFor { shadowOf(webView).lastEvaluatedJavascript?.contains("pushForward") == true }
        assertEquals("window.pushForward(\"w88rewards:\\/\\/promo?link=vip\")", shadowOf(webView).lastEvaluatedJavascript)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("w88rewards://main?link=it's")).putExtra("uuid", "p2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.pushForward(\"w88rewards:\\/\\/main?link=it's\")", shadowOf(webView).lastEvaluatedJavascript)

        // a link of another scheme, from another app, is not pushed
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/")).putExtra("uuid", "p3"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(webView).lastEvaluatedJavascript.contains("elsewhere"))
    }

    @Test
    fun savingAnImage_httpQueuesADownload_pngDataWritesAFile_otherwiseAnError() {
        val activity = AppHost.startMain().get()
        fun save(url: String) {
            val hit = WebView.HitTestResult::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            WebView.HitTestResult::class.java.getMethod("setExtra", String::class.java).invoke(hit, url)
            calvinix.ImageDownloadMenuListener(hit, activity).onMenuItemClick(null)
        }
        save("https://rewards.example/banner.png")
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
        assertEquals("Image downloaded successfully", ShadowToast.getTextOfLatestToast())

        save("data:image/png;base64,iVBORw0KGgo=")
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("qr-\\d+\\.png")))
        assertEquals(8, saved.readBytes().size)

        save("blob:nothing")
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())

        // Downloads cannot be written: here a folder that takes no new files, even from root
        saved.parentFile!!.deleteRecursively()
        java.nio.file.Files.createSymbolicLink(saved.parentFile!!.toPath(), File("/proc").toPath())
        save("data:image/png;base64,iVBORw0KGgo=")
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appOpenAndCloseAreTracked_aQueuedClearCommandRunsAtTheNextBackgrounding() {
        AppHost.startMain().get()
        val app = AppHost.app as HephaestusDemoApplication
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertFalse(app.isAppInBackground())
        app.setClearCommandQueued(true)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(app.isAppInBackground())
        assertTrue(shadowOf(AppHost.app.getSystemService(android.app.ActivityManager::class.java)).isApplicationUserDataCleared)
    }

    @Test
    fun aPickedFileReachesThePagesCallback() {
        val activity = AppHost.startMain().get()
        val webView = activity.webView()
        var picked: Array<Uri>? = null
        webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { picked = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LocalCachingWebView.REQUEST_CODE_FILE_PICKER, chooser.requestCode)
        assertEquals("image/*", (chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), picked!!.toList())
    }
}
