/*
 * Declares the contract for a widget module built on a WebView subtype: preloading and loading
 * named containers, running JavaScript, routing navigation, opening URLs and tracking dashboard
 * readiness. Subclasses supply every behaviour, while the base holds only the shared state fields.
 */
package gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule

import android.net.Uri
import android.webkit.WebView

import androidx.fragment.app.FragmentManager

import gameplay.casinomobile.hephaestuslib.modules.WidgetModule

abstract class WebViewModule<T : WebView> : WidgetModule<T>() {
    var dashboardReady = false
    /**
     * A value of -1 marks that no container view resource has been assigned yet.
     */
    var containerResourceId: Int = -1
    /**
     * Must be set before first use, since reading a lateinit property early throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentManagerInstance: FragmentManager

    abstract fun preloadContainer(
        containerId: String,
        containerLabel: String,
        addToStack: Boolean
    )

    abstract fun preloadContainer(
        containerId: String,
        containerLabel: String
    )

    abstract fun preloadContainers(script: String, addToStack: Boolean? = false)

    abstract fun loadContainer(containerId: String)

    abstract fun openExternalBrowser(url: String)

    abstract fun executeCORSRequest(request: String, callbacks: String?)

    abstract fun callEvaluateJS(js: String, callback: (String) -> Unit = {})

    abstract fun onBackPressed(backPressedCallback: () -> Unit)

    abstract fun pushForward(uri: Uri)

    abstract fun pushForward(route: String)

    abstract fun dashboardLoaded(dashboardLoaded: () -> Unit)

    abstract fun dashboardReady()

    /**
     * The flags are nullable with defaults, so callers may pass null explicitly and
     * implementations must treat null sensibly.
     */
    abstract fun openInContainer(
        path: String, containerId: String, openWithInAppBrowser: Boolean? = false,
        forceReloadForAutomaticBackHook: Boolean? = false, clearHistory: Boolean? = true,
        title: String? = null, addToStack: Boolean? = true
    )
}
