package rootdetection.utils

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class DefaultTrustManager : X509TrustManager {
    /**
     * Built once, on first use. A null KeyStore makes the factory use the system default trust
     * store.
     */
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // first() throws if the factory offers no X509TrustManager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkServerTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        // An untrusted chain throws CertificateException, as the default manager does.
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate?> {
        return arrayOf<X509Certificate?>(*defaultTrustManager.acceptedIssuers)
    }
}
