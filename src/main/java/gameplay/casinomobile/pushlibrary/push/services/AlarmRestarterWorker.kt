/*
 * Runs as a WorkManager job that rebuilds the push module's Retrofit instance when its input data
 * names the restart action. The companion only builds an explicit intent aimed at
 * AlarmRestarterReceiver.
 */
package gameplay.casinomobile.pushlibrary.push.services

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.receivers.AlarmRestarterReceiver
import org.jetbrains.anko.intentFor

class AlarmRestarterWorker(val appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    companion object {
        val TAG = "AlarmRestarterWorker"
        const val RESTART_ACTION = "gameplay.casinomobile.pushlibrary.restart"

        @JvmStatic
        fun getBroadcastIntent(context: Context): Intent {
            return context.intentFor<AlarmRestarterReceiver>()
        }
    }

    override fun doWork(): Result {
        // Any other or missing action is ignored, and the job still reports success, so
        // WorkManager never retries it.
        when (inputData.getString("action")) {
            RESTART_ACTION -> {
                PushModule.getInstance(appContext).reinitializeRetrofitInstance(appContext)
            }
        }
        return Result.success()
    }
}
