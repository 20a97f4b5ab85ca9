package gameplay.casinomobile.teddybear

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.provider.Settings
import android.util.Log
import com.google.gson.GsonBuilder
import gameplay.casinomobile.pushlibrary.push.utils.deviceutils.DeviceUtil
import gameplay.casinomobile.teddybear.data.local.TeddyStatus
import gameplay.casinomobile.teddybear.data.models.PbuploadEntry
import gameplay.casinomobile.teddybear.data.models.TeddyModule
import gameplay.casinomobile.teddybear.data.models.UploadResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The device's Android id, "" when it has none.
 */
fun getDeviceID(): String =
    Settings.Secure.getString(Teddy.application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Reports to the support backend: each report is a file uploaded into the app's folder
 * (POST domain + "upload"), then an entry pointing at it (POST domain + "pbuploads").
 */
@SuppressLint("StaticFieldLeak")
object Teddy {
    private const val TAG = "Teddy"
    const val MODULE_APPS = "apps"

    lateinit var application: Application
    private lateinit var domain: String
    private lateinit var path: String
    private lateinit var buildVersion: String
    private lateinit var token: String
    private val client = OkHttpClient()
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /** Builds an entry with the last login's fields; null until a login. */
    private var login: ((String, UploadResponse) -> PbuploadEntry)? = null

    fun init(application: Application, domain: String, path: String, buildVersion: String, token: String) {
        this.application = application
        this.domain = domain.trimEnd('/') + "/"
        this.path = path
        this.buildVersion = buildVersion
        this.token = token
    }

    /**
     * Keeps the login for later reports and reports it, with the device's details as its file.
     */
    fun userLoggedIn(lang: String, productToken: String, ip: String, currency: String, localId: String,
                     memberId: Long, rGroup: String) {
        val entry = { upType: String, file: UploadResponse ->
            PbuploadEntry(localId = localId, lang = lang, productToken = productToken, currency = currency, ip = ip,
                upType = upType, fileData = file, memberId = memberId, rGroup = rGroup, buildVersion = buildVersion,
                etc = PbuploadEntry.Etc(localDateCreated = now()))
        }
        login = entry
        report("login", gson.toJson(DeviceUtil.getDeviceInfo(application)), entry) {}
    }

    /**
     * Runs the reports the modules name; the "apps" report is sent once per install.
     */
    fun start(modules: List<TeddyModule>, activity: Activity) {
        modules.filter { it.name == MODULE_APPS && !(it.once && TeddyStatus.appsReported) && !(it.requiresLogin && login == null) }
            .forEach { _ ->
                report(MODULE_APPS, gson.toJson(DeviceUtil.getInstalledApps(activity)), login ?: { upType, file ->
                    PbuploadEntry(localId = null, upType = upType, fileData = file, buildVersion = buildVersion,
                        etc = PbuploadEntry.Etc(localDateCreated = now()))
                }) { TeddyStatus.appsReported = true }
            }
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())

    private fun report(upType: String, content: String, entry: (String, UploadResponse) -> PbuploadEntry,
                       onReported: () -> Unit) {
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("path", path)
            .addFormDataPart("files", "$upType.json", content.toRequestBody("application/json".toMediaType()))
            .build()
        post("upload", upload) { answer ->
            val file = gson.fromJson(answer, UploadResponse::class.java) ?: return@post
            post("pbuploads", gson.toJson(entry(upType, file)).toRequestBody("application/json".toMediaType())) { onReported() }
        }
    }

    private fun post(endpoint: String, body: RequestBody, onSuccess: (String) -> Unit) {
        client.newCall(Request.Builder().url(domain + endpoint).header("Authorization", "Bearer $token").post(body).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d(TAG, "$endpoint failed: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use { if (it.isSuccessful) onSuccess(it.body?.string() ?: "") else Log.d(TAG, "$endpoint: ${it.code}") }
                }
            })
    }
}
