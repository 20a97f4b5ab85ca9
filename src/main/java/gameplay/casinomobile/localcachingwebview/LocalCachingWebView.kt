/*
 * A WebView subclass that applies fixed browser settings at construction and reads its one custom
 * XML attribute, a boolean flag. It also routes page file uploads through a system image picker
 * and shows native list dialogs whose selections are sent back to page scripts. initWebViewClient
 * must be called to install the web and chrome clients; the chrome client receives openFileInput.
 * openFileInput stores the page's upload callbacks and launches the chooser. The picker result
 * reaches the hosting Activity, so those callbacks are only completed if that activity passes the
 * result to this view's onActivityResult.
 */
package gameplay.casinomobile.localcachingwebview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

class LocalCachingWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : WebView(context, attrs, defStyleAttr) {

    companion object {
        val TAG = "LocalCachingWebView"
        /**
         * onActivityResult matches results against this code and ignores every other request code.
         */
        val REQUEST_CODE_FILE_PICKER = 12234
    }

    /**
     * Passed to the web view client only when initWebViewClient runs, so a later assignment does
     * not reach a client that is already installed. The setter logs each assignment.
     */
    private var isPlaystoreApp: Boolean = false
        set(value) {
            Log.d(TAG, "isPlaystoreApp set to $value")
            field = value
        }

    /**
     * Detects the current iso3 language locale.  Used in getFileUploadPromptLabel().  Defaults to "eng"
     * if unable to detect.
     */
    private val languageIso3: String = try {
        // isO3Language throws when the locale has no three-letter code, which the catch turns into
        // "eng". Lowercasing with Locale.US keeps the comparison against the lowercase literals
        // independent of the device locale.
        Locale.getDefault().isO3Language.toLowerCase(Locale.US)
    } catch (e: Exception) {
        "eng"
    }

    /**
     * Pending single-Uri upload callback. openFileInput completes any earlier value with null
     * before replacing it, and onActivityResult clears it after delivering.
     */
    private var fileUploadCallbackFirst: ValueCallback<Uri>? = null
    /**
     * Pending multi-Uri upload callback, handled the same way as the single-Uri one.
     */
    private var fileUploadCallbackSecond: ValueCallback<Array<Uri>>? = null

