/*
 * Lets page script start a photo capture and receive the result. Each of the three script-facing
 * methods stores the callback name. Once init(activity) has built showCaptureInterface, the method
 * then starts FFPhotoCaptureActivity for a result. Later, onActivityResult reads the "photoUrl"
 * extra and calls the stored window function with it.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.webkit.JavascriptInterface

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.activities.FFPhotoCaptureActivity
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

class FFCameraModule : WebviewInterfaceModule() {

    companion object {
        val TAG = "FFCameraModule"

        /**
         * Request code attached to the capture launch, so onActivityResult can tell this result
         * apart from others.
         */
        val REQUEST_CODE_PHOTO_CAPTURE = 0xB122
    }

    /**
     * Name of the window function that receives the photo. All three interface methods share it,
     * so a later call replaces the name set by an earlier one before its result arrives.
     */
    private var callbackMethod: String? = null
    private var application: Application? = null

    /**
     * Built only in init(activity). Until then the interface methods check isInitialized and
     * launch nothing.
     */
    lateinit var showCaptureInterface: () -> Unit

    override fun init(application: Application) {

        this.application = application

    }

    override fun init(activity: Activity) {

        super.init(activity)

        this.activity = activity

        // Captures the activity passed in here, so the capture starts from that activity and its
        // result is delivered to that activity.
        showCaptureInterface = {
            activity.startActivityForResult(
                    Intent(activity, FFPhotoCaptureActivity::class.java),
                    REQUEST_CODE_PHOTO_CAPTURE
            )
        }

    }

    override fun getConfig(): Pair<Module, String>? = null
    override fun loadConfig(config: JSONObject)  {}

    /**
     * Script reaches Interface under the name FFCamera.
     */
    override fun getJavascriptInterface(): Pair<Any, String> = Interface() to "FFCamera"

    inner class Interface {

        @JavascriptInterface
        fun takePhotoGetBase64(@ParamName("downsample") downsample: Boolean,
                               @ParamName("callbackMethod") callbackMethod: String): String {

            this@FFCameraModule.callbackMethod = callbackMethod

            if (this@FFCameraModule::showCaptureInterface.isInitialized) {
                showCaptureInterface()
            }

            // The photo arrives later through the window callback, not through this return value,
            // which is always empty.
            return ""
        }

        @JavascriptInterface
        fun takePhotoGetUri(@ParamName("downsample") downsample: Boolean,
                            @ParamName("callbackMethod") callbackMethod: String): String {

            this@FFCameraModule.callbackMethod = callbackMethod

            if (this@FFCameraModule::showCaptureInterface.isInitialized) {
                showCaptureInterface()
            }

            return ""
        }

        @JavascriptInterface
        fun takePhotoGetRemoteUrl(@ParamName("downsample") downsample: Boolean,
                                  @ParamName("callbackMethod") callbackMethod: String): String {

            this@FFCameraModule.callbackMethod = callbackMethod

            if (this@FFCameraModule::showCaptureInterface.isInitialized) {
                showCaptureInterface()
            }

            return ""
        }

    }

    /**
     * Acts only when the host activity forwards its results here. It ignores other request codes
     * and any result other than RESULT_OK, so a cancelled capture never reaches the page.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when(requestCode) {
            REQUEST_CODE_PHOTO_CAPTURE -> {
                if(resultCode == Activity.RESULT_OK) {
                    val photoUri = intent?.getStringExtra("photoUrl")
                    // JSONObject.quote turns the value into a script string literal, so photo.jpg
                    // gives window.cb("photo.jpg"). A null intent or a missing extra makes
                    // photoUri null, and toString then yields the text null, so the page receives
                    // "null".
                    wvModule.callEvaluateJS("window.$callbackMethod(${JSONObject.quote(photoUri.toString())})")
                }
            }
        }

    }

}
