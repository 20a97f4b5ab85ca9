package gameplay.casinomobile.pushlibrary.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import gameplay.casinomobile.pushlibrary.push.services.AlarmRestarterWorker

/**
 * Hands the restart alarm on to AlarmRestarterWorker.
 */
class AlarmRestarterReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<AlarmRestarterWorker>()
            .setInputData(workDataOf("action" to AlarmRestarterWorker.RESTART_ACTION)).build())
    }
}
