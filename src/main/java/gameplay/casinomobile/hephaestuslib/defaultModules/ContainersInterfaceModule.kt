/*
 * Exposes one script-callable method under the name "GameContainer" that forwards a link, a
 * container id and display flags to wvModule.openInContainer unchanged. No configuration is read
 * or offered.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.webkit.JavascriptInterface
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import org.json.JSONObject

class ContainersInterfaceModule : WebviewInterfaceModule(){
    override fun getJavascriptInterface(): Pair<Any, String> {
        val containersInterface = object {
            @JavascriptInterface
            fun openInContainer(@ParamName("link")link: String,
                                @ParamName("containerId")containerId: String,
                                @ParamName("showFab")showFab: Boolean,
                                @ParamName("forceDashboard")forceDashboard: Boolean? = false,
                                @ParamName("removeNativeBinding")removeNativeBinding: Boolean? = false,
                                @ParamName("fundTransferUrl")fundTransferUrl: String? = null,
                                @ParamName("disableLocalCache")disableLocalCache: Boolean? = true) {
                // The nullable flags are passed on as they arrive, so a null from the caller
                // reaches wvModule as null and is not replaced by the defaults declared above.
                wvModule.openInContainer(link, containerId, showFab, forceDashboard, removeNativeBinding, fundTransferUrl, disableLocalCache)
            }
        }
        // The string is the name page script uses to reach the object.
        return Pair(containersInterface, "GameContainer")
    }

    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) = Unit
}
