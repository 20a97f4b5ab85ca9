/*
 * Exposes one script-callable method under the name "CORS" that passes a request id and the
 * request text straight to wvModule, with no checking or conversion; the module reads no
 * configuration of its own.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.webkit.JavascriptInterface
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import org.json.JSONObject

class CORSInterfaceModule : WebviewInterfaceModule(){
    override fun getJavascriptInterface(): Pair<Any, String> {
        val CORSInterface = object {
            // The annotation is what lets WebView page script call this method once the object is
            // registered.
            @JavascriptInterface
            fun executeCORSRequest(@ParamName("requestId") requestId: String, @ParamName("corsRequest") corsRequest: String?) {
                wvModule.executeCORSRequest(requestId, corsRequest)
            }
        }
        // The string is the object name page script uses to reach the method.
        return Pair(CORSInterface, "CORS")
    }

    override fun getConfig(): Pair<Module, String>? = null

    /**
     * Whatever config is passed in is ignored.
     */
    override fun loadConfig(config: JSONObject) = Unit
}
