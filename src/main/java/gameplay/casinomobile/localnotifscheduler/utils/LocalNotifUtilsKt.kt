package gameplay.casinomobile.localnotifscheduler.utils

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

fun getUnsafeOkHttpClient(): OkHttpClient.Builder {
    try {
        // Use the platform's default trust store so server certificates are validated
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagers, SecureRandom())

        val sslSocketFactory = sslContext.getSocketFactory()
        val builder = OkHttpClient.Builder()
        // OkHttp needs the X509TrustManager alongside the socket factory; the first one from the
        // default factory is used.
        builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
        return builder
    } catch (e: Exception) {
        throw RuntimeException(e)
    }
}
