package gameplay.casinomobile.pushlibrary.push.services

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.models.PushNotif
import gameplay.casinomobile.pushlibrary.push.utils.miscutils.whenLibEnabled

/**
 * Subclasses decide how a notification is rendered by implementing notify(). They may also
 * override shouldNotify().
 */
abstract class PushyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "PushyFirebaseMessagingService"

    /**
     * This is called when a message is received from Firebase.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        val data = remoteMessage.data

        if (data != null) {
            // Messages without a pushUuid are only logged and never shown.
            if (data.containsKey("pushUuid")) {
                val pushUuid = data["pushUuid"]
                if (pushUuid != null) {
                    whenLibEnabled {
                        val pushObject = data["push"]
                        Log.d(TAG, "push object: $pushObject")
                        // deserialize json string data to push object
                        val push = PushModule.getInstance(this).gson.fromJson(
                            pushObject,
                            PushNotif::class.java
                        ).apply {
                            // The source is forced to FCM after parsing, whatever the JSON
                            // carried.
                            source = PushNotif.SOURCE_FCM
                        }

                        // if notification should be shown
                        if (shouldNotify(
                                this,
                                pushUuid,
                                push.targetPackage ?: "",
                                PushNotif.SOURCE_FCM
                            )
                        ) {
                            // mark this push UUID as received so that
                            // not multiple notifications are shown for the same UUID
                            this.received(this, pushUuid, PushNotif.SOURCE_FCM)
                            // show notification to the user
                            notify(this, push, pushUuid)

                            // if notification should be saved to history
                            if (shouldStore(this, push)) {
                                // save to push history
                                store(this, push, pushUuid)
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "data: $data")
                data.forEach { (key, value) ->
                    Log.d(TAG, "key: $key, value: $value")
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "new token: $token")
        // The new token is passed to PushModule for later use.
        PushModule.setFCMToken(token)
    }

    /**
     * returns true if no notification with this push UUID was received before
     * and the target package is this app's package, false otherwise
     * @param pushId push UUID
     */
    open fun shouldNotify(
        context: Context,
        pushId: String,
        target: String,
        source: String
    ): Boolean {
        Log.d(TAG, "App package: ${context.packageName}")
        // Duplicates are tracked per UUID and source pair.
        return (!PushModule.isNotificationReceived(context, pushId, source)) &&
                (context.packageName == target)
    }

    /**
     * @param pushId This a UUID of the push notification that was sent to device
     *
     * Marks this push notification as received
     * so that multiple notifications are not shown for the same push UUID
     */
    fun received(context: Context, pushId: String, source: String) {
        PushModule.receivedNotification(context, pushId, source)
    }

    /**
     * Returns whether this notification should be saved to history
     */
    fun shouldStore(context: Context, pushNotif: PushNotif): Boolean {
        // A missing showInHistory counts as false.
        return pushNotif.showInHistory ?: false
    }

    /**
     * @param pushId This a UUID of the push notification that was sent to device
     *
     * Stores this push notification in the push history
     */
    fun store(context: Context, pushNotif: PushNotif, pushId: String) {
        if (shouldStore(context, pushNotif)) {
            PushModule.storeNotification(context, pushNotif, pushId)
        }
    }

    /**
     * Override this method with how you want to render notification
     */
    abstract fun notify(context: Context, pushNotif: PushNotif, pushId: String)
}
