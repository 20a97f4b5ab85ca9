/*
 * Exposes the app version to web content through a JavaScript bridge named "Version", whose
 * getAppVersion returns the constructor's appVersion. It reads no config and asks for no config
 * key.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.webkit.JavascriptInterface

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule

import org.json.JSONObject

class VersionModule(val appVersion: String): WebviewInterfaceModule() {

    override fun getJavascriptInterface(): Pair<Any, String> {
        return Pair(object {
            @JavascriptInterface
            fun getAppVersion(): String {
                return appVersion
            }
        }, "Version")
    }

    override fun loadConfig(config: JSONObject) {

    }

    override fun getConfig(): Pair<Module, String>? {
        return null
    }
}
