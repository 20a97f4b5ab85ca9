/*
 * Handles WebView file-upload requests and the video poster. Both onShowFileChooser and the
 * openFileChooser overloads end in the single openFileInput lambda. That lambda gets exactly one
 * non-null callback: the multi-Uri one from onShowFileChooser, or the single-Uri one otherwise.
 */
package gameplay.casinomobile.localcachingwebview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class LocalCachingWebChromeClient(
        val context: Context, val openFileInput: (ValueCallback<Uri>?,
                                                  ValueCallback<Array<Uri>>?) -> Unit = { _: ValueCallback<Uri>?, _: ValueCallback<Array<Uri>>? -> }
): WebChromeClient(){
    companion object {
        val TAG = LocalCachingWebChromeClient::class.java.simpleName
    }


    override fun getDefaultVideoPoster(): Bitmap? {
        // Decodes the drawable resource R.drawable.black on each call and uses it in place of the
        // platform's default poster.
        return BitmapFactory.decodeResource(context.resources, R.drawable.black)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        openFileInput(null, filePathCallback)
        // Returning true tells WebView that the app now owns filePathCallback. The app must invoke
        // it, even with null, before WebView will open another chooser.
        return true
    }

    // Only the three-argument overload overrides the platform's; all pass the single-Uri callback
    // to openFileInput.
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        openFileChooser(uploadMsg, null)
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        openFileChooser(uploadMsg, acceptType, null)
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>,
        acceptType: String?,
        capture: String?
    ) {
        openFileInput(uploadMsg, null)
    }
}
