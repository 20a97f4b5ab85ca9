/*
 * Carries one HTTP request's url, method, headers and optional OkHttp body, plus string keys named
 * after those fields and the Content-Type header.
 */
package gameplay.casinomobile.localcachingwebview.model

import okhttp3.RequestBody

data class CORSRequest(
    val url: String?,
    val requestMethod: String?,
    val headers: Map<String, String>,
    val requestBody: RequestBody?
) {
    companion object {
        const val URL = "url"
        const val METHOD = "method"
        const val HEADERS = "headers"
        const val BODY = "body"
        const val CONTENT_TYPE = "Content-Type"
    }
}
