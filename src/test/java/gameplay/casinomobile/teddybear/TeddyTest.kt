/*
 * Robolectric tests for `TeddyModule` against a local support server. `setUp` installs a fresh
 * module pointed at that server and resets `TeddyStatus.appsReported`, which gates the one-time
 * installed-apps report. Each report is an /upload followed by an entry request that references
 * the uploaded file's id. The login test redirects `Hephaestus.utilService` to another local
 * server for the IP lookup, and `@After` restores the service captured at construction.
 */
package gameplay.casinomobile.teddybear

import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.call
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.data.remote.UtilService
import gameplay.casinomobile.hephaestuslib.defaultModules.TeddyModule
import gameplay.casinomobile.teddybear.data.local.TeddyStatus
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TeddyTest {
    /**
     * A dispatcher rather than a queue answers any number of requests. /upload gets the file
     * metadata, and every other path gets an empty 200.
     */
    private val support = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/upload") MockResponse().setBody(uploaded) else MockResponse()
        }
        start()
    }
    /**
     * `id` 9 here is what the entry after an upload must carry as `fileData.id`.
     */
    private val uploaded get() = """{"id": 9, "name": "apps.json", "hash": "h", "ext": ".json", "mime": "application/json", "size": "1",
        "url": "/uploads/apps.json", "provider": "local", "created_at": "c", "updated_at": "u"}"""
    private lateinit var module: TeddyModule
    /**
     * This is captured before any test replaces it, so `restoreTheIpLookup` can put the original
     * back.
     */
    private val utilService = Hephaestus.utilService

    @After
    fun restoreTheIpLookup() {
        Hephaestus.utilService = utilService
    }

    @Before
    fun setUp() {
        // Resetting the flag lets the start report the apps again. Removing earlier `TeddyModule`
        // instances leaves only this one, pointed at `support`.
        TeddyStatus.appsReported = false
        Hephaestus.modules.removeAll { it is TeddyModule }
        // "secret" is sent as "Bearer secret" on uploads, and "Livechats" appears in the upload
        // form.
        module = TeddyModule(support.url("/").toString(), "Livechats", "0.0.22", "secret", "apps")
        Hephaestus.addModule(module)
    }

    /** The next request to the support backend; callbacks on the main thread run meanwhile. */
    private fun next(): RecordedRequest {
        var request: RecordedRequest? = null
        // Polling in 10 ms slices inside `waitFor` lets main-thread callbacks run between polls.
        // If `waitFor` times out, `request!!` throws.
        AppHost.waitFor { support.takeRequest(10, TimeUnit.MILLISECONDS)?.also { request = it } != null }
        return request!!
    }

    /** The IP lookup's fixed address, answered by the given server on this machine. */
    private fun ipLookupOn(server: MockWebServer) {
        // The interceptor rewrites every request URL to the given server's root, so the lookup's
        // fixed address is answered locally whatever path it uses.
        Hephaestus.utilService = Retrofit.Builder().baseUrl(server.url("/"))
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().url(server.url("/")).build())
            }.build())
            .build().create(UtilService::class.java)
    }

    @Test
    fun installedAppsAreReportedOncePerInstall() {
        // the start gives Teddy its activity
        val activity = AppHost.startMain().get()
        val upload = next()
        assertEquals("/upload", upload.path)
        assertEquals("Bearer secret", upload.getHeader("Authorization"))
        val form = upload.body.readUtf8()
        assertTrue(form.contains("Livechats"))
        assertTrue(form.contains("filename=\"apps.json\""))
        assertTrue(form.contains(activity.packageName))
        // The second request is the entry, which carries the id 9 from the upload answer.
        val entry = JSONObject(next().body.readUtf8())
        assertEquals("apps", entry.getString("upType"))
        assertEquals(9, entry.getJSONObject("fileData").getInt("id"))
        assertTrue(AppHost.waitFor { TeddyStatus.appsReported })

        // Asking for the module with the activity again sends nothing, because `appsReported` is
        // already true. The 500 ms wait returning null proves it.
        Hephaestus.getTeddyModule(activity)
        assertNull(support.takeRequest(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun pageLoginSendsTheUserWithTheLookedUpIp_orAnEmptyOneWhenTheLookupFails() {
        // Setting this flag keeps an apps report out of the request stream, so the /upload that
        // follows `teddyLogin` precedes its login entry.
        TeddyStatus.appsReported = true
        val ip = AppHost.server()
        ipLookupOn(ip)
        ip.enqueue(MockResponse().setBody("203.0.113.7"))
        val page = module.getJavascriptInterface().first
        val user = """{"CurrencyCode": "THB", "RiskId": "vip", "ProductToken": "pt", "MemberId": 42}"""
        // Here the language comes first and the user JSON second, the reverse of `pushLogin`.
        call(page, "teddyLogin", "th", user)
        assertEquals("/upload", next().path)
        val login = JSONObject(next().body.readUtf8())
        assertEquals("login", login.getString("upType"))
        // `memberId` is a number here, not a string as in the push login. `RiskId` is sent as
        // `rGroup`.
        assertEquals(42, login.getLong("memberId"))
        assertEquals("THB", login.getString("currency"))
        assertEquals("vip", login.getString("rGroup"))
        assertEquals("203.0.113.7", login.getString("ip"))

        // A 503 from the lookup still lets the login go out, with `ip` set to "".
        ip.enqueue(MockResponse().setResponseCode(503))
        call(page, "teddyLogin", "th", user)
        // This discards the upload that precedes the login entry.
        next()
        assertEquals("", JSONObject(next().body.readUtf8()).getString("ip"))
    }
}
