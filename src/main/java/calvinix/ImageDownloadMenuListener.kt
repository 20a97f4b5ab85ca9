/*
 * Saves the image from a web view context-menu hit, either through the system download manager for
 * a normal URL or by decoding a base64 PNG data URL into a file in the public Downloads folder.
 * The hit test result captured at construction supplies the address, and the activity supplies the
 * context and shows a toast for the outcome.
 */
package calvinix

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.MenuItem
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.ContextCompat
import gamecard.mobile.w88rewards.activities.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageDownloadMenuListener(
    val hitTestResult: WebView.HitTestResult,
    val activity: MainActivity
) :
    MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // The hit test puts the image address in extra, and it can be null.
        val url: String? = hitTestResult.extra
        if (URLUtil.isValidUrl(url)) {
            val request = DownloadManager.Request(Uri.parse(url))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager: DownloadManager? =
                ContextCompat.getSystemService(this.activity, DownloadManager::class.java)
            downloadManager?.enqueue(request)
            Toast.makeText(this.activity, "Image downloaded successfully", Toast.LENGTH_SHORT)
                .show()
        } else {
            // A data URL does not pass isValidUrl, so it reaches this branch; only PNG data URLs
            // are written, and every other case falls through to the error toast.
            if (url != null && url.startsWith("data:image/png;base64")) {
                val byteArray: ByteArray =
                    Base64.decode(url.replace("data:image/png;base64", ""), Base64.DEFAULT)
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "qr-${System.currentTimeMillis()}.png"
                )
                try {
                    FileOutputStream(file).use { fos ->
                        fos.write(byteArray)
                        fos.flush()
                    }
                    Toast.makeText(this.activity, "Image downloaded successfully", Toast.LENGTH_SHORT)
                        .show()
                } catch (e: IOException) {
                    // Downloads cannot be written, e.g. without the storage permission
                    Toast.makeText(this.activity, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this.activity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
        // Returning false leaves the click unconsumed, so the menu's normal handling still runs.
        return false
    }
}
