/*
 * Exposes Facebook login and link sharing to page script and reports each outcome by calling a
 * window function named by the script. The init block registers one login callback on
 * callbackManager. login stores the callback name and starts the login; that registered callback
 * later saves the token, which isLoggedIn and getAccessToken read. shareLink and postLink each
 * register a share callback on the same callbackManager before showing their dialog. The Facebook
 * SDK delivers login and dialog results through CallbackManager.onActivityResult, so the host's
 * activity results must be forwarded to callbackManager for any callback here to fire.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.net.Uri
import android.os.Handler
import android.webkit.JavascriptInterface

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.internal.ShareInternalUtility
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

/**
 * Модуль фейсбука. Предоставляет следующие методы:
 * login, isLoggedIn, getAccessToken, shareLink, postLink
 *
 */
class FacebookModule(val loginManager: LoginManager) : WebviewInterfaceModule() {

    companion object {
        val TAG = "FacebookModule"
    }

    inner class Interface {

        /**
         * Проверяем заполоненость access токена, тем самым проверяем вошел ли юзер или нет
         */
        @JavascriptInterface
        fun isLoggedIn(): Boolean {
            // True only after a login has stored a non-empty token; a null or empty token both
            // count as logged out.
            return !token.isNullOrEmpty()
        }

        @JavascriptInterface
        fun login(@ParamName("callback") callback: String) {
            // Stored in the shared field that the login callback reads, so a second login call
            // before the first finishes sends the first outcome to the newer name.
            callbackMethodName = callback
            // Requests only public_profile. The outcome arrives asynchronously through the
            // callback registered in init, not as a return value.
            loginManager.logInWithReadPermissions(activity, listOf("public_profile"))
        }

        @JavascriptInterface
        fun getAccessToken(): String {
            // Returns an empty string rather than null when no token has been stored.
            return accessToken
        }

        @JavascriptInterface
        fun shareLink(@ParamName("link") link: String, @ParamName("callback") callback: String) {

            // Sends the link through MessageDialog; postLink repeats the same steps with
            // ShareDialog.
            MessageDialog(activity).let {
                val manager = callbackManager
                val shareCallback = object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        // Only success is posted to the UI thread; cancel and error call
                        // callEvaluateJS on the thread the SDK invokes them from.
                        activity.runOnUiThread {
                            wvModule.callEvaluateJS("window.${callback}('success')")
                        }
                    }

                    override fun onCancel() {
                        wvModule.callEvaluateJS("window.${callback}('cancel')")
                    }

                    override fun onError(e: FacebookException?) {
                        wvModule.callEvaluateJS("window.${callback}('error',${JSONObject.quote(e.toString())})")
                    }
                }
                // registerSharerCallback needs a CallbackManagerImpl, and the lazy callbackManager
                // always builds one, so this check passes for this module.
                if (manager !is CallbackManagerImpl) {
                    throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
                }
                // Keys shareCallback by this dialog's request code, so the dialog's result is
                // routed to it through callbackManager.
                ShareInternalUtility.registerSharerCallback(it.requestCode, manager, shareCallback)

                // Shown only after registration, so the callback is in place before any result can
                // come back.
                it.show(
                        ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(link))
                                .build()
                )
            }
        }

        @JavascriptInterface
        fun postLink(@ParamName("link") link: String, @ParamName("callback") callback: String) {

            ShareDialog(activity).let {
                val manager = callbackManager
                val shareCallback = object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        activity.runOnUiThread {
                            wvModule.callEvaluateJS("window.${callback}('success')")
                        }
                    }

                    override fun onCancel() {
                        wvModule.callEvaluateJS("window.${callback}('cancel')")
                    }

                    override fun onError(e: FacebookException?) {
                        wvModule.callEvaluateJS("window.${callback}('error',${JSONObject.quote(e.toString())})")
                    }
                }
                if (manager !is CallbackManagerImpl) {
                    throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
                }
                ShareInternalUtility.registerSharerCallback(it.requestCode, manager, shareCallback)

                it.show(
                        ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(link))
                                .build()
                )
            }
        }
    }

    /**
     * First touched by the init block, since initializers run in order. The same instance then
     * serves the login callback and every share callback.
     */
    val callbackManager: CallbackManager by lazy {
        CallbackManagerImpl()
    }

    /**
     * Token from the last successful login; null until one succeeds.
     */
    var token: String? = null
        set(value) {
            field = value
        }

    /**
     * Window function for login outcomes. It starts empty and is replaced by each login call.
     */
    var callbackMethodName = ""

    init {

        loginManager.registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {

                    override fun onCancel() {
                        // Cancel passes 'cancelled' plus an empty second argument, while success
                        // passes only the quoted token.
                        wvModule.callEvaluateJS("window.$callbackMethodName('cancelled','')")
                    }

                    override fun onError(e: FacebookException?) {
                        wvModule.callEvaluateJS("window.$callbackMethodName('error',${JSONObject.quote(e.toString())})")
                    }

                    override fun onSuccess(result: LoginResult?) {
                        val handler = Handler();
                        // Handler() binds to the looper of the thread running onSuccess. The token
                        // is stored and reported 250 ms later rather than at once.
                        handler.postDelayed(
                                {
                                    token = result?.accessToken?.token
                                    // A token abc gives window.cb("abc"). If the result carries no
                                    // token, token is null and the page receives the string
                                    // "null", while isLoggedIn still returns false.
                                    wvModule.callEvaluateJS("window.$callbackMethodName(${JSONObject.quote(token.toString())})")
                                },
                                250
                        )
                    }
                }
        )
    }

    /**
     * Non-null view of token, used by getAccessToken.
     */
    private val accessToken: String
        get() = token ?: ""

    /**
     * Script reaches Interface under TAG, the name FacebookModule.
     */
    override fun getJavascriptInterface(): Pair<Any, String> = Interface() to TAG
    override fun getConfig(): Pair<Module, String>? = null
    override fun loadConfig(config: JSONObject) {}

}
