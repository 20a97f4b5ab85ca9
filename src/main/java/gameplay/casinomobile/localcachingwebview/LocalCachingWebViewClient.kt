/*
 * Passes WebView navigation events to lambdas the caller supplies, and can serve requests from a
 * local cache. Page start and finish forward the URL. Network, HTTP and SSL errors reach
 * onErrorReceived as a URL, a kind label and a description. Link loads go to handleNonHttpSchemes,
 * and its Boolean decides whether WebView loads the link itself. With cachingEnabled set,
 * shouldInterceptRequest tries createLocalResource first and otherwise falls back to the network.
 */
package gameplay.casinomobile.localcachingwebview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class LocalCachingWebViewClient(val onPostPageFinished: (url: String) -> Unit = {},
                                val onOpenSkypeInPlaystore: () -> Unit = {},
                                val onLaunchSkype: () -> Unit = {},
                                val onNonHttpLinkHandled: (url: String) -> Unit = {},
                                val onPostPageStarted: (url: String) -> Unit = {},
                                val cachingEnabled: Boolean = false,
                                val onErrorReceived: (url: String, error: String, description: String) -> Unit,
                                val isPlayStoreApp: Boolean = false)
    : WebViewClient() {


    companion object {
        val TAG = LocalCachingWebViewClient::class.java.simpleName
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        url?.let { onPostPageFinished(it) }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        url?.let { onPostPageStarted(it) }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Fires for every failed resource on the page, not only the main frame, because
        // request.isForMainFrame is not checked.
        request?.apply { onErrorReceived(url.toString(), "received error", error?.description.toString()) }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // The description is the status code and reason, for example "404 Not Found". A null
        // response gives "null null".
        request?.apply { onErrorReceived(url.toString(), "http error", "${errorResponse?.statusCode} ${errorResponse?.reasonPhrase}") }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The URL and primaryError are read from the SslError itself, not from the view.
        error?.apply { onErrorReceived(url, "ssl error", "primary error code: $primaryError") }
        // Never continue past certificate errors
        handler?.cancel()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        if (cachingEnabled){
            var resourceResponse: WebResourceResponse? = null
            // createLocalResource is only tried on Lollipop and above. Older versions always fall
            // back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resourceResponse = createLocalResource(view, request, null)
            }

            // A null local result means a cache miss. The superclass then returns null, so WebView
            // loads the resource from the network.
            return resourceResponse ?: super.shouldInterceptRequest(view, request)
        } else {
            return null
        }

    }

    // Returning true stops WebView's own load. Newer platform versions call this request-based
    // overload, and older ones call the String overload below.
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        return view.context.handleNonHttpSchemes(
                request?.url.toString(),
                onOpenSkypeInPlaystore,
                onLaunchSkype,
                onNonHttpLinkHandled)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return view.context.handleNonHttpSchemes(
                url,
                onOpenSkypeInPlaystore,
                onLaunchSkype,
                onNonHttpLinkHandled)
    }
}
