/*
 * Runs a local HTTPS mock server that answers the Pushy SDK, records every request, and points the
 * SDK at itself. start installs the dispatcher before the server binds, so every request is logged
 * into bodies. A failing server answers /devices/subscribe with 500, and every other path with a
 * success JSON holding a token and auth. Tests then poll subscribed until a subscribe request
 * naming all the wanted topics has arrived.
 */
package gamecard.mobile.w88rewards

import android.content.Context
import me.pushy.sdk.Pushy
import me.pushy.sdk.model.PushyDeviceCredentials
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.net.InetAddress
import javax.net.ssl.HttpsURLConnection
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for Pushy's API on this machine over HTTPS (Pushy's enterprise endpoint setting), trusted as the device would trust its server: registration and
 * channel changes succeed (or, failing, subscriptions fail), and the requests are kept.
 */
class PushyServer private constructor(val server: MockWebServer) {
    /**
     * Holds (path, body) pairs in arrival order, failed subscribes included. It is a copy-on-write
     * list because the dispatcher appends on the server's thread while the test thread reads.
     */
    val bodies = CopyOnWriteArrayList<Pair<String, String>>()

    /**
     * Each topic must appear wrapped in quotes in the raw body, so "vip" does not match a body
     * that holds only "vip2". An empty topic list matches any subscribe request.
     */
    fun subscribed(topics: List<String>, timeoutSeconds: Long = 10): Boolean = AppHost.waitFor(timeoutSeconds) {
        bodies.any { (path, body) -> path == "/devices/subscribe" && topics.all { body.contains("\"$it\"") } }
    }

    companion object {
        fun start(context: Context, failing: Boolean = false): PushyServer {
            val server = MockWebServer()
            val pushy = PushyServer(server)
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    pushy.bodies.add(request.path!! to request.body.readUtf8())
                    if (failing && request.path == "/devices/subscribe") return MockResponse().setResponseCode(500).setBody("{\"error\":\"unavailable\"}")
                    return MockResponse().setBody("{\"success\":true,\"token\":\"device-token\",\"auth\":\"device-auth\"}")
                }
            }
            val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            // Port 0 lets the system pick a free port. Binding to localhost matches the
            // certificate's subject alternative name.
            server.start(InetAddress.getByName("localhost"), 0)
            // This must follow start, because server.port is only known once the server is bound.
            Pushy.setEnterpriseConfig("https://localhost:${server.port}", "localhost", context)
            // Replaces the JVM-wide default factory, so every later HttpsURLConnection trusts this
            // self-signed certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
            // These credentials equal the token and auth the dispatcher returns, so the SDK sees
            // the device as already registered.
            Pushy.setDeviceCredentials(PushyDeviceCredentials("device-token", "device-auth"), context)
            return pushy
        }
    }
}
