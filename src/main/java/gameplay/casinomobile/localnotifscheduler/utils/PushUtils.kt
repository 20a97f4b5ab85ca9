/*
 * Builds and posts a notification from a PushNotif, with a view intent that opens its deep link
 * and carries its fields as extras. The display type chooses a custom image layout, a downloaded
 * big picture or big text, and optional vibration, sound and lights are added. For the custom
 * layout, Picasso loads the image later and reposts the notification under the same tag and id. On
 * Android O and later, the channel is created before posting.
 */
package gameplay.casinomobile.localnotifscheduler.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.generateNotificationID
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.whenNotNullOrIsTrue
import gameplay.casinomobile.w88rewards.R

import java.net.URL

import org.jetbrains.anko.runOnUiThread

/**
 * Used both as the channel id and as its user-visible name.
 */
const val NOTIF_CHANNEL_ID = "prizehubPush"

fun Context.showPushNotification(
    pushNotif: PushNotif,
    pushId: String
) {

    val notifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val notifBuilder = NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)

    // Falls back to a fixed app deep link when none is given.
    val deeplinkUri = pushNotif.deepLink ?: "prizehub://main"

    val id = generateNotificationID(pushId)
    var remoteViews: RemoteViews? = null
    val notifIntent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUri)).apply {
        putExtra("title", pushNotif.defaultTitle)
        putExtra("subject", pushNotif.defaultSubject)
        putExtra("message", pushNotif.defaultMessage)
        putExtra("url", deeplinkUri)
        putExtra("showAsPopup", pushNotif.showAsPopup)
        putExtra("uuid", pushId)
        putExtra("notifType", pushNotif.notifType ?: "")
        putExtra("source", pushNotif.source ?: "")
        putExtra("packageName", pushNotif.packageName ?: "")
        putExtra("downloadUrl", pushNotif.downloadUrl ?: "")
    }
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same request
    // code instead of keeping stale ones.
    val notifPendingIntent = PendingIntent.getActivity(this, id, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT)


    notifBuilder
        .setAutoCancel(true)
        .setContentIntent(notifPendingIntent)
        .setSubText(pushNotif.defaultSubject)
        .setContentTitle(pushNotif.defaultTitle)
        .setContentText(pushNotif.defaultMessage)
        .setTicker(pushNotif.defaultSubject)
        .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_launcher_round))


    // Image-only, text-only or unset display types that have an image use the custom layout, whose
    // image Picasso fills in further down.
    if (!pushNotif.defaultImageUrl.isNullOrBlank() && (pushNotif.displayType == PushNotif.DISPLAY_TYPE_IMAGE_ONLY || pushNotif.displayType == PushNotif.DISPLAY_TYPE_TEXT_ONLY || pushNotif.displayType.isNullOrBlank())) {
        remoteViews = RemoteViews(packageName, R.layout.layout_push_image)
        notifBuilder.setCustomBigContentView(remoteViews)
    } else if (!pushNotif.defaultImageUrl.isNullOrBlank() && pushNotif.displayType == PushNotif.DISPLAY_TYPE_IMAGE_WITH_TEXT) {
        try {
            // Blocks on a network download, so the caller must be off the main thread. A failed
            // download leaves the default style.
            val imageBitmap = URL(pushNotif.defaultImageUrl!!).openStream().use { BitmapFactory.decodeStream(it) }
            notifBuilder.setLargeIcon(imageBitmap)
            val style = NotificationCompat.BigPictureStyle()
            style.bigPicture(imageBitmap)
            // Hiding the large icon in the expanded view keeps the picture from showing twice.
            style.bigLargeIcon(null as Bitmap?)
            notifBuilder.setStyle(style)
        } catch (e: Exception) {

        }

    } else if (pushNotif.defaultImageUrl.isNullOrBlank()) {
        // With no image, the full message is shown when the notification is expanded.
        val style = NotificationCompat.BigTextStyle()
        style.bigText(pushNotif.defaultMessage)
        notifBuilder.setStyle(style)
    }


    notifBuilder
        .setSmallIcon(R.drawable.icon_w88lite)
        .setColor(ContextCompat.getColor(this, android.R.color.black))
        .setGroup(pushId)
        .setPriority(NotificationCompat.PRIORITY_HIGH)

    pushNotif.vibrate.whenNotNullOrIsTrue {
        // Pattern: wait 1 s, vibrate 1 s, wait 1 s.
        notifBuilder.setVibrate(longArrayOf(1000, 1000, 1000))
    }
    pushNotif.sounds.whenNotNullOrIsTrue {
        notifBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
    }
    pushNotif.lights.whenNotNullOrIsTrue {
        // White light, 300 ms on and 100 ms off.
        notifBuilder.setLights(Color.WHITE, 300, 100)
    }

    // The hash of pushId plus pushId as tag identifies the posted notification. Picasso and notify
    // use the same pair, so the loaded image replaces what was posted.
    val notifGroupId = pushId.hashCode()
    val notification = notifBuilder.build()

    if (!pushNotif.defaultImageUrl.isNullOrBlank()) {
        // Picasso's into must be called on the main thread.
        runOnUiThread {
            try {
                // NO_STORE keeps the bitmap out of Picasso's memory cache. Once the image loads,
                // Picasso sets it on the layout's image view and re-notifies.
                Picasso.get()
                    .load(pushNotif.defaultImageUrl!!)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(remoteViews!!, gameplay.casinomobile.events.R.id.image, notifGroupId, notification, pushId)
            } catch (ex: Exception) {

            }

        }
    }


    // The builder already got the channel id in its constructor; on Android O and later the
    // channel only has to exist before notify.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        val channel = NotificationChannel(NOTIF_CHANNEL_ID, NOTIF_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.enableVibration(true)
        notifManager.createNotificationChannel(channel)
        notifBuilder.setChannelId(NOTIF_CHANNEL_ID)
    }

    notifManager.notify(pushId, notifGroupId, notification)

}
