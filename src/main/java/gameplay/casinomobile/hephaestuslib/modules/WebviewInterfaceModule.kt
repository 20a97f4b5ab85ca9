/*
 * Base for modules that act through the shared web view module. The first activity passed to
 * init(activity) is kept, and the web view module is fetched for it once. Any later activity is
 * ignored.
 */
package gameplay.casinomobile.hephaestuslib.modules

import android.app.Activity
import android.app.Application
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.WebViewModule
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView

abstract class WebviewInterfaceModule : Module {
    internal lateinit var activity: Activity

    internal lateinit var wvModule: WebViewModule<LocalCachingWebView>

    override fun init(application: Application) {}

    /**
     * Calling getWebViewModuleInstance before this has run throws, because wvModule is lateinit
     * and only set here.
     */
    override fun init(activity: Activity) {
        if (!this::activity.isInitialized) this.activity = activity
        if (!this::wvModule.isInitialized) wvModule = Hephaestus.getWVModule(this.activity)
    }

    /**
     * Gives access to the webview module used by the module
     */
    fun getWebViewModuleInstance(): WebViewModule<LocalCachingWebView> = wvModule
}
