/*
 * Does the same cache download as a WorkManager Worker. The input data's "urls" entry is a string
 * array of "key,url" pairs. Each key is resolved with cacheFile, existing files are skipped, and
 * the rest are streamed to disk.
 */
package gameplay.casinomobile.localcachingwebview

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.InputStream
import java.net.URL

class DownloaderWorker(val appContext: Context, workerParameters: WorkerParameters) :
        Worker(appContext, workerParameters) {

    private fun InputStream.copyTo(file: File) {
        use { input -> file.outputStream().use { output -> input.copyTo(output) } }
    }

    private fun downloadAndWriteToDisk(url: String, file: File, referrer: String = "") {
        try {
            val fileStream = URL(url).openStream()
            file.parentFile.mkdirs()
            file.createNewFile()
            fileStream.copyTo(file.absoluteFile)
        } catch (e: Exception) {
            // a partial file would be served as cached and never downloaded again
            file.delete()
        }
    }
    override fun doWork(): Result {
        try {
            val urls = inputData.keyValueMap["urls"] as? Array<String>
            val urlList =  urls?.map {stringPair ->
                val split = stringPair.split(",")
                Pair(split[0], split[1])
            }
            urlList?.forEach {
                val file = appContext.cacheFile(it.first)
                if (!file.exists()) {
                    downloadAndWriteToDisk(it.second, file)
                }
            }
        } catch (e: Exception) {
        }
        // Reports success even when parsing or a download failed, so WorkManager does not retry
        // the work.
        return  Result.success()
    }
}
