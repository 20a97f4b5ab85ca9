package gameplay.casinomobile.localcachingwebview

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

object CacheHelper {
    val downloadHashMap =
        HashMap<String, String>()

    fun startDownload(context: Context) {
        try {
            Intent().apply {
                putExtra(
                    "urls", downloadHashMap
                )
            }.also {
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
            }
        } catch (_: Exception) {}
    }
}
