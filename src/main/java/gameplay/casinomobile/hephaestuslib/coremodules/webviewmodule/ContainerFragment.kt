/*
 * Hosts one WebView page inside a fragment whose layout also holds a top bar and a back button.
 * Its configuration comes from the argument bundle under the companion keys and is read in
 * onCreate, so the fragment must receive those arguments before its view is built. onViewCreated
 * then loads the URL, sets up the WebView and its client, shows or hides the top bar and wires the
 * back button to the activity's back handling.
 */
package gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import gameplay.casinomobile.hephaestuslib.R

/**
 * The layout passed to the Fragment constructor is inflated by the base class, so every
 * findViewById call below assumes that layout holds wv_container, top_bar and btn_back.
 */
class ContainerFragment : Fragment(R.layout.fragment_container) {

    companion object {
        val KEY_CONTAINER_ID = "containerId"
        val KEY_URL = "url"
        val KEY_SHOW_FAB = "showFab"
        val KEY_SHOW_TOP_BAR = "showTopBar"

        /**
         * JvmStatic exposes this as a plain static method for Java callers, and it does nothing
         * when the fragment is no longer attached to an activity.
         */
        @JvmStatic
        fun onBackButtonClick(fragment: ContainerFragment, view: View?) {
            fragment.activity?.onBackPressed()
        }
    }

    private var containerId: String = ""
    private lateinit var containerUrl: String
    /**
     * Guards onContainerHidden, which reloads the page only while this flag is true.
     */
    private var containerUrlChanged: Boolean = false
    private var showFab: Boolean = false
    private var showTopBar: Boolean = true

    fun onContainerHidden() {
        if (containerUrlChanged) {
            // Loading a blank page first clears the current document, so the next load starts
            // fresh even when containerUrl equals the page already shown; requireView throws if
            // the view has been destroyed.
            requireView().findViewById<WebView>(R.id.wv_container).loadUrl("about:blank")
            requireView().findViewById<WebView>(R.id.wv_container).loadUrl(containerUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty URL and id, no floating button and a visible top
        // bar, so the fragment still builds without a bundle.
        containerUrl = arguments?.getString(KEY_URL) ?: ""
        showFab = arguments?.getBoolean(KEY_SHOW_FAB, false) ?: false
        containerId = arguments?.getString(KEY_CONTAINER_ID) ?: ""
        showTopBar = arguments?.getBoolean(KEY_SHOW_TOP_BAR, true) ?: true

    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.wv_container).setBackgroundColor(Color.WHITE)

        requireView().findViewById<WebView>(R.id.wv_container).loadUrl(containerUrl)

        // Turns on JavaScript and DOM storage and lets media play without a tap, while blocking
        // script-opened windows, zoom and file-URL cross-access.
        requireView().findViewById<WebView>(R.id.wv_container).settings.apply {
            this.javaScriptEnabled = true
            this.setPluginState(WebSettings.PluginState.ON)
            this.mediaPlaybackRequiresUserGesture = false
            this.javaScriptCanOpenWindowsAutomatically = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an HTTPS page load some plain-HTTP content; it is set
                // only on Lollipop and later, where this setting exists.
                this.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            this.builtInZoomControls = false
            this.loadWithOverviewMode = true
            this.setRenderPriority(WebSettings.RenderPriority.HIGH)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the renderer is marked important and keeps that priority while
                // the view is hidden, because the second argument is false.
                requireView().findViewById<WebView>(R.id.wv_container)
                    .setRendererPriorityPolicy(
                        WebView.RENDERER_PRIORITY_IMPORTANT,
                        false
                    )
            }
            @Suppress("DEPRECATION")
            this.setUseWideViewPort(true)
            this.setSupportMultipleWindows(false)
            this.setSupportZoom(false)
            this.setDomStorageEnabled(true)
            this.setAllowFileAccess(true)
            this.setAllowFileAccessFromFileURLs(false)
            this.setAllowUniversalAccessFromFileURLs(false)
            @Suppress("DEPRECATION")
            this.setAppCacheEnabled(true)
            this.cacheMode = WebSettings.LOAD_DEFAULT
        }

        requireView().findViewById<WebView>(R.id.wv_container).isFocusable = true
        requireView().findViewById<WebView>(R.id.wv_container).isFocusableInTouchMode = true
        // Returning false below keeps every navigation inside this WebView instead of handing the
        // link to another app.
        requireView().findViewById<WebView>(R.id.wv_container).webViewClient =
            object : WebViewClient() {
                @SuppressLint("NewApi")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    return false
                }
            }

        // With showTopBar false the bar is GONE, so it takes no layout space, not merely hidden.
        if (showTopBar) requireView().findViewById<FrameLayout>(R.id.top_bar).visibility =
            View.VISIBLE
        else requireView().findViewById<FrameLayout>(R.id.top_bar).visibility =
            View.GONE

        // Routes through the static companion helper, so a tap acts like the system back key for
        // the host activity.
        requireView().findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            onBackButtonClick(this, it)
        }
    }
}
