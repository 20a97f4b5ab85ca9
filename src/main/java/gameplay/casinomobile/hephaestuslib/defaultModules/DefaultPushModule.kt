/*
 * Connects the push library to page script. loadConfig reads the "pushConfig" section, named in
 * getConfig, and decides whether the module is enabled. The first call to getPushModuleInterface
 * while enabled builds a DefaultPushModuleAdapter, which all later calls reuse. The script object
 * "Push" lists stored notifications and sends login details through that adapter.
 * init(application) must run before the first enabled adapter lookup, and init(activity) must run
 * before any script call, because both lateinit fields are read there.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.webkit.JavascriptInterface
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.models.UserInfo
import gameplay.casinomobile.hephaestuslib.modules.MessagingModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.models.StoredPush
import gameplay.casinomobile.pushlibrary.push.interfaces.AppLifecycleInterface
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface
import org.json.JSONArray
import org.json.JSONObject

class DefaultPushModule(val operatorId: String, val versionName: String, val affiliateId: Int = 0, val appLifecycleInterface: AppLifecycleInterface?, val firebaseMessagingInstance: FirebaseMessaging? = null) : MessagingModule {
    var enabled = false
    lateinit var application: Application
    lateinit var activity: Activity
    lateinit var pushToken: String
    lateinit var pushUrl: String
    lateinit var dashboardVersion: String
    lateinit var pushInterface: PushModuleInterface

    /**
     * Fields are assigned in order, so one missing key leaves the earlier ones set while enabled
     * is turned off. For example, a config with enabled true and pushUrl but no pushToken ends
     * with enabled false and pushUrl assigned.
     */
    override fun loadConfig(config: JSONObject) {
        try {
            enabled = config.getBoolean("enabled")
            pushUrl = config.getString("pushUrl")
            pushToken = config.getString("pushToken")
            dashboardVersion = config.getString("dashboardVersion")
        }
        // without its url and token the module stays off
        catch (e: Exception){ enabled = false }
    }

    /**
     * Returns null whenever enabled is false, even after an adapter has been built. The first
     * enabled call reads application and pushUrl, so calling it before init(application) or a
     * successful loadConfig throws on the uninitialised property.
     */
    override fun getPushModuleInterface() : PushModuleInterface?{
        if(enabled) {
            if(!::pushInterface.isInitialized) {
                val instance = DefaultPushModuleAdapter()
                instance.init(application, pushUrl, versionName)
                instance.initAppLifecycleInterface(appLifecycleInterface)
                // Hands the injected FirebaseMessaging, which may be null, to the push library's
                // static state.
                PushModule.setFirebaseMessaging(firebaseMessagingInstance)
                pushInterface = instance
            }
            return pushInterface
        }
        else{
            return null
        }
    }

    override fun init(application: Application){
        this.application = application
    }

    override fun init(activity: Activity){
        this.activity = activity
    }

    override fun getConfig(): Pair<Module, String> {
        return Pair(this, "pushConfig")
    }

    override fun getJavascriptInterface(): Pair<Any, String> {
        val jsInterface = object {
            @JavascriptInterface
            fun getNotifs(@ParamName("rawQuery")rawQuery: String, @ParamName("bindArgs")bindArgs: String): String{
                // bindArgs must be a JSON array of strings. For example, '["a","b"]' becomes
                // arrayOf("a", "b"), while a number such as '[1]' makes the cast throw.
                val bindArgsJSON = JSONArray(bindArgs)
                val bindArgsArray = (0 until bindArgsJSON.length()).map { bindArgsJSON.get(it) as String }.toTypedArray()

                // When the module is disabled, the list is null and Gson writes the text "null"
                // instead of an array.
                return Gson().toJson(getPushModuleInterface()?.getNotifs(activity, rawQuery, bindArgsArray), object : TypeToken<List<StoredPush>>() {}.type).toString()
            }

            @JavascriptInterface
            fun getAllNotifs(): String{
                return Gson().toJson(getPushModuleInterface()?.getAllNotifs(activity), object : TypeToken<List<StoredPush>>() {}.type).toString()
            }

            @JavascriptInterface
            fun pushLogin(@ParamName("userData")userData: String, @ParamName("languageCode")languageCode: String){
                // userData is JSON mapped onto UserInfo. Missing productToken, currencyCode or
                // riskId values are sent as empty strings below.
                val userDataJSON = Hephaestus.gson.fromJson(userData, UserInfo::class.java)

                // Login runs before subscribe. Each call looks up the adapter again, so both do
                // nothing when the module is disabled. Subscribe sends empty strings for userId,
                // username and token.
                getPushModuleInterface()?.login(activity, pushUrl, pushToken, operatorId, userDataJSON.productToken ?: "", userDataJSON.memberId, versionName, dashboardVersion,languageCode,userDataJSON.currencyCode ?: "", userDataJSON.riskId ?: "", affiliateId)
                getPushModuleInterface()?.subscribe(activity, operatorId, "", "", userDataJSON.riskId ?: "", userDataJSON.currencyCode ?: "", languageCode, "")
            }
        }
        return Pair(jsInterface, "Push")
    }
}
