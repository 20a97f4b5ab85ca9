/*
 * Passes a web page's analytics calls on to a Stasi event tracker. init(application) builds the
 * tracker. It attaches Firebase when an instance was given, and calls withSkynet only when both a
 * domain and a package name are set. The object returned by getJavascriptInterface is exposed to
 * the page as "EventTracker", and each of its methods forwards to that tracker. init(application)
 * must run before getEventTracker or any page call, since the tracker field is lateinit and
 * reading it earlier throws.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.webkit.JavascriptInterface

import com.google.firebase.analytics.FirebaseAnalytics

import gameplay.casinomobile.events.EventTrackerInterface
import gameplay.casinomobile.events.Stasi
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.models.UserInfo
import gameplay.casinomobile.hephaestuslib.modules.AnalyticsModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

/**
 * Default implementation of [AnalyticsModule] using [Stasi]
 */
class StasiAnalyticsModule(val withFirebase: FirebaseAnalytics? = null,
                           val skynetDomain: String? = null,
                           val packageName: String? = null) : AnalyticsModule {

    /**
     * Assigned only in init(application); any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eventTracker: Stasi
    private var activity: Activity? = null
    private var application: Application? = null

    override fun getEventTracker(): EventTrackerInterface {
        return eventTracker
    }

    override fun getJavascriptInterface(): Pair<Any, String> {
        return Pair(object {

            @JavascriptInterface
            fun logLogout(@ParamName("isMultipleLogin") isMultipleLogin: Boolean) {
                eventTracker.logLogout(isMultipleLogin)
                // The logout is recorded first, while the user data is still set, and only then is
                // the data cleared.
                eventTracker.resetUserData()
            }

            @JavascriptInterface
            fun logCustomEvent(@ParamName("eventName") eventName: String, @ParamName("eventDataMap") eventDataMap: String?) {
                eventTracker.logCustomEvent(eventName, eventDataMap)
            }

            @JavascriptInterface
            fun logPageTrack(@ParamName("documentTitle") documentTitle: String) {
                eventTracker.logPageTrack(documentTitle)
            }

            @JavascriptInterface
            fun logSearch(@ParamName("query") query: String) {
                eventTracker.logSearch(query)
            }

            @JavascriptInterface
            fun setUserData(@ParamName("userData") userData: String, @ParamName("languageCode") languageCode: String, @ParamName("isLogin") isLogin: Boolean) {
                // Malformed JSON makes Gson throw here, and the exception goes back to the bridge
                // call; string fields missing from the JSON parse as null and are passed on as
                // empty strings.
                val parsed = Hephaestus.gson.fromJson(userData, UserInfo::class.java)
                eventTracker.setUserData(parsed.currencyCode ?: "", parsed.riskId ?: "", parsed.productToken ?: "", parsed.isTestAccount)
                eventTracker.setLanguage(languageCode)
                // A login is logged as one even without a currency code; otherwise a sign-up, keyed
                // by language code.
                if (isLogin) {
                    eventTracker.logLogin(parsed.currencyCode ?: "")
                } else {
                    eventTracker.logSignUp(languageCode)
                }
            }

            // The two-argument overload only updates the language; it parses no user data and logs
            // no login or sign-up.
            @JavascriptInterface
            fun setUserData(@ParamName("userData") userData: String, @ParamName("languageCode") languageCode: String) {
                eventTracker.setLanguage(languageCode)
            }

        }, "EventTracker")
    }


    override fun init(application: Application) {
        this.application = application
        val builder = Stasi.Builder(application)
        // Firebase is added only when an instance was passed to the constructor.
        withFirebase?.let { builder.withFirebase(withFirebase) }
        // Both values are required; if either is null, withSkynet is skipped entirely.
        if (skynetDomain != null && packageName != null) {
            builder.withSkynet(skynetDomain, packageName)
        }
        eventTracker = builder.build()
    }

    override fun init(activity: Activity) {
        this.activity = activity
    }

    /**
     * The module has no config, so this returns null and loadConfig ignores its input.
     */
    override fun getConfig(): Pair<Module, String>? {
        return null
    }

    override fun loadConfig(config: JSONObject) {

    }
}
