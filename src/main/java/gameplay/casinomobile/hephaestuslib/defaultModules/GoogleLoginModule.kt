/*
 * Bridges a Google sign-in flow into the web view, exposing login and getToken under the name held
 * in TAG. A script calls login with a dotted callback path, and the module stores it and launches
 * the sign-in intent with request code RC_GOOGLE_SIGN_IN. When googleLoginCallbackHandler gets the
 * matching result, the Google ID token is traded for a Firebase credential. On success the
 * Firebase token is kept in token and passed to the stored callback. The callback name and token
 * are state shared between the script-facing object and the asynchronous listeners.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.R
import gameplay.casinomobile.hephaestuslib.interfaces.GoogleLoginCallbackHandler
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

class GoogleLoginModule : WebviewInterfaceModule() {
    companion object {
        val TAG = "GoogleLoginModule"
        val RC_GOOGLE_SIGN_IN = 1103
    }

    //socialLogin
    private var token: String? = null
    /**
     * Set by login and read later by the completion listener, so the most recent login call
     * decides which callback receives the token.
     */
    private var callbackMethodName = ""

    val auth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Built on first use, inside login, so activity must already be set; the same client ID is
     * used for both the ID token and the server auth code.
     */
    val googleSigninClient: GoogleSignInClient by lazy {
        val googleClientId = activity.getString(R.string.default_web_client_id)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(googleClientId)
            .requestServerAuthCode(googleClientId)
            .requestEmail()
            .build()
        GoogleSignIn.getClient(activity, gso)
    }

    val googleLoginCallbackHandler = object : GoogleLoginCallbackHandler {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Results with any other request code are ignored here.
            if (requestCode == RC_GOOGLE_SIGN_IN) {
                Log.v(TAG, "onactivityresult for google login. resultcode: $resultCode")
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed; the catch below only logs
                    // it, and no callback is invoked.
                    val account = task.getResult(ApiException::class.java)!!
                    firebaseAuthWithGoogle(account.idToken ?: "")
                } catch (e: Exception) {
                    Log.e(TAG, "error: ${Log.getStackTraceString(e)}")
                }
            }
        }
    }

    /**
     * Turns a dotted name into quoted bracket lookups on window, e.g. "app.onLogin" becomes
     * window["app"]["onLogin"].
     */
    private fun callbackExpression(name: String): String =
        "window" + name.split('.').joinToString("") { "[${JSONObject.quote(it)}]" }

    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
                .addOnCompleteListener {
                    // On failure token keeps its earlier value and no script is called.
                    if (it.isSuccessful.not()) {
                        Log.e(TAG, "error: ${it.exception}")
                        return@addOnCompleteListener
                    }
                    // Reads the signed-in Firebase user's ID token without forcing a refresh;
                    // there is no token if there is no current user.
                    token = auth.currentUser?.run {
                        getIdToken(false)?.result?.token
                    }
                    Log.e(TAG, "token: $token")
                    // The token is wrapped in single quotes, so the callback gets a string, or the
                    // text null when no token was found.
                    wvModule.callEvaluateJS("${callbackExpression(callbackMethodName)}('$token')")
                }
    }

    override fun getJavascriptInterface(): Pair<Any, String> {
        return object {
            @JavascriptInterface
            fun login(@ParamName("callback") callbackMethodName: String) {
                this@GoogleLoginModule.callbackMethodName = callbackMethodName
                // The outcome arrives as an activity result with this request code, which
                // googleLoginCallbackHandler checks for.
                activity.startActivityForResult(googleSigninClient.signInIntent, RC_GOOGLE_SIGN_IN)
            }

            @JavascriptInterface
            fun getToken(): String? {
                return token
            }
        } to TAG
    }

    override fun loadConfig(config: JSONObject) {

    }

    override fun getConfig(): Pair<Module, String>? = null

}
