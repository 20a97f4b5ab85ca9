package rootdetection.utils

import android.annotation.SuppressLint
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class DefaultHostnameVerifier : HostnameVerifier {

    @SuppressLint("BadHostnameVerifier")
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // Hands the check to the platform default verifier, so hostname matching is the same as
        // plain HttpsURLConnection.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
