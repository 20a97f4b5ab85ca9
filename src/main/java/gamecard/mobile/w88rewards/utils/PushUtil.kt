package gamecard.mobile.w88rewards.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.generateNotificationID
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.whenNotNullOrIsTrue
import gameplay.casinomobile.w88rewards.R

import org.jetbrains.anko.runOnUiThread

fun showPushNotification(
    context: Context,
    pushNotif: PushNotif,
    pushId: String,
    pushModuleInterface: PushModuleInterface?
) {
    val mManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val channelId = "w88rewardspush"

    val mBuilder = NotificationCompat.Builder(context, channelId)

    val deeplink = pushNotif.deepLink ?: "w88rewards://main"

    // Used only as the PendingIntent request code. With FLAG_UPDATE_CURRENT, pushes that get the
    // same code share one PendingIntent holding the latest extras.
    val notificationId = generateNotificationID(pushId)

    //Set content intent
    val remoteViews: RemoteViews?

    val parsedUri = Uri.parse(deeplink)
    val notificationIntent = Intent(Intent.ACTION_VIEW, parsedUri)
    notificationIntent.putExtra("title", pushNotif.defaultTitle)
    notificationIntent.putExtra("subject", pushNotif.defaultSubject)
    notificationIntent.putExtra("message", pushNotif.defaultMessage)
    notificationIntent.putExtra("url", deeplink)
    notificationIntent.putExtra("showAsPopup", pushNotif.showAsPopup)
    notificationIntent.putExtra("uuid", pushId)
    notificationIntent.putExtra("notifType", pushNotif.notifType ?: "")
    notificationIntent.putExtra("source", pushNotif.source ?: "")
    notificationIntent.putExtra("packageName", pushNotif.packageName ?: "")
    notificationIntent.putExtra("downloadUrl", pushNotif.downloadUrl ?: "")

    val pendingIntent = PendingIntent.getActivity(
        context,
        notificationId,
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
    )
    mBuilder.setContentIntent(pendingIntent)

    mBuilder.setAutoCancel(true)

    mBuilder.setSubText(pushNotif.defaultSubject)

    mBuilder.setContentTitle(pushNotif.defaultTitle)
    mBuilder.setContentText(pushNotif.defaultMessage)
    mBuilder.setTicker(pushNotif.defaultSubject)

    val icon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
    mBuilder.setLargeIcon(icon)

    //DEAL WITH STYLES

    if (pushNotif.defaultImageUrl != null && pushNotif.defaultImageUrl!!.isNotBlank()) {
        // Kept in remoteViews so Picasso can place the image into this layout after the
        // notification is built.
        remoteViews = RemoteViews(context.packageName, R.layout.layout_push_image)
        mBuilder.setCustomBigContentView(remoteViews)
    } else {
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(pushNotif.defaultMessage)
        mBuilder.setStyle(bigTextStyle)

        remoteViews = null
    }

    mBuilder.setSmallIcon(R.mipmap.ic_launcher)

    mBuilder.setColor(ContextCompat.getColor(context,android.R.color.black))

    mBuilder.setGroup(pushId)
    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

    pushNotif.vibrate.whenNotNullOrIsTrue {
        // Waits 1 s, vibrates 1 s, then pauses 1 s.
        mBuilder.setVibrate(longArrayOf(1000, 1000, 1000))
    }

    pushNotif.sounds.whenNotNullOrIsTrue {
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
    }

    pushNotif.lights.whenNotNullOrIsTrue {
        mBuilder.setLights(Color.WHITE, 300, 100)
    }

    // hashCode can be negative or collide, but pushes with colliding hashes still stay apart
    // because pushId is also the tag.
    val keyForImageUpdate = pushId.hashCode()

    // Built before the channel block below, so the channel ID that applies is the one given to the
    // Builder constructor.
    val notification = mBuilder.build()

    if (pushNotif.defaultImageUrl != null && pushNotif.defaultImageUrl!!.isNotBlank()) {
        // Picasso's RemoteViews target is set up on the main thread. NO_STORE keeps the bitmap out
        // of the memory cache. Once the image arrives, the notification is reposted under the same
        // tag and id, replacing the imageless version posted below.
        context.runOnUiThread {
            Picasso.get().load(pushNotif.defaultImageUrl!!)
                .apply {
                    memoryPolicy(MemoryPolicy.NO_STORE)
                }.into(remoteViews!!, gameplay.casinomobile.events.R.id.image, keyForImageUpdate, notification, pushId)
        }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, channelId, importance)
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        mManager.createNotificationChannel(mChannel)
        mBuilder.setChannelId(channelId)
    }

    mManager.notify(
        pushId,
        keyForImageUpdate,
        notification
    )

    val endAt = pushNotif.endAt
    // An endAt of 0 skips scheduling. Otherwise the module is asked to cancel (pushId,
    // keyForImageUpdate) at that time.
    if (endAt != 0L && pushModuleInterface != null) {
        pushModuleInterface.setNotificationDismissalSchedule(
            context,
            endAt,
            pushId,
            keyForImageUpdate
        )
    }
}
