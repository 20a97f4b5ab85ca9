/*
 * Proxies HTTP requests described in JSON through OkHttp and can deliver results to a page script.
 * handleCORSRequest parses the JSON into a CORSRequest, and executeRequest sends it
 * asynchronously. Both report through the same callback, which takes the request id, a status code
 * and the body text, with -1 for any local error. returnCORSProxyResponse passes a result to the
 * page's window.corsProxyResponse function.
 */
package gameplay.casinomobile.localcachingwebview

import android.webkit.WebView
import gameplay.casinomobile.localcachingwebview.model.CORSRequest
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

private const val TAG = "CORSRequestUtils"

/**
 * A fresh client is built for each request. The callback runs on an OkHttp worker thread, not the
 * UI thread. The url and requestMethod must be non-null, or this throws before anything is sent.
 */
fun CORSRequest.executeRequest(
    requestId: String,
    onResponse: (String, Int?, String?) -> Unit
) {
    val client = OkHttpClient.Builder()
        .build()
    val okRequest = Request.Builder()
        .url(url!!)
        .method(requestMethod!!, if (requestMethod !in listOf("GET", "HEAD"))
               requestBody
           else null
        )
        .apply {
            this@executeRequest.headers.forEach { (fieldName, fieldValue) ->
                addHeader(fieldName, fieldValue)
            }
        }
        .build()
    client.newCall(okRequest).enqueue(object : Callback {
        // Transport failures such as timeouts report status -1 with the exception type and
        // message.
        override fun onFailure(call: okhttp3.Call, e: IOException) {
            onResponse(requestId, -1, "type: ${e::class.java.simpleName} message: ${e.message}")
        }

        // Non-2xx responses report their real code and body exactly as successes do.
        override fun onResponse(call: okhttp3.Call, response: Response) {
            if (response.isSuccessful) {
                onResponse(requestId, response.code, response.body?.string())
            } else onResponse(requestId, response.code, response.body?.string())
        }
    })
}

/**
 * A null details string returns without calling onResponse. A missing url, method, headers or body
 * key throws JSONException, which is reported as status -1.
 */
fun handleCORSRequest(requestId: String, details: String?,  onResponse: (String, Int?, String?) -> Unit) {
    details?.run {
        try {
            JSONObject(details).let {
                val url = it.getString("url")
                val requestMethod = it.getString("method")
                val headers = it.getJSONObject("headers")
                val headersMap = hashMapOf<String, String>()
                var contentType: String? = null
                headers.keys().forEach { fieldName ->
                    val fieldValue = headers.getString(fieldName)
                    headersMap[fieldName] = fieldValue
                    // Only the exact key Content-Type sets the media type; for example, a
                    // lower-case content-type header leaves the body without one.
                    if (fieldName == "Content-Type") contentType = headers.getString(fieldName)
                }
                val requestBody = it.getString("body").toRequestBody(contentType?.let { cT ->
                    cT.toMediaTypeOrNull()
                })
                CORSRequest(
                    url = url,
                    requestMethod = requestMethod,
                    headers = headersMap,
                    requestBody = requestBody

                ).executeRequest(
                    requestId,
                    onResponse
                )
            }
        } catch (e: Exception) {
            onResponse(requestId, -1, "type: ${e::class.java.simpleName} message: ${e.message}")
        }
    }
}

fun returnCORSProxyResponse(webView: WebView?, requestId: String, httpStatusCode: Int, httpBody: String?, shouldEncodeUrl: Boolean = false) {
    // Runs on the WebView's thread through post; a null webView skips delivery entirely.
    webView?.post {
        val encodedHtmlBody = when {
            shouldEncodeUrl -> URLEncoder.encode(httpBody, "UTF-8")
            else -> httpBody

        }
        // Quoting turns each value into an escaped JavaScript string literal, so quotes or
        // newlines in the body cannot break the script. For example, id a1, status 200 and body ok
        // give window.corsProxyResponse("a1", 200, "ok").
        val quotedRequestId = JSONObject.quote(requestId)
        val quotedHtmlBody = JSONObject.quote(encodedHtmlBody.toString())
        val script = "window.corsProxyResponse($quotedRequestId, $httpStatusCode, $quotedHtmlBody)"
        webView.runJavascriptCompat(script)
    }
}
