/*
 * Drives the app's two push entry points, the FCM messaging service and the Pushy broadcast
 * receiver, and inspects the notifications they post. Each test first starts MainActivity through
 * AppHost. Payloads are push JSON aimed at this package, which fcm wraps into a RemoteMessage
 * bundle. Delivering the same pushUuid twice checks that a push is stored and shown once. The
 * Pushy test serves a PNG from a mock server and fires the end-time alarm by hand to see the
 * notification taken down.
 */
package gamecard.mobile.w88rewards.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.google.firebase.iid.FirebaseInstanceIdReceiver
import com.google.firebase.messaging.RemoteMessage
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.activities.MainActivity
import gamecard.mobile.w88rewards.receivers.PushNotificationReceiver
import gamecard.mobile.w88rewards.services.PWAFcmMessagingService
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.w88rewards.R
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * This is a getter, so each read uses the current application's NotificationManager.
     */
    private val notifications get() = shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Later map entries win, so a targetPackage pair passed in fields would replace this app's
     * package.
     */
    private fun push(vararg fields: Pair<String, Any>) =
        JSONObject(mapOf("targetPackage" to AppHost.app.packageName, *fields)).toString()

    /**
     * Without a title the message is data-only; a title adds the notification keys with a title
     * and a body.
     */
    private fun fcm(data: Map<String, String>, title: String? = null) = RemoteMessage(Bundle().apply {
        putString("from", "/topics/all")
        data.forEach { (key, value) -> putString(key, value) }
        title?.let {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", it)
            putString("gcm.n.body", "Body of $it")
        }
    })

    @Test
    fun fcmNotificationIsShownOnItsChannelAndOpensTheApp_pushDataIsKeptOnce() {
        AppHost.startMain()
        val delivery = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(AppHost.app.packageName)
        // Checks that the manifest routes FCM delivery to exactly one receiver, Firebase's own;
        // single throws on zero or several.
        assertEquals(FirebaseInstanceIdReceiver::class.java.name,
            AppHost.app.packageManager.queryBroadcastReceivers(delivery, 0).single().activityInfo.name)
        val service = Robolectric.buildService(PWAFcmMessagingService::class.java).create().get()
        service.onMessageReceived(fcm(mapOf(), title = "Weekly bonus"))
        val shown = notifications.allNotifications.single()
        assertEquals("firebasePush", shown.channelId)
        assertEquals("Weekly bonus", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // A data-only message sent twice with the same pushUuid must be recorded as received, and
        // must leave exactly one history entry.
        val data = mapOf("pushUuid" to "f1", "push" to push("defaultTitle" to "Kept", "showInHistory" to true))
        service.onMessageReceived(fcm(data))
        service.onMessageReceived(fcm(data))
        assertTrue(PushModule.isNotificationReceived(AppHost.app, "f1", "fcm"))
        assertEquals(listOf("Kept"), PushModule.getAllNotifications(AppHost.app).map { it.title })
    }

    @Test
    fun pushyPushShowsOnceWithItsDeepLinkAndImage_andIsTakenDownAtEndAt() {
        val images = AppHost.server()
        // A 4×4 bitmap is encoded to PNG in memory to serve as the image body.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        images.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray())))
        AppHost.startMain()
        // The end time is one minute ahead, in epoch milliseconds. The alarm is later found by an
        // exact match on its trigger time.
        val endAt = System.currentTimeMillis() + 60_000
        val intent = Intent("pushy.me").putExtra("pushUuid", "p1").putExtra("push", push("defaultTitle" to "Jackpot",
            "defaultMessage" to "Spin now", "deepLink" to "w88rewards://slots", "defaultImageUrl" to images.url("/jackpot.png").toString(),
            "endAt" to endAt))
        PushNotificationReceiver().onReceive(AppHost.app, intent)
        PushNotificationReceiver().onReceive(AppHost.app, intent)
        // Only one image response is queued, and exactly one fetch must happen despite the two
        // deliveries.
        assertTrue(AppHost.waitFor { images.requestCount == 1 })
        AppHost.passTime(2) // time for the image to go in, or for a second notification, were one posted
        val shown = notifications.allNotifications.single()
        assertEquals("Jackpot", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Spin now", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("w88rewards://slots", shadowOf(shown.contentIntent).savedIntent.dataString)
        // The expanded view uses the image layout only because the image arrived.
        assertEquals(R.layout.layout_push_image, shown.bigContentView.layoutId)

        AppHost.waitFor { shadowOf(AppHost.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.any { it.triggerAtTime == endAt } }
        // Sending the alarm's PendingIntent stands in for the minute passing; single fails if two
        // alarms share that time.
        shadowOf(AppHost.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single { it.triggerAtTime == endAt }.operation!!.send()
        AppHost.waitFor { notifications.allNotifications.isEmpty() }
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun pushWithoutImageUsesTheBigTextStyle() {
        AppHost.startMain()
        PushNotificationReceiver().onReceive(AppHost.app, Intent("pushy.me").putExtra("pushUuid", "p2")
            .putExtra("push", push("defaultTitle" to "News", "defaultMessage" to "A long message")))
        val shown = notifications.allNotifications.single()
        assertEquals("A long message", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // With no deepLink in the push, the content intent falls back to the app's main link.
        assertEquals("w88rewards://main", shadowOf(shown.contentIntent).savedIntent.dataString)
    }
}
