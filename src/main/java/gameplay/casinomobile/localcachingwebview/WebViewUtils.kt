/*
 * Lets a WebView serve GET requests from files named by the MD5 of their URL, send non-http links
 * to other apps, and call page JavaScript. createLocalResource passes its default response through
 * a Ref to createLocalResourceTask, which replaces it with a file-backed response on a hit, or
 * with null on a miss after adding the URL to CacheHelper's shared map. The default comes back
 * unchanged when the view is null, the API level is below Lollipop, the method is not GET, or an
 * exception is thrown first. Downloads start only when that map's size reaches a multiple of 50.
 */
package gameplay.casinomobile.localcachingwebview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import org.jetbrains.anko.browse
import org.jetbrains.anko.runOnUiThread

private val TAG = "WebViewUtils"

/**
 * The app's own folder: other apps cannot replace what the web view is served. Null when external
 * storage is mounted but its folder cannot be had.
 */
private fun Context.localCacheDir(): File? =
    if (Environment.getExternalStorageState() == (Environment.MEDIA_MOUNTED)) {
        // When storage is not mounted, a folder named after the package inside internal filesDir
        // is used instead.
        this.getExternalFilesDir(null)
    } else {
        File(this.filesDir, this.packageName)
    }

/**
 * If localCacheDir returns null, java.io.File ignores the parent and the result is a path relative
 * to the working directory.
 */
fun Context.cacheFile(filename: String): File = File(localCacheDir(), filename)

fun Context.clearLocalCache() {
    try {
        // Bottom-up order deletes each folder's children before the folder, and the cache root
        // itself is deleted last. Failures are swallowed, so a clear may be partial.
        localCacheDir()?.walkBottomUp()?.forEach {
            it.delete()
        }
    } catch (e: Exception) {
    }
}

fun createLocalResource(view:WebView?, request: WebResourceRequest, webResourceResponse: WebResourceResponse?):WebResourceResponse?{
    // The Ref lets the task overwrite the caller's default response in place.
    val response = Ref.ObjectRef<WebResourceResponse?>()
    response.element = webResourceResponse
    view?.let { createLocalResourceTask(request, it, response) }
    return response.element
}

// Serves a cached copy of a GET request, or queues the URL for download.
fun createLocalResourceTask(request: WebResourceRequest,view: WebView,response:Ref.ObjectRef<WebResourceResponse?>){
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            // Matches the method name ignoring case.
            if (request.method.equals("get", true)) {
                // The key is 32 hex characters, so a URL of any length, query string included,
                // maps to one fixed-length file name.
                val fileUrlHash = request.url.toString().md5Hash()
                val file = view.context.cacheFile(fileUrlHash)

                // "/static/app.min.js" gives "app.min.js", then "js". With no dot, lastIndexOf is
                // -1, so the whole segment is kept ("/api/data" gives "data", and so an empty mime
                // type). A path ending in "/" gives "".
                val fileType = request.url.path.orEmpty().split("/").last().let {
                    it.substring(it.lastIndexOf(".") + 1, it.length)
                }
                val mimeType = fileType.getMimeType()

                if (file.exists()) {
                    // The encoding is always UTF-8, even for images and fonts.
                    response.element = getWebResourceResponseFromFile(file, mimeType, "UTF-8")
                } else {
                    // not cached yet: just queue it up for download
                    response.element=null
                    request.url.toString().queueForDownload(view.context, fileUrlHash)

                }
            }
        }

    } catch (e: Exception) {

    }
}

fun String.getMimeType():String{

    // Matching is case-sensitive, so "JPG" or any unlisted extension yields "".
    return when(this){
        "js"-> "text/javascript"
        "css"-> "text/css"
        "ico"-> "image/x-icon"
        "jpg"-> "image/jpeg"
        "png"-> "image/png"
        "eot","ttf","woff"-> "application/x-font-opentype"
        else-> ""
    }

}

fun getWebResourceResponseFromFile(file: File, mimeType: String, encoding: String): WebResourceResponse {

    // The open stream is handed to the response, and this method does not close it.
    val fis = FileInputStream(file)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val map = mutableMapOf<String, String>()
        // The wildcard header lets pages from any origin read the cached file.
        map.put("Access-Control-Allow-Origin", "*")
        return WebResourceResponse(mimeType, encoding, 200, "OK", map, fis)
    } else {
        return WebResourceResponse(mimeType, encoding, fis)
    }
}

fun Activity.goToSkypeInPlayStore() {
    val SKYPE_PACKAGE_NAME = "com.skype.raider";
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SKYPE_PACKAGE_NAME)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK });
}

