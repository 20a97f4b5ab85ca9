/*
 * Handles incoming Firebase messages. When a message carries a notification payload, it builds and
 * posts a system notification on the "firebasePush" channel that opens MainActivity, with an
 * optional downloaded image. It then always passes the message to the
 * PushyFirebaseMessagingService base. Any exception while building or posting is logged and
 * swallowed, so the base call still runs.
 */
package gamecard.mobile.w88rewards.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import gamecard.mobile.w88rewards.activities.MainActivity

import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.services.PushyFirebaseMessagingService
import gameplay.casinomobile.w88rewards.R

import java.io.IOException
import java.net.URL
import java.util.Random

import org.koin.core.KoinComponent

class PWAFcmMessagingService : PushyFirebaseMessagingService(), KoinComponent {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        remoteMessage.notification?.run {

            try {
                val mNotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // This channel ID matches the channel created below on Android O and later; older
                // versions ignore it.
                val notificationBuilder = NotificationCompat.Builder(this@PWAFcmMessagingService, "firebasePush")
                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(body ?: "")
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)

                // Request code 0 with no flags and no extras, so every notification from this
                // service opens MainActivity the same way, whatever the message held.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this@PWAFcmMessagingService, 0, Intent(this@PWAFcmMessagingService, MainActivity::class.java), 0))

                // The image is downloaded and decoded before posting; if the download fails or
                // decodeStream returns null, the notification is still posted without it.
                if (imageUrl != null) {
                    val bm: Bitmap? = try {
                        // use closes the stream after decoding. Only IOException is caught here;
                        // any other failure reaches the outer catch, and then nothing is posted.
                        URL(imageUrl.toString()).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                    } catch (e: IOException) {
                        null
                    }

                    with(notificationBuilder) {
                        setLargeIcon(bm)
                        // Clearing the large icon in the expanded style stops the picture from
                        // appearing twice once the notification is expanded.
                        setStyle(NotificationCompat.BigPictureStyle()
                            .bigPicture(bm)
                            .bigLargeIcon(null as Bitmap?))
                    }
                }

                notificationBuilder.setGroup("firebasePush")

                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = "firebasePush"
                    // Creating a channel that already exists does not change its importance, so
                    // repeating this for every message keeps the first settings.
                    val channel = NotificationChannel(channelId, "firebasePush", NotificationManager.IMPORTANCE_HIGH)
                    channel.enableLights(true)
                    channel.enableVibration(true)
                    mNotificationManager.createNotificationChannel(channel)
                    notificationBuilder.setChannelId(channelId)
                }

                // Random ID
                mNotificationManager.notify(Random().nextInt(), notificationBuilder.build())
            } catch (e: Exception) {
                Log.e("PWAFcmMessagingService", "notification not shown", e)
            }
        }

        // Also reached for data-only messages, where the notification block is skipped entirely.
        super.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun notify(
        context: Context,
        pushNotif: PushNotif,
        pushId: String
    ) {
    }
}
