/*
 * Exposes four container calls to the page under the bridge name "PreloadedContainer". Each one
 * forwards its arguments unchanged to the matching method of wvModule, so this class holds no
 * state and any checks are left to wvModule. It has no configuration.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.webkit.JavascriptInterface

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

class PreloadInterfaceModule : WebviewInterfaceModule() {
    override fun getJavascriptInterface(): Pair<Any, String> = Pair(
                object : Any() {
                    @JavascriptInterface
                    fun preloadContainers(@ParamName("stringifiedContainerObjects") stringifiedContainerObjects: String, @ParamName("showFab") fab: Boolean?) {
                        wvModule.preloadContainers(stringifiedContainerObjects,fab)
                    }

                    @JavascriptInterface
                    fun preloadContainer(@ParamName("containerId") containerId: String,  @ParamName("url") url:String, @ParamName("showTopBar") showTopBar: Boolean) {
                        wvModule.preloadContainer(containerId, url, showTopBar)
                    }

                    @JavascriptInterface
                    fun loadContainer(@ParamName("containerId") containerId: String) {
                        wvModule.loadContainer(containerId)
                    }
                    // The same call as the one above without showTopBar; it uses wvModule's
                    // two-argument preloadContainer.
                    @JavascriptInterface
                    fun preloadContainer(@ParamName("containerId") containerId: String,@ParamName("url") url: String) {
                        wvModule.preloadContainer(containerId, url)
                    }

                }, "PreloadedContainer"
        )

    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) { }
}