    init {
        // attrs may be null when the view is built in code; the flag then takes the resource
        // default.
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.LocalCachingWebView,
            0,
            0
        )
        isPlaystoreApp = attributes.getBoolean(
            R.styleable.LocalCachingWebView_is_playstore_app,
            this@LocalCachingWebView.resources.getBoolean(R.bool.default_is_play_store)
        )
        // The TypedArray is recycled only after every value it holds has been read.
        attributes.recycle()
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        settings.pluginState = WebSettings.PluginState.ON
        // Lets page media start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false)
        settings.javaScriptCanOpenWindowsAutomatically = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, so older devices keep the WebView
            // default.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.builtInZoomControls = false
        settings.loadWithOverviewMode = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, passing false keeps the renderer's important priority even
            // while the view is not visible.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.setSupportZoom(false)
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        // scripts in file URLs can read no other files and no other origin
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // Together with LOAD_DEFAULT, cached resources are used according to their HTTP cache
        // headers.
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setGeolocationEnabled(true)
        // Focus in touch mode lets page input fields receive the soft keyboard.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Retrieves a localized file picker label to be used in the web view.  If
     * unable to detect the correct label, the English language version will be returned.
     */
    val fileUploadPromptLabel: String
        get() {
            // Any exception from a decode falls back to the English label.
            return try {
                // The language is matched only by its three-letter code. For example, a Chinese
                // locale gives "zho", and any unlisted code returns "Choose a file".
                if (languageIso3 == "zho") {
                    // Non-ASCII labels are kept as Base64 of UTF-8 bytes and decoded on every read
                    // of the property.
                    decodeBase64("6YCJ5oup5LiA5Liq5paH5Lu2")
                } else if (languageIso3 == "spa") {
                    "Elija un archivo"
                } else if (languageIso3 == "hin") {
                    decodeBase64("4KSP4KSVIOCkq+CkvOCkvuCkh+CksiDgpJrgpYHgpKjgpYfgpII=")
                } else if (languageIso3 == "ben") {
                    decodeBase64("4KaP4KaV4Kaf4Ka/IOCmq+CmvuCmh+CmsiDgpqjgpr/gprDgp43gpqzgpr7gpprgpqg=")
                } else if (languageIso3 == "ara") {
                    decodeBase64("2KfYrtiq2YrYp9ixINmF2YTZgSDZiNin2K3Yrw==")
                } else if (languageIso3 == "por") {
                    "Escolha um arquivo"
                } else if (languageIso3 == "rus") {
                    decodeBase64("0JLRi9Cx0LXRgNC40YLQtSDQvtC00LjQvSDRhNCw0LnQuw==")
                } else if (languageIso3 == "jpn") {
                    decodeBase64("MeODleOCoeOCpOODq+OCkumBuOaKnuOBl+OBpuOBj+OBoOOBleOBhA==")
                } else if (languageIso3 == "pan") {
                    decodeBase64("4KiH4Kmx4KiVIOCoq+CovuCoh+CosiDgqJrgqYHgqKPgqYs=")
                } else if (languageIso3 == "deu") {
                    "Wähle eine Datei"
                } else if (languageIso3 == "jav") {
                    "Pilih siji berkas"
                } else if (languageIso3 == "msa") {
                    "Pilih satu fail"
                } else if (languageIso3 == "tel") {
                    decodeBase64("4LCS4LCVIOCwq+CxhuCxluCwsuCxjeCwqOCxgSDgsI7gsILgsJrgsYHgsJXgsYvgsILgsKHgsL8=")
                } else if (languageIso3 == "vie") {
                    decodeBase64("Q2jhu41uIG3hu5l0IHThuq1wIHRpbg==")
                } else if (languageIso3 == "kor") {
                    decodeBase64("7ZWY64KY7J2YIO2MjOydvOydhCDshKDtg50=")
                } else if (languageIso3 == "fra") {
                    "Choisissez un fichier"
                } else if (languageIso3 == "mar") {
                    decodeBase64("4KSr4KS+4KSH4KSyIOCkqOCkv+CkteCkoeCkvg==")
                } else if (languageIso3 == "tam") {
                    decodeBase64("4K6S4K6w4K+BIOCuleCvh+CuvuCuquCvjeCuquCviCDgrqTgr4fgrrDgr43grrXgr4E=")
                } else if (languageIso3 == "urd") {
                    decodeBase64("2KfbjNqpINmB2KfYptmEINmF24zauiDYs9uSINin2YbYqtiu2KfYqCDaqdix24zaug==")
                } else if (languageIso3 == "fas") {
                    decodeBase64("2LHYpyDYp9mG2KrYrtin2Kgg2qnZhtuM2K8g24zaqSDZgdin24zZhA==")
                } else if (languageIso3 == "tur") {
                    "Bir dosya seçin"
                } else if (languageIso3 == "ita") {
                    "Scegli un file"
                } else if (languageIso3 == "tha") {
                    decodeBase64("4LmA4Lil4Li34Lit4LiB4LmE4Lif4Lil4LmM4Lir4LiZ4Li24LmI4LiH")
                } else if (languageIso3 == "guj") {
                    decodeBase64("4KqP4KqVIOCqq+CqvuCqh+CqsuCqqOCrhyDgqqrgqrjgqoLgqqY=")
                } else {
                    "Choose a file"
                }
            } catch (e: Exception) {
                "Choose a file"
            }
        }

    /**
     * Replaces any pending upload callbacks and opens an image picker.
     */
    val openFileInput: (ValueCallback<Uri>?, ValueCallback<Array<Uri>>?) -> Unit = { firstUploadCallback, secondUploadCallback ->
        fileUploadCallbackFirst?.onReceiveValue(null)
        fileUploadCallbackFirst = firstUploadCallback
        fileUploadCallbackSecond?.onReceiveValue(null)
        fileUploadCallbackSecond = secondUploadCallback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        (context as Activity).startActivityForResult(
            Intent.createChooser(i, fileUploadPromptLabel),
            REQUEST_CODE_FILE_PICKER
        )
    }

    /**
     * Configures the underlying web view client.
     */
    fun initWebViewClient(
        onPostPageFinished: (String) -> Unit = { },
        onOpenSkypeInPlayStore: () -> Unit = { },
        onLaunchSkype: () -> Unit = { },
        onNonHttpLinkHandled: (String) -> Unit = { },
        onPostPageStarted: (String) -> Unit = { },
        errorPageEnabled: Boolean = false,
        onErrorReceived: (request: String, desc: String, failingUrl: String) -> Unit
    ) {
        // A new client is built on every call and captures the current isPlaystoreApp value.
        webViewClient = LocalCachingWebViewClient(
            onPostPageFinished,
            onOpenSkypeInPlayStore,
            onLaunchSkype,
            onNonHttpLinkHandled,
            onPostPageStarted,
            errorPageEnabled,
            onErrorReceived,
            isPlaystoreApp
        )
        // File-chooser requests from the page reach openFileInput through this chrome client.
        webChromeClient = LocalCachingWebChromeClient(
            context,
            openFileInput
        )
    }

