/*
 * Launches MainActivity once its content providers exist, then waits up to 30 seconds for the web
 * view to load any URL. It prints the loaded URL, whether the splash is visible, which registered
 * JavaScript interfaces are bound to the web view, and the titles of active notifications. Nothing
 * is asserted; the output is read by eye.
 */
package gamecard.mobile.w88rewards

import android.app.NotificationManager
import android.content.Context
import android.view.View
import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView
import gameplay.casinomobile.w88rewards.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the manifest's Application and launcher activity in Robolectric, offline. Prints what
 * the screen holds. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost.createProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<LocalCachingWebView>(R.id.lcwv)
        // The result of waitFor is ignored, so the report is printed even if nothing loaded; the
        // URL then shows as null.
        AppHost.waitFor(30) { shadowOf(webView).lastLoadedUrl != null }
        val splash = activity.findViewById<View>(R.id.splashView)
        val notifications = (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications
        println("Dashboard URL: ${shadowOf(webView).lastLoadedUrl}")
        println("Splash showing: ${splash.visibility == View.VISIBLE}")
        // The second element of each registered pair is the name the page sees. Only names that
        // the web view actually has bound are listed.
        println("JS interfaces: ${Hephaestus.javascriptInterfaces.map { it.second }.filter { shadowOf(webView).getJavascriptInterface(it) != null }}")
        println("Notifications: ${notifications.map { it.notification.extras.getString("android.title") }}")
    }
}
