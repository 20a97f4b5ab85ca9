/*
 * Cancels a posted notification at a set time, in two steps chosen by the "action" string in the
 * worker's input data. The schedule step sets an exact alarm for endAt, whose broadcast is the
 * companion's dismiss intent for the same tag and id, aimed at NotificationKillerReceiver. The
 * dismiss step cancels that notification. Both intent builders carry the action as an extra and
 * also as the intent's action.
 */
package gameplay.casinomobile.pushlibrary.push.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import gameplay.casinomobile.pushlibrary.push.receivers.NotificationKillerReceiver
import org.jetbrains.anko.intentFor

class NotificationKillerWorker(val appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    companion object {
        val TAG = "NotificationKillerWorker"
        val ACTION_SCHEDULE_NOTIF_DISMISS =
            "gameplay.casinomobile.pushlibrary.schedule_notif_dismiss"
        val ACTION_DISMISS_NOTIF = "gameplay.casinomobile.pushlibrary.dismiss_notif"

        @JvmStatic
        fun getIntentForScheduleNotificationDismissal(
            context: Context,
            pushTag: String,
            endAt: Long,
            pushId: Int
        ): Intent {
            // Distinct intent actions keep schedule and dismiss intents from matching each other
            // under Intent.filterEquals, which ignores extras.
            return context.intentFor<NotificationKillerReceiver>(
                "pushTag" to pushTag,
                "endAt" to endAt,
                "pushId" to pushId,
                "action" to ACTION_SCHEDULE_NOTIF_DISMISS
            ).setAction(ACTION_SCHEDULE_NOTIF_DISMISS)
        }

        @JvmStatic
        fun getIntentForDismissNotif(context: Context, pushTag: String, pushId: Int): Intent {
            return context.intentFor<NotificationKillerReceiver>(
                "pushTag" to pushTag,
                "pushId" to pushId,
                "action" to ACTION_DISMISS_NOTIF
            ).setAction(ACTION_DISMISS_NOTIF)
        }
    }

    override fun doWork(): Result {
        when (inputData.getString("action")) {
            // dismiss notification
            ACTION_DISMISS_NOTIF -> {
                // notif dismissal pushTag
                val tag = inputData.getString("pushTag")
                // notif dismissal pushId
                val notifId = inputData.keyValueMap["pushId"] as? Int ?: -1
                // A missing or non-Int pushId becomes -1 and a missing tag stays null, so only a
                // notification posted with exactly that tag and id is removed.
                NotificationManagerCompat.from(appContext).cancel(tag, notifId)
            }
            // schedule notif dismissal
            ACTION_SCHEDULE_NOTIF_DISMISS -> {
                // notif dismissal endAt timestamp
                val endAt = inputData.keyValueMap["endAt"] as? Long ?: 0L
                // notif dismissal pushTag
                val tag = inputData.getString("pushTag")
                // notif dismissal pushId
                val notifId = inputData.keyValueMap["pushId"] as? Int ?: -1

                Log.d(TAG, "endAt: $endAt")
                val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // RTC reads endAt as wall-clock milliseconds and does not wake the device. A
                // missing endAt becomes 0, a time in the past, so the alarm fires at once. The
                // request code is the current time truncated to Int, so successive schedules
                // usually get separate one-shot PendingIntents rather than replacing one another.
                alarmManager.setExact(
                    AlarmManager.RTC,
                    endAt,
                    PendingIntent.getBroadcast(
                        appContext,
                        System.currentTimeMillis().toInt(),
                        getIntentForDismissNotif(appContext, tag ?: "", notifId),
                        PendingIntent.FLAG_ONE_SHOT
                    )
                )
            }
        }
        return Result.success()
    }
}
