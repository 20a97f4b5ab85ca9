/*
 * Downloads a batch of remote files into local cache files on a background work queue. A caller
 * passes an Intent through enqueueWork whose "urls" extra is a map from cache key to URL.
 * onHandleWork resolves each key with cacheFile, skips keys whose file already exists, and streams
 * the rest to disk.
 */
package gameplay.casinomobile.localcachingwebview

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import java.io.File
import java.io.InputStream
import java.net.URL

class DownloaderJobIntentService : JobIntentService() {
    companion object {
        val TAG = DownloaderJobIntentService::class.java.simpleName
        /**
         * JobIntentService expects every enqueue for this service class to use this same job ID.
         */
        val JOB_ID = 2
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, DownloaderJobIntentService::class.java, JOB_ID, work)
        }
    }

    private fun InputStream.copyTo(file: File) {
        use { input -> file.outputStream().use { output -> input.copyTo(output) } }
    }

    private fun downloadAndWriteToDisk(url: String, file: File, referrer: String = "") {
        try {
            file.absolutePath
            val fileStream = URL(url).openStream()
            file.parentFile.mkdirs()
            file.createNewFile()
            fileStream.copyTo(file.absoluteFile)
            file.absolutePath
        } catch (e: Exception) {
            // a partial file would be served as cached and never downloaded again
            file.delete()
        }
    }

    override fun onHandleWork(intent: Intent) {
        if (intent.hasExtra("urls")) {
            try {
                val urls = intent.getSerializableExtra("urls") as HashMap<String, String>
                urls.forEach {
                    val file = cacheFile(it.key)
                    // Existence is the only check, so a file that was downloaded once is never
                    // fetched again.
                    if (!file.exists()) {
                        downloadAndWriteToDisk(it.value, file)
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }
}
