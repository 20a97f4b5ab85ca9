/*
 * Tests local notification scheduling and display. schedule() serves a config of three entries
 * from the mock server, registers the analytics module at that server and runs the scheduler,
 * which fetches the config and sets alarms. The tests then read the shadow alarm and notification
 * managers. Firing an alarm's PendingIntent posts its notification. showPushNotification picks a
 * layout or style from the display type and from whether an image URL is set.
 */
package gameplay.casinomobile.localnotifscheduler

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.defaultModules.StacyAnalyticsModule
import gameplay.casinomobile.hephaestuslib.modules.SchedulerModule
import gameplay.casinomobile.localnotifscheduler.data.local.LocalNotifState
import gameplay.casinomobile.localnotifscheduler.utils.showPushNotification
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.w88rewards.R
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalNotificationTest {
    private val server = AppHost.server()
    /**
     * These getters re-read the shadow services on each access, so every read sees the current
     * alarms and notifications.
     */
    private val alarms get() = shadowOf(AppHost.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    private val notifications get() = shadowOf(AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    /**
     * Captured at construction and restored after each test, since one test changes the default
     * locale.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun schedule(language: String) {
        val now = System.currentTimeMillis()
        // The entries are a delayed one at 60000 ms repeating every 3600000 ms with repeatCount 2,
        // a scheduled one a day ahead, and one already 1000 ms past.
        server.enqueue(MockResponse().setBody("""{"injectConfig": {"localNotifs_$language": [
            {"notifUuid": "later", "type": "delayed", "notification": {"defaultTitle": "Come back", "defaultMessage": "Free spins",
             "deepLink": "w88rewards://spins"}, "scheduleParams": {"delay": 60000, "repeatAfter": 3600000, "repeatCount": 2}},
            {"notifUuid": "friday", "type": "scheduled", "notification": {"defaultTitle": "Friday"}, "scheduleParams": {"exact": ${now + 86_400_000}}},
            {"notifUuid": "gone", "type": "scheduled", "notification": {"defaultTitle": "Gone"}, "scheduleParams": {"exact": ${now - 1000}}}]}}"""))
        val activity = AppHost.startMain().get()
        // Clears the UUIDs known from earlier tests, so every entry here counts as new.
        LocalNotifState.setLocalPushIds.clear()
        Hephaestus.modules.removeAll { it is SchedulerModule }
        // The config is fetched from the base URL given to this module, here the mock server.
        Hephaestus.addModule(StacyAnalyticsModule(server.url("/").toString(), "gameplay.casinomobile.w88rewards"))
        Hephaestus.getSchedulerModule(activity)!!.getSchedulerInstance()!!.createSchedule(activity)
        assertEquals("/_secure/ajax/api/apivx/localpush/android/config.json?v=1", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // Alarms are set only after the config arrives asynchronously.
        AppHost.waitFor { alarms.size >= 3 }
    }

    @Test
    fun scheduleSetsTheAlarmsItGives_onceForEachUuid_andAFiredAlarmPostsTheNotification() {
        val start = System.currentTimeMillis()
        schedule("en-us")
        // Three alarms from three entries: the delayed entry gives two, at 60000 and 60000 +
        // 3600000 = 3660000 ms, the future entry one at 86400000 ms, and the past entry none.
        assertEquals(3, alarms.size)
        val times = alarms.map { it.triggerAtTime - start }.sorted()
        // Each window allows 5 s for the time between start and scheduling.
        assertTrue(times[0] in 60_000..65_000)
        assertTrue(times[1] in 3_660_000..3_665_000)
        assertTrue(times[2] in 86_400_000..86_405_000)

        // A second config reuses the UUID later with new params. No alarm is added, so a known
        // UUID is not scheduled again.
        server.enqueue(MockResponse().setBody("""{"injectConfig": {"localNotifs_en-us": [
            {"notifUuid": "later", "type": "delayed", "notification": {}, "scheduleParams": {"delay": 1000}}]}}"""))
        Hephaestus.getSchedulerModule(AppHost.startMain().get())!!.getSchedulerInstance()!!.createSchedule(AppHost.startMain().get())
        // The condition never holds, so this only waits out the time given.
        AppHost.waitFor(2) { false } // time for the schedule to arrive and set alarms, were any new
        assertEquals(3, alarms.size)

        // The earliest alarm is the delayed entry's first one; sending its PendingIntent posts
        // that entry's notification.
        alarms.minByOrNull { it.triggerAtTime }!!.operation!!.send()
        AppHost.waitFor { notifications.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Free spins", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("w88rewards://spins", shadowOf(shown.contentIntent).savedIntent.dataString)
    }

    @Test
    fun anUnlistedLanguageTakesTheEnglishList() {
        Locale.setDefault(Locale.FRENCH)
        // The French default has no list of its own, so the en-us entries are scheduled.
        schedule("en-us")
        assertEquals(3, alarms.size)
    }

    @Test
    fun displayTypes_imageOnlyAndTextOnlyUseTheImageLayout_imageWithTextABigPicture_noImageBigText_noLinkOpensTheApp() {
        val images = AppHost.server()
        // A 4x4 PNG is served three times, once for each notification given an image URL.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        repeat(3) { images.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray()))) }
        AppHost.startMain()
        val image = images.url("/promo.png").toString()
        // Posts using the id as both title and notification id, then finds the notification with
        // that title; single fails if none or several match.
        fun show(id: String, displayType: String?, imageUrl: String?): Notification {
            AppHost.app.showPushNotification(PushNotif(defaultTitle = id, defaultMessage = "m", displayType = displayType, defaultImageUrl = imageUrl), id)
            return notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == id }
        }
        // Both image-only and text-only set the custom image layout as the expanded view.
        assertEquals(R.layout.layout_push_image, show("a", PushNotif.DISPLAY_TYPE_IMAGE_ONLY, image).bigContentView.layoutId)
        assertEquals(R.layout.layout_push_image, show("b", PushNotif.DISPLAY_TYPE_TEXT_ONLY, image).bigContentView.layoutId)
        val withText = show("c", PushNotif.DISPLAY_TYPE_IMAGE_WITH_TEXT, image)
        // Image with text uses no custom expanded view but carries the picture extra.
        assertNull(withText.bigContentView)
        assertNotNull(withText.extras.get(Notification.EXTRA_PICTURE))
        val plain = show("d", null, null)
        // Without an image or a display type, the message becomes the big text.
        assertEquals("m", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val tap = shadowOf(plain.contentIntent).savedIntent
        assertEquals("prizehub://main", tap.dataString)
        assertEquals(MainActivity::class.java.name, AppHost.app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
        // the loaded images go into the notifications posted, not into new ones
        AppHost.passTime(2)
        assertEquals(4, notifications.size)
    }
}