    /**
     * Handles the file picker result.  Passes the selected file, or null if nothing was selected, to the
     * pending upload callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only results for the picker request code are handled.
        when (requestCode) {
            REQUEST_CODE_FILE_PICKER -> {
                // On RESULT_OK with a null intent, nothing is delivered and both callbacks stay
                // set until openFileInput replaces them.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        when {
                            // The single-Uri callback is checked first. If both callbacks are set,
                            // only it receives the result and the array callback stays pending.
                            fileUploadCallbackFirst != null -> {
                                fileUploadCallbackFirst?.onReceiveValue(intent.data)
                                fileUploadCallbackFirst = null
                            }
                            fileUploadCallbackSecond != null -> {
                                var results: Array<Uri>? = null
                                try {
                                    // If dataString cannot be parsed, the exception is swallowed,
                                    // results stays null and the callback receives null.
                                    results = arrayOf(Uri.parse(intent.dataString))
                                } catch (ne: Exception) {
                                }
                                fileUploadCallbackSecond?.onReceiveValue(results)
                                fileUploadCallbackSecond = null
                            }
                        }
                    }
                } else {
                    // On cancel or failure, null is delivered so the page's pending chooser
                    // request is completed.
                    when {
                        fileUploadCallbackFirst != null -> {
                            fileUploadCallbackFirst?.onReceiveValue(null)
                            fileUploadCallbackFirst = null
                        }
                        fileUploadCallbackSecond != null -> {
                            fileUploadCallbackSecond?.onReceiveValue(null)
                            fileUploadCallbackSecond = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Displays a list dialog to the user.  The user can either choose or select one or more items from the given list.
     */
    fun showNativeList(singleChoice: Boolean = true, items: List<String>, showPositive: Boolean, callbackMethod: String, positiveText: String = "Ok", initialIndex: Int) {
        // Used only for the single-choice list; the multi-choice list always starts with nothing
        // selected.
        Log.d(TAG, "initial selection: $initialIndex")
        val materialDialog = MaterialDialog(context)

        if (showPositive) {
            // An empty label falls back to "Ok".
            val posText = when (positiveText.isEmpty()) {
                true -> "Ok"
                else -> positiveText
            }
            materialDialog.positiveButton(text = posText)
        }

        // With no positive button, waitForPositiveButton is false and a selection fires the
        // callback at once.
        if (singleChoice) {
            materialDialog.listItemsSingleChoice(
                items = items,
                initialSelection = initialIndex,
                waitForPositiveButton = showPositive
            ) { _, index, _ ->
                Log.d(TAG, "you chose index $index")
                // callbackMethod is inserted into the script verbatim. For example, "onPick" with
                // index 2 gives "window.onPick(2)".
                val script = "window.$callbackMethod($index)"
                Log.d(TAG, "script: $script")
                this.runJavascriptCompat(script)
            }
        } else {
            materialDialog.listItemsMultiChoice(
                items = items,
                initialSelection = intArrayOf(),
                waitForPositiveButton = showPositive
            ) { _, indexes, _ ->
                Log.d(TAG, "you chose indexes: $indexes")
                // Builds a JavaScript array literal. For example, indexes 0 and 2 give "[0,2]",
                // and an empty selection gives "[]".
                val jsonString = indexes.joinTo(StringBuilder(), ",", "[", "]").toString()
                val script = "window.$callbackMethod($jsonString)"
                Log.d(TAG, "script: $script")
                this.runJavascriptCompat(script)
            }
        }
        materialDialog.show()
    }

    @Throws(IllegalArgumentException::class, UnsupportedEncodingException::class)
    fun decodeBase64(base64: String): String {
        // DEFAULT accepts line breaks and padding; malformed input throws
        // IllegalArgumentException.
        val decode = Base64.decode(base64, Base64.DEFAULT)
        // The bytes are read as UTF-8, which matches how the label literals are encoded.
        return String(decode, Charset.forName("UTF-8"))
    }

    fun clearLocalCache() {
        try {
            // Any exception from the cache clear is swallowed, so callers get no failure signal.
            this.context.clearLocalCache()
        } catch (e: Exception) {
        }
    }

}