fun Context.handleNonHttpSchemes(url:String,onOpenSkypeInPlaystore:()->Unit={},onLaunchSkype:()->Unit={},onNonHttpLinkHandled:(url:String)->Unit={} ): Boolean {
    // The cast throws ClassCastException for a Context that is not an Activity. Returning false
    // means no handler claimed the URL.
    val thisActivity =this as Activity
    if (url.startsWith("skype:")) {
        if (!thisActivity.isSkypeClientInstalled()) {
            thisActivity.goToSkypeInPlayStore()
            onOpenSkypeInPlaystore()
        } else {
            thisActivity.launchSkype(url);
            onLaunchSkype()
        }
        return true;
    } else if (url.startsWith("tel:","sms:","smsto:","mms:","mmsto:","mailto:","market:")) {

        browse(url)
        onNonHttpLinkHandled(url)
        return true
    }
    return false
}


/**
 * Checks the first package name, then the second, so the result is true if either is installed.
 */
fun Activity.isSkypeClientInstalled(): Boolean {
    val SKYPE_PACKAGE_NAME = arrayOf("com.skype.raider", "com.skype.m2")
    var found = true;
    try {
        packageManager.getPackageInfo(SKYPE_PACKAGE_NAME[0], PackageManager.GET_ACTIVITIES);
    } catch (e: PackageManager.NameNotFoundException) {
        try {
            packageManager.getPackageInfo(SKYPE_PACKAGE_NAME[1], PackageManager.GET_ACTIVITIES);
        } catch (e: PackageManager.NameNotFoundException) {
            found = false;
        }
    }
    return found;

}

fun Activity.launchSkype(url:String){
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
}

fun String.md5Hash(): String {
    val md = MessageDigest.getInstance("MD5")
    // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a digest whose
    // first byte is 0x0a prints 31 digits and padStart restores the leading "0".
    return BigInteger(1, md.digest(this.toByteArray())).toString(16).padStart(32, '0')

}

fun WebView.pushForward(uriString:String){
    // JSONObject.quote escapes the string and wraps it in double quotes, making a valid JavaScript
    // string literal.
    runJavascriptCompat("window.pushForward(${JSONObject.quote(uriString)})")
}

fun String.queueForDownload(context: Context, fileUrlHash: String) {

    // Putting an existing hash again replaces the URL without growing the map, so a repeated miss
    // never triggers a download by itself.
    CacheHelper.downloadHashMap.put(fileUrlHash,this)

    // Entries 1 to 49 only wait; adding the 50th (and the 100th, and so on) starts a download.
    if(CacheHelper.downloadHashMap.size%50==0){
        CacheHelper.startDownload(context)
    }
}

fun WebView.runJavascriptCompat(script:String,onResult:(result:String)->Unit = {}){
    // evaluateJavascript must run on the UI thread. The callback receives the result as a JSON
    // string, and "null" when the script returns nothing.
    this.context.runOnUiThread{
        this@runJavascriptCompat.evaluateJavascript(script){
            onResult(it)
        }
    }
}

fun String.startsWith(vararg strings:String):Boolean{
    // With no prefixes given, any() returns false.
    return strings.any{ this.startsWith(it, true) }
}


fun WebView.pushForward(uri:Uri?){
    uri?.let {

        var idOrLink = it.getQueryParameter("link")
        val containerId = it.getQueryParameter("containerId")
        // A missing showFab defaults to true; the other three flags default to false.
        val showFab = it.getBooleanQueryParameter("showFab", true)
        val removeNativeBinding = it.getBooleanQueryParameter("removeNativeBinding", false)
        val isLoginRequired = it.getBooleanQueryParameter("loginRequired", false)
        val disableLocalCache = it.getBooleanQueryParameter("disableLocalCache", false)

        // A non-empty "link" wins over "containerId". If both are empty, no script runs.
        idOrLink = when {
            (!idOrLink.isNullOrEmpty()) -> idOrLink
            !(containerId.isNullOrEmpty()) -> containerId
            else -> null
        }

        idOrLink?.let {
            runJavascriptCompat("window.pushForward('${idOrLink}',${showFab},${removeNativeBinding},${isLoginRequired},${disableLocalCache});"){
                // A "null" result, meaning the five-argument call returned nothing, triggers one
                // retry without the disableLocalCache argument.
                if(it=="null"){
                    runJavascriptCompat("window.pushForward('${idOrLink}',${showFab},${removeNativeBinding},${isLoginRequired});")
                }
            }
        }
    }
}
