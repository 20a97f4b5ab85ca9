/*
 * Connects Google sign-in and the Play Games current player to a WebView page, exposing login,
 * profile and login-state calls under the name in TAG. A login call stores the page's callback
 * name, then either reuses an account that already holds every default games scope, tries a silent
 * sign-in, or falls back to the interactive sign-in activity. The interactive result comes back
 * only if the host forwards activity results to playGamesCallbackHandler. Every successful path
 * ends in postProfileData, which fetches the player and sends a serialized SocialProfile to
 * window.<callback>('success', ...); sign-in failures send ('error', message).
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.content.Intent
import android.os.Handler
import android.webkit.JavascriptInterface

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.Player

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.interfaces.PlayGamesCallbackHandler
import gameplay.casinomobile.hephaestuslib.models.SocialProfile
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import java.util.Arrays

import org.json.JSONObject

/**
 * googleSignInAccount is replaced by each sign-in path and read by isLoggedIn, getSocialProfile
 * and postProfileData.
 */
class PlayGamesModule(var googleSignInAccount: GoogleSignInAccount?, val signInClient: GoogleSignInClient) : WebviewInterfaceModule() {
    /**
     * Set by login and read later by sendProfileSuccess and the error branch, so each login call
     * redirects every later success or error report to its own callback.
     */
    private var callbackMethodName= ""

    companion object{
        val TAG = "PlayGamesModule"
        /**
         * Passed to startActivityForResult in login and matched in onActivityResult; results with
         * any other request code are ignored.
         */
        val RC_SIGN_IN = 5435

        /**
         * Sends nothing if either argument is null. The profile is serialized by Gson and then
         * passed through JSONObject.quote, so the page gets one escaped string literal, as in
         * window.cb('success',"{\"type\":...}"), and must parse it itself.
         */
        @JvmStatic
        fun sendProfileSuccess(module: PlayGamesModule, player: Player?, account: GoogleSignInAccount?) {
            if (player == null || account == null) return
            module.wvModule.callEvaluateJS(
                    "window.${module.callbackMethodName}('success',${JSONObject.quote(Hephaestus.gson.toJson(module.getSocialProfileFromGoogleProfile(player,account),SocialProfile::class.java))})"
            )
        }
    }
    /**
     * Receives the interactive sign-in result; stores the account and posts the profile on
     * success, otherwise reports the status message to the stored callback.
     */
    val playGamesCallbackHandler = object : PlayGamesCallbackHandler{
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

            if (requestCode == RC_SIGN_IN) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result.status.isSuccess) {
                    // The signed in account is stored in the result.
                    val signedInAccount = result.signInAccount
                    googleSignInAccount = signedInAccount
                    postProfileData()

                } else {
                    wvModule.callEvaluateJS(
                            "window.${callbackMethodName}('error',${JSONObject.quote(result.status.statusMessage.toString())})"
                    )
                }
            }
        }

    }

    /**
     * Unlike login's callback, this one gets a single argument with no 'success' tag. Nothing is
     * sent when no account is held or the player lookup does not succeed.
     */
    internal fun getSocialProfile(callbackMethodName: String) {
        googleSignInAccount?.let {
            Games.getPlayersClient(activity, it)
                    .currentPlayer
                    .addOnSuccessListener { player ->
                        wvModule.callEvaluateJS(
                                "window.$callbackMethodName(${JSONObject.quote(Hephaestus.gson.toJson(getSocialProfileFromGoogleProfile(player,it),SocialProfile::class.java))})"
                        )
                    }

        }
    }

    /**
     * Fills ProfileData from the player id, display name and hi-res image URL, leaving the other
     * slots null. The access token holds the granted scope URIs as an array plus the ID token, and
     * the profile is tagged "gpg".
     */
    private fun getSocialProfileFromGoogleProfile(player: Player,signInAccount: GoogleSignInAccount): SocialProfile {
        val profileData = SocialProfile.ProfileData(player.playerId,
                null, null, null, player.displayName, null, player.hiResImageUrl,
                SocialProfile.ProfileData.AccessToken(signInAccount.grantedScopes.map {
                    it.scopeUri
                }.toTypedArray(),signInAccount.idToken))

        return SocialProfile("gpg", profileData)
    }

    /**
     * Waits 250 ms after the player lookup before sending the profile through sendProfileSuccess.
     * Handler() binds to the looper of the thread running the success listener.
     */
    internal fun postProfileData() {
        googleSignInAccount?.let {
            Games.getPlayersClient(activity, it)
                    .currentPlayer
                    .addOnSuccessListener { player ->
                        Handler().postDelayed({
                            sendProfileSuccess(this, player, it)
                        },250)
                    }
        }
    }

    override fun getJavascriptInterface(): Pair<Any, String> = Pair(
                object : Any() {
                    @JavascriptInterface
                    fun getProfile(@ParamName("callback") callbackMethodName: String): Boolean {
                        activity.runOnUiThread { getSocialProfile(callbackMethodName) }
                        return true
                    }

                    @JavascriptInterface
                    fun isLoggedIn(): Boolean {
                        // True only when an account is held and it reports that it has not
                        // expired.
                        return googleSignInAccount != null && googleSignInAccount?.isExpired == false
                    }

                    @JavascriptInterface
                    fun login(@ParamName("callback") callbackMethodName: String) {
                        // Stored before any asynchronous step so the success or error report
                        // reaches this call's callback.
                        this@PlayGamesModule.callbackMethodName = callbackMethodName
                        val account = googleSignInAccount
                        val gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
                        val scopes =  gso.scopeArray
                        val scopes1 = Arrays.copyOf(scopes, scopes.size)
                        // True only when the held account already grants every scope of
                        // DEFAULT_GAMES_SIGN_IN; a null account always takes the sign-in branch.
                        val extraScopes = account != null && account.grantedScopes.containsAll(scopes1.asList())

                        if (extraScopes) {
                            // Uses the last signed-in account from GoogleSignIn rather than the
                            // account just checked.
                            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity)
                            postProfileData()
                        } else {
                            val client = GoogleSignIn.getClient(activity, gso)

                            // Try a silent sign-in first and fall back to the interactive sign-in flow.
                            client.silentSignIn().addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity)
                                    postProfileData()
                                } else {
                                    // The outcome arrives through
                                    // playGamesCallbackHandler.onActivityResult with RC_SIGN_IN.
                                    activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
                                }
                            }
                        }
                    }


                }, TAG
        )

    /**
     * Takes no configuration, so loadConfig ignores its input.
     */
    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) { }

}
