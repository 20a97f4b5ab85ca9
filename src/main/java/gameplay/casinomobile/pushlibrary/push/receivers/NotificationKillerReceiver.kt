package gameplay.casinomobile.pushlibrary.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import gameplay.casinomobile.pushlibrary.push.services.NotificationKillerWorker

/**
 * Hands a dismissal broadcast on to NotificationKillerWorker.
 */
class NotificationKillerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val data = workDataOf(
            "pushTag" to intent.getStringExtra("pushTag"),
            "endAt" to intent.getLongExtra("endAt", 0L),
            "pushId" to intent.getIntExtra("pushId", -1),
            "action" to intent.getStringExtra("action")
        )
        WorkManager.getInstance(context)
            .enqueue(OneTimeWorkRequestBuilder<NotificationKillerWorker>().setInputData(data).build())
    }
}
