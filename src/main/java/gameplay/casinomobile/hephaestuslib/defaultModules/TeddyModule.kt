/*
 * Links a web page's login to the Teddy library. init(application) sets Teddy up with the
 * constructor's domain, path, build version and token, and init(activity) then starts it with one
 * "apps" module, so the application init must come first. The page's teddyLogin call first
 * requests the device's IP address through Hephaestus.utilService. Once that request completes, it
 * forwards the parsed user data to userLoggedIn, using an empty IP if the request failed or was
 * unsuccessful. The config methods do nothing.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.webkit.JavascriptInterface

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.models.UserInfo
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import gameplay.casinomobile.teddybear.Teddy

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.json.JSONObject

class TeddyModule(val domain: String,
                  val path: String,
                  val buildVersion: String,
                  val token: String,
                  val modules: String) : Module {

    private var activity: Activity? = null
    private var application: Application? = null
    /**
     * Set on the first init(application); init(activity) and teddyLogin read it and throw if it is
     * still unset.
     */
    private lateinit var teddy: Teddy

    override fun getJavascriptInterface(): Pair<Any, String> {
        return Pair(object {

            @JavascriptInterface
            fun teddyLogin(@ParamName("languageCode") languageCode: String, @ParamName("userData") userData: String) {
                // Captured by the callback below; it stays empty unless a successful response
                // carries a body.
                var ipAddress = ""
                Hephaestus.utilService.getIPAddress().enqueue(object : Callback<ResponseBody> {
                    // A network failure does not block the login; it goes ahead with the default
                    // empty IP.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        this@TeddyModule.teddyLogin(languageCode, userData)
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            ipAddress = response.body()?.string() ?: ""
                        }

                        this@TeddyModule.teddyLogin(languageCode, userData, ipAddress)
                    }

                })
            }


        }, "Teddy")
    }


    override fun init(application: Application) {
        this.application = application
        // This guard stops a repeated init(application) from reassigning the field, but teddy.init
        // still runs on every call.
        if (!this::teddy.isInitialized) {
            teddy = Teddy
        }
        teddy.init(application, domain, path, buildVersion, token)
    }

    fun teddyLogin(languageCode: String, userData: String, ipAddress: String = ""){
        // Gson returns null for empty input, and then nothing is logged; malformed JSON throws
        // instead.
        val parsed = Hephaestus.gson.fromJson(userData, UserInfo::class.java)
        parsed?.let {
            // The third argument is the looked-up IP, empty when the lookup failed; the fifth is
            // always empty. Missing string fields become empty strings.
            teddy.userLoggedIn(languageCode,
                    parsed.productToken ?: "",
                    ipAddress,
                    parsed.currencyCode ?: "",
                    "",
                    parsed.memberId,
                    parsed.riskId ?: "")
        }
    }

    override fun init(activity: Activity) {
        this.activity = activity
        // This depends on init(application) having run, because it reads the lateinit teddy field.
        teddy.start(listOf(gameplay.casinomobile.teddybear.data.models.TeddyModule("apps", false, true)), activity)
    }

    /**
     * No config: this returns null, and loadConfig ignores whatever it is given.
     */
    override fun getConfig(): Pair<Module, String>? {
        return null
    }

    override fun loadConfig(config: JSONObject) {

    }
}
