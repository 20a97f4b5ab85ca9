/*
 * Offers, downloads and launches installation of a newer APK. loadConfig fills the latest version
 * code, two download URLs and the required flag from JSON, and attemptUpdate compares version
 * codes and shows a dialog whose OK button runs startUpdate. startUpdate builds a PRDownloader
 * request by hand, registers it with the shared queue and submits it to the download executor.
 * Listeners drive a progress dialog and, on completion, hand the file to the package installer.
 * init(activity) and loadConfig must run before attemptUpdate, and init(application) sets the
 * downloader's shared settings.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil

import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.downloader.OnDownloadListener
import com.downloader.PRDownloaderConfig
import com.downloader.Progress
import com.downloader.Status
import com.downloader.core.Core
import com.downloader.database.NoOpsDbHelper
import com.downloader.internal.ComponentHolder
import com.downloader.internal.DownloadRequestQueue
import com.downloader.internal.DownloadRunnable
import com.downloader.request.DownloadRequest
import com.downloader.request.DownloadRequestBuilder

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.R

import java.io.File
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import kotlin.properties.Delegates

import org.json.JSONObject

/**
 * Checks and triggers update process
 */
class UpdateModule(private val currentVersionCode: Int, private val packageName: String) : Module {

    // 0 offers no update: a config not loaded, or one that failed to load
    private var latestVersionCode = 0
    /**
     * Read only when an update is offered; Delegates.notNull throws if it is read before
     * loadConfig assigns it.
     */
    private var required by Delegates.notNull<Boolean>()

    private lateinit var activity: Activity
    private lateinit var application: Application
    private lateinit var downloadUrl: String
    private lateinit var downloadUrlCn: String

    companion object {
        val TAG = "UpdateModule"
    }

    /**
     * Example: current 5 and latest 7 shows the dialog. Latest 0, from an absent or failed config,
     * shows nothing, so required and the lateinit URLs are never read in that case.
     */
    fun attemptUpdate() {
        if (currentVersionCode < latestVersionCode) {
            val dialog = MaterialDialog(activity)
            dialog.title(R.string.update_available_title)
            dialog.message(R.string.update_available_message)
            dialog.positiveButton(R.string.text_ok) {
                startUpdate()
            }
            // For a required update, cancelling also finishes the activity instead of returning to
            // it.
            dialog.negativeButton(R.string.text_cancel) {
                if (required) {
                    it.dismiss()
                    activity.finish()
                } else {
                    it.dismiss()
                }
            }
            dialog.show()
        }
    }

    override fun getConfig(): Pair<Module, String> {
        return Pair(this, "updateConfig")
    }

    override fun init(application: Application) {
        this.application = application

        // Default downloader settings, without a download database
        val config = PRDownloaderConfig.Builder()
            .build()
        // Copies the default config's timeouts, user agent and proxy into the shared
        // ComponentHolder singleton.
        val componentHolder = ComponentHolder.getInstance()
        componentHolder.readTimeout = config.readTimeout
        componentHolder.connectTimeout = config.connectTimeout
        componentHolder.userAgent = config.userAgent
        componentHolder.proxy = config.proxy
        componentHolder.dbHelper = NoOpsDbHelper()
        // Called only to create the queue singleton before startUpdate uses it.
        DownloadRequestQueue.getInstance()
    }

    override fun init(activity: Activity) {
        this.activity = activity

    }

    override fun getJavascriptInterface(): Pair<Any, String>? {
        return null
    }

    override fun loadConfig(config: JSONObject) {
        // If any key is missing or mistyped, the catch resets latestVersionCode even when it was
        // already read, so a partial config offers no update.
        try {
            latestVersionCode = config.getInt("latestVersionCode")
            downloadUrl = config.getString("downloadUrl")
            downloadUrlCn = config.getString("downloadUrlCn")
            required = config.getBoolean("required")
        } catch (e: Exception) {
            latestVersionCode = 0
        }

    }

    internal fun startUpdate() {
        // A "zh" locale uses downloadUrlCn and others use downloadUrl. The "?v=" millisecond
        // timestamp makes each call's URL, and so its request id, different.
        val downloadUrl: String = StringBuilder()
            .append(if (Locale.getDefault().language.toLowerCase().substring(0, 2) == "zh") downloadUrlCn else this.downloadUrl)
            .append("?v=")
            .append(System.currentTimeMillis()).toString()
        val dirPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).absolutePath

        // The name is guessed from the URL; onDownloadComplete rebuilds the same path from dirPath
        // and fileName to find the file.
        val fileName = URLUtil.guessFileName(downloadUrl, null, null)

        val dialog = ProgressDialog(activity)
        dialog.max = 100
        dialog.setTitle("Downloading...")
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)

        val onCompleteListener = object: OnDownloadListener {
            override fun onDownloadComplete() {
                dialog.dismiss()

                val intent = Intent(Intent.ACTION_VIEW)
                val file = File(dirPath + File.separator + fileName)
                var apkUri: Uri = Uri.fromFile(file)
                // From Android 7.0 a file URI cannot be passed to another app, so a content URI is
                // taken from the FileProvider with authority "<packageName>.fileprovider", which
                // must be declared for this to work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0
                    apkUri = FileProvider.getUriForFile(activity, "$packageName.fileprovider", file)
                }
                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Lets the installer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                activity.startActivity(intent)
            }

            // A failed download only closes the progress dialog.
            override fun onError(error: com.downloader.Error?) {
                dialog.dismiss()
            }
        }

        val onStartOrResumeListener = com.downloader.OnStartOrResumeListener {
            dialog.show()
        }

        val onProgressListener = com.downloader.OnProgressListener { progress: Progress ->
            val progressValue = ((progress.currentBytes.toFloat() / progress.totalBytes) * 100).toInt()
            dialog.setProgress(progressValue)
        }



        val downloader = DownloadRequest(
            DownloadRequestBuilder(
                downloadUrl,
                dirPath,
                fileName
            )
        )
        downloader.onStartOrResumeListener = onStartOrResumeListener
        downloader.onProgressListener = onProgressListener
        downloader.onDownloadListener = onCompleteListener

        // Request id: hash of the hex MD5 of url, directory and file name
        val uniqueKey = downloader.url + File.separator + downloader.dirPath + File.separator + downloader.fileName
        val digest: ByteArray = try {
            MessageDigest.getInstance("MD5").digest(uniqueKey.toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("NoSuchAlgorithmException", e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("UnsupportedEncodingException", e)
        }
        // Each byte becomes two lowercase hex digits. 10 becomes "0a" through the zero pad, and -1
        // masks to 255 and becomes "ff", so 16 digest bytes give 32 characters.
        val hex = StringBuilder(digest.size * 2)
        for (byte in digest) {
            val value = byte.toInt() and 0xff
            if (value < 16) {
                hex.append("0")
            }
            hex.append(Integer.toHexString(value))
        }
        // The 32-character hex string is reduced to an Int with String.hashCode.
        downloader.downloadId = hex.toString().hashCode()

        // Mirrors what enqueueing does: the request is stored under its id, which must already be
        // set, then marked QUEUED and given the next sequence number before its runnable is
        // submitted.
        val downloadRequestQueue = DownloadRequestQueue.getInstance()
        downloadRequestQueue.currentRequestMap[downloader.downloadId] = downloader
        downloader.status = Status.QUEUED
        downloader.sequenceNumber = downloadRequestQueue.sequenceGenerator.incrementAndGet()
        Core.getInstance().executorSupplier.forDownloadTasks().submit(DownloadRunnable(downloader))
    }
}
