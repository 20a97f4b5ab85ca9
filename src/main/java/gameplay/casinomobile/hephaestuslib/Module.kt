/*
 * Module contract: only init(Application) is required, and every other member defaults to doing
 * nothing or returning null.
 */
package gameplay.casinomobile.hephaestuslib

import android.app.Activity
import android.app.Application

import org.json.JSONObject

interface Module {
    fun init(activity: Activity) {}
    fun init(application: Application)
    fun loadConfig(json: JSONObject) {}
    fun getJavascriptInterface(): Pair<Any, String>? = null
    fun getConfig(): Pair<Module, String>? = null
}
