/*
 * Collects download entries in a shared map and hands them to a one-time DownloaderWorker through
 * WorkManager.
 */
package gameplay.casinomobile.localcachingwebview

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

object CacheHelper {
    val downloadHashMap =
        HashMap<String, String>()

    fun startDownload(context: Context) {
        try {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequestBuilder<DownloaderWorker>()
                    .setInputData(
                        workDataOf(
                            "urls" to downloadHashMap.map { (k,v) ->
                                "$k,$v"
                            }.toTypedArray()
                        )
                    )
                    .build()
            )
        } catch (_: Exception) {}
    }
}
