/*
 * Fetches a JSON manifest and passes each part of its "injectConfig" object to the registered
 * module whose name matches that key. fetch picks, from its configMode argument, among a remote
 * download, the "manifestConfig" Firebase Remote Config value and the defaults string. Unless
 * FIREBASE_ONLY finds no value, it then calls onSuccess. Downloads try the primary url and then
 * each entry of backupUrls in order, with backupIndex as the shared position that fetch resets
 * before each run. Every source is parsed by processStringResponse, which falls back to the
 * defaults when parsing fails.
 */
package gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule

import android.app.Activity
import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.utils.logMe
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManifestModule(val url : String, val backupUrls : List<String> = listOf(), var defaults : String? = null, var remoteConfig: FirebaseRemoteConfig? = null, var configMode : ConfigMode = ConfigMode.JSON_THEN_FIREBASE) : Module{
    companion object {
        val TAG = "ManifestModule"
    }
    /**
     * -1 means the primary url; 0 and above index into backupUrls. Each fetch starts again at -1.
     */
    private var backupIndex : Int = -1
    private var application: Application? = null
    private var activity: Activity? = null

    override fun init(application: Application) { this.application = application }
    override fun init(activity: Activity) { this.activity = activity }

    /**
     * This module takes no injected config of its own and exposes neither a config nor a
     * JavaScript interface.
     */
    override fun loadConfig(config: JSONObject) {}

    override fun getConfig(): Nothing? { return null }
    override fun getJavascriptInterface(): Pair<Any, String>?  { return null }

    /**
     * Expects a JSON object holding an "injectConfig" object. For each key in it, the first entry
     * in Hephaestus.configList whose second element equals the key receives the matching
     * sub-object through its first element's loadConfig; keys with no entry are skipped. A null or
     * empty string returns at once, without falling back to the defaults.
     */
    internal fun processStringResponse(string: String?) {
        "processing response : $string".logMe()
        try {
            if(string == null || string.isEmpty())
                return
            JSONObject(string).getJSONObject("injectConfig").apply {
                keys().forEach { key ->
                    Hephaestus.configList.filter {
                        it.second == key
                    }.firstOrNull()?.let {
                        // A value that is not a JSON object throws here and sends the whole
                        // response to the defaults, while modules handled before that key keep
                        // what they already loaded.
                        it.first?.loadConfig(getJSONObject(key))
                    }
                }
            }
        } catch (e : Exception) {
            // fall back to the defaults once; broken defaults must not recurse forever
            if (string != defaults) processStringResponse(defaults)
        }
    }

    private fun useJsonOrFail(onSuccess : (() -> Unit), onFailure: (() -> Unit)) {
        // Fetches the url at backupIndex; a network failure or a non-2xx status moves on to the
        // next backup, and onFailure runs once all urls are used. With two backups the order is
        // url, backupUrls[0], backupUrls[1], then onFailure at index 2. A 2xx answer counts as
        // success even when its body fails to parse, because processStringResponse then applies
        // the defaults.
        Hephaestus.utilService.fetch(if(backupIndex < 0 ) url else backupUrls[backupIndex]).enqueue(object : Callback<ResponseBody> {
            private fun retryWithNextUrl() {
                ++this@ManifestModule.backupIndex
                if(this@ManifestModule.backupIndex >= backupUrls.size) {
                    onFailure.invoke()
                    return
                }

                useJsonOrFail(onSuccess, onFailure)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
               retryWithNextUrl()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when {
                    response.isSuccessful -> {
                        processStringResponse(response.body()?.string())
                        onSuccess.invoke()
                    }
                    else -> {
                        retryWithNextUrl()
                    }
                }
            }

        })
    }
    /**
     * Tries the urls in the same order as useJsonOrFail, but when the urls run out it applies the
     * defaults and still calls onSuccess.
     */
    private fun useJsonThenDefaults(onSuccess: () -> Unit) {
        Hephaestus.utilService.fetch(if(backupIndex < 0 ) url else backupUrls[backupIndex]).enqueue(object : Callback<ResponseBody> {
            private fun retryWithNextUrl() {
                ++this@ManifestModule.backupIndex
                if(this@ManifestModule.backupIndex >= backupUrls.size) {
                    processStringResponse(defaults)
                    onSuccess.invoke()
                    return
                }
                useJsonThenDefaults(onSuccess)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                retryWithNextUrl()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when {
                    response.isSuccessful -> {
                        processStringResponse(response.body()?.string())
                        onSuccess.invoke()
                    }
                    else -> {
                        retryWithNextUrl()
                    }
                }
            }

        })
    }
    internal fun fetch(onSuccess: (() -> Unit),
                       defaults: String? = null,
                       config: FirebaseRemoteConfig? = null,
                       configMode: ConfigMode = ConfigMode.JSON_THEN_FIREBASE) {
        "defaults: ${defaults}".logMe()
        // Replaces the constructor's defaults, with null when the argument is left out; fetch
        // reads only its own config and configMode parameters, not the constructor's remoteConfig
        // or configMode.
        this.defaults = defaults
        backupIndex = -1

        when(configMode) {
            ConfigMode.FIREBASE_THEN_JSON,
            ConfigMode.FIREBASE_ONLY -> {
                // With FIREBASE_ONLY, a missing config or a blank value applies nothing and
                // onSuccess is not called.
                if(config != null) {
                    config.getString("manifestConfig").apply {
                        when {
                            isNullOrBlank().not() -> {
                                processStringResponse(this)
                                onSuccess.invoke()
                            }
                            configMode == ConfigMode.FIREBASE_THEN_JSON ->  {
                                useJsonThenDefaults(onSuccess = onSuccess)
                            }
                        }
                    }
                }

                if(config == null && configMode == ConfigMode.FIREBASE_THEN_JSON) {
                    useJsonThenDefaults(onSuccess = onSuccess)
                }
            }
            ConfigMode.JSON_THEN_FIREBASE -> {
                // The trailing lambda is onFailure: it runs only after every url has failed, then
                // uses the Firebase value or else the defaults, and calls onSuccess in both cases.
                this.useJsonOrFail(onSuccess = onSuccess) {
                    when {
                        config != null -> {
                            config.getString("manifestConfig").apply {
                                when {
                                    this?.isNullOrBlank()?.not() ?: false -> {
                                        processStringResponse(this)
                                    }
                                    else -> {
                                        processStringResponse(this@ManifestModule.defaults)
                                    }
                                }
                            }
                            onSuccess.invoke()
                        }
                        else -> {
                            processStringResponse(this@ManifestModule.defaults)
                            onSuccess.invoke()
                        }
                    }
                }
            }
            ConfigMode.JSON_ONLY -> {
                useJsonThenDefaults(onSuccess)
            }
            ConfigMode.DEFAULT_ONLY -> {
                processStringResponse(this.defaults)
                onSuccess.invoke()
            }
        }

    }
}
