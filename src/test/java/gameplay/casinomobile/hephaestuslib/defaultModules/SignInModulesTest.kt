/*
 * Tests the sign-in, location and version bridges against a real main activity whose web view
 * records the last evaluated script. Each test adds a module to Hephaestus, inits it with the
 * activity and calls the bridge's methods by name, as the page would. Sign-in results are then fed
 * straight into each module's callback handler or manager with the request code it asked for, and
 * the assertions read the callback script the module evaluated. Some answers arrive through the
 * main looper or later, so the tests idle it or wait for the script.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.facebook.AccessToken
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Status
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.call
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.models.LocationData
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.w88rewards.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInModulesTest {
    /**
     * Set by start(); page() fails if a test reads it before start() has run.
     */
    private lateinit var webView: WebView

    private fun start(): Activity = AppHost.startMain().get().also { webView = it.findViewById(R.id.lcwv) }

    private fun page() = shadowOf(webView).lastEvaluatedJavascript

    /** Registers the module as a caller of the library does, and gives back its bridge object. */
    private fun register(module: WebviewInterfaceModule, activity: Activity): Any {
        Hephaestus.addModule(module)
        module.init(activity)
        return module.getJavascriptInterface()!!.first
    }

    /**
     * The account is parsed from JSON by zaa. Its expirationTime is in seconds and one hour ahead,
     * so a clock at 1,700,000,000 s gives 1,700,003,600, and the token reads as unexpired. The !!
     * fails the test if parsing gives null.
     */
    private fun account(): GoogleSignInAccount = GoogleSignInAccount.zaa("""{"id": "g1", "tokenId": "google-id-token",
        "displayName": "Ann Lee", "expirationTime": ${System.currentTimeMillis() / 1000 + 3600}, "obfuscatedIdentifier": "o1",
        "grantedScopes": ["profile"]}""")!!

    @Test
    fun facebookLoginGivesThePageTheToken_cancelSaysCancelled_sharingOpensTheDialogs() {
        val activity = start()
        val module = FacebookModule(LoginManager.getInstance())
        val page = register(module, activity)
        call(page, "login", "onFacebook")
        // Login starts the login screen for a result. Only its presence is checked, since the
        // result is delivered below.
        assertTrue(shadowOf(activity).nextStartedActivityForResult != null)

        // The login request and its token result are built by reflection with access forced. The
        // request's constructor is picked as the only one with six parameters, so a change in that
        // count breaks the lookup.
        val request = Class.forName("com.facebook.login.LoginClient\$Request").declaredConstructors.single { it.parameterCount == 6 }
            .apply { isAccessible = true }.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("public_profile"),
                DefaultAudience.FRIENDS, "rerequest", "1234567890", "auth-1")
        val token = AccessToken("fb-token", "1234567890", "u1", listOf("public_profile"), null, null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as android.os.Parcelable
        // The parcelled result is passed with the Login request code and under the extra the
        // callback manager reads, as the login screen would return it.
        module.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", result))
        // The callback to the page runs through the main looper, so the looper is idled before the
        // script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("window.onFacebook(\"fb-token\")", page())
        assertTrue(call(page, "isLoggedIn") as Boolean)
        assertEquals("fb-token", call(page, "getAccessToken"))

        call(page, "login", "onFacebook")
        // Drains the second login start, so the share loop below reads only the share dialogs'
        // starts.
        shadowOf(activity).nextStartedActivityForResult
        // A cancel with no intent makes the module answer 'cancelled' with an empty second
        // argument.
        module.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null)
        assertEquals("window.onFacebook('cancelled','')", page())

        // Both share entries must open the SDK's FacebookActivity.
        for (share in listOf("postLink", "shareLink")) {
            call(page, share, "https://rewards.example/share", "onShare")
            assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        }
    }

    @Test
    fun googleLoginSignsInToFirebaseAndGivesThePageTheToken_aFailedSignInCallsNothing() {
        val activity = start()
        val module = GoogleLoginModule()
        val page = register(module, activity)
        // A dotted callback name becomes property lookups: app.onGoogle is evaluated as
        // window["app"]["onGoogle"], as the assertion below checks.
        call(page, "login", "app.onGoogle")
        assertEquals(GoogleLoginModule.RC_GOOGLE_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.requestCode)

        // A cancelled status must leave no token behind.
        module.googleLoginCallbackHandler.onActivityResult(GoogleLoginModule.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(call(page, "getToken"))

        module.googleLoginCallbackHandler.onActivityResult(GoogleLoginModule.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        // The token reaches the page asynchronously, so the test waits for it rather than idling
        // once.
        AppHost.waitFor { page()?.contains("google-id-token") == true }
        assertEquals("window[\"app\"][\"onGoogle\"]('google-id-token')", page())
        assertEquals("google-id-token", call(page, "getToken"))
    }

    @Test
    fun playGamesAnswersFromTheSignedInPlayer_aFailedSignInReportsTheError() {
        val activity = start()
        // A module given a signed-in account counts as logged in without any sign-in flow; one
        // given null, below, does not.
        val module = PlayGamesModule(account(), GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN))
        val page = register(module, activity)
        assertTrue(call(page, "isLoggedIn") as Boolean)
        call(page, "getProfile", "onProfile")
        AppHost.waitFor { page()?.startsWith("window.onProfile(") == true }
        // The callback argument is a quoted JSON string, as in
        // window.onProfile("{\"source\":\"gpg\"}"). Wrapping it as {"p": ...} lets JSONObject
        // unquote it, and the resulting string is then parsed again as the profile.
        val profile = JSONObject(JSONObject("{\"p\": ${page()!!.removePrefix("window.onProfile(").removeSuffix(")")}}").getString("p"))
        assertEquals("gpg", profile.getString("source"))
        assertEquals("Ann Lee", profile.getJSONObject("profileData").getString("name"))
        assertEquals("g1", profile.getJSONObject("profileData").getString("user_id"))

        // A failed sign-in status carrying a message is fed to the Play Games handler; that
        // message is what the page receives.
        module.playGamesCallbackHandler.onActivityResult(PlayGamesModule.RC_SIGN_IN, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(13, "sign-in failed")))
        assertEquals("window.('error',\"sign-in failed\")", page())
        assertFalse(PlayGamesModule(null, GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN))
            .getJavascriptInterface().first.let { call(it, "isLoggedIn") as Boolean })
    }

    @Test
    fun locationWaitsForAFix_thenAnswersItAsLocationData_versionAnswersItsVersion() {
        val activity = start()
        val module = LocationModule()
        Hephaestus.addModule(module)
        // The location module is set up through getLocationModule with the activity instead of
        // through register.
        Hephaestus.getLocationModule(activity)
        val page = module.getJavascriptInterface().first
        // With no location yet, getCurrent answers null with or without a callback. Only the
        // callback form also tells the page to wait, once the looper runs.
        assertNull(call(page, "getCurrent"))
        assertNull(call(page, "getCurrent", "onLocation"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window[\"onLocation\"]('error - wait for location')", page())
        // Play services' fused provider never answers in the host; a fix as it would deliver one
        module.lastLocationData = LocationData(1.29, 103.85, 15.0, 5f, 0f, 0f, false, "fused", 0f, 0f, 1_700_000_000_000, 0f)
        // Once lastLocationData is set, getCurrent without a callback returns the location as a
        // JSON string.
        assertEquals(1.29, JSONObject(call(page, "getCurrent") as String).getDouble("latitude"), 0.0)
        call(page, "getCurrent", "onLocation")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page()!!.startsWith("window[\"onLocation\"]({"))

        // The version module answers the string it was built with.
        assertEquals("3.1.0", call(VersionModule("3.1.0").getJavascriptInterface().first, "getAppVersion"))
    }
}
