package rootdetection

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.safetynet.SafetyNet
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.gson.GsonBuilder
import gameplay.casinomobile.pushlibrary.push.utils.deviceutils.DeviceUtil
import gameplay.casinomobile.w88rewards.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rootdetection.model.DeviceInfoRequest
import rootdetection.model.Payload
import rootdetection.model.RootCheckModule
import rootdetection.safetynet.SafetyNetResultListener
import rootdetection.sharedpref.RootCheckState
import rootdetection.utils.RootCheckUtils
import rootdetection.utils.DefaultTrustManager
import rootdetection.utils.DefaultHostnameVerifier
import java.io.IOException
import java.security.SecureRandom
import javax.net.ssl.SSLContext

/**
 * Checks the device (SafetyNet attestation, root, emulator), tells the user when a check fails,
 * and reports the device to the backend at domain when uploads are on.
 */
@SuppressLint("StaticFieldLeak")
object RootCheckLib {
    private const val TAG = "RootCheckLib"
    const val MODULE_ROOT = "root"
    const val MODULE_EMULATOR = "emulator"
    const val MODULE_SAFETYNET = "safetynet"

    lateinit var application: Application
    private lateinit var domain: String
    private lateinit var client: OkHttpClient

    fun init(application: Application, domain: String, upload: Boolean) {
        this.application = application
        this.domain = domain
        RootCheckState.isRootCheckUpload = upload
        val trustManager = DefaultTrustManager()
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), SecureRandom()) }
        client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(DefaultHostnameVerifier())
            .build()
    }

    /**
     * Attests the device, then runs the module checks on either outcome. Without Play services the
     * attestation fails at once.
     */
    fun checkRoot(activity: Activity, modules: List<RootCheckModule?>, callback: (() -> Unit)?) {
        val nonce = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val listener = SafetyNetResultListener(activity, modules.filterNotNull(), callback ?: {})
        val playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        if (playServices != ConnectionResult.SUCCESS) {
            listener.onFailure(ApiException(Status(playServices)))
            return
        }
        SafetyNet.getClient(activity)
            .attest(nonce, activity.getString(R.string.safetynet_api_key))
            .addOnSuccessListener(listener)
            .addOnFailureListener(listener)
    }

    /**
     * Runs each enabled module's check and stores the flags; the first failing module's message is
     * shown in the device language, else in English.
     */
    fun checkModules(jws: String?, activity: Activity, modules: List<RootCheckModule>, callback: () -> Unit) {
        val failed = modules.filter { it.enabled }.filter { module ->
            when (module.module) {
                MODULE_ROOT -> RootCheckUtils.isDeviceRooted(activity).also { RootCheckState.isRooted = it }
                MODULE_EMULATOR -> isEmulator().also { RootCheckState.isEmulator = it }
                MODULE_SAFETYNET -> jws != null && readPayload(jws).let { it.ctsProfileMatch != true || it.basicIntegrity != true }
                else -> false
            }
        }
        failed.firstOrNull()?.transModules?.let { messages ->
            (messages.firstOrNull { it.code == RootCheckUtils.getLocaleCountryCode() } ?: messages.firstOrNull { it.code == "en" })
                ?.let { message ->
                    activity.runOnUiThread {
                        MaterialDialog(activity).show {
                            message.title?.let { title(text = it) }
                            message(text = message.msg)
                            positiveButton(android.R.string.ok)
                        }
                    }
                }
        }
        callback()
    }

    private fun readPayload(jws: String): Payload = RootCheckUtils.parseJws(jws)?.payload?.let {
        Payload(it["error"] as String?, it["ctsProfileMatch"] as Boolean?, it["basicIntegrity"] as Boolean?)
    } ?: Payload(error = "unreadable attestation")

    private fun isEmulator() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")

    /**
     * Posts the attestation payload and the check results to domain + "deviceinfo", when uploads
     * are on.
     */
    fun reportDeviceInfo(context: Context, payload: JsonWebToken.Payload?, modules: List<RootCheckModule>) {
        if (!RootCheckState.isRootCheckUpload) return
        val request = DeviceInfoRequest(
            payload = payload,
            deviceToken = DeviceUtil.getDeviceToken(context),
            deviceID = DeviceUtil.getDeviceId(context),
            isEmulator = RootCheckState.isEmulator,
            isRooted = RootCheckState.isRooted
        )
        val body = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request)
            .toRequestBody("application/json".toMediaType())
        client.newCall(Request.Builder().url(domain.trimEnd('/') + "/deviceinfo").post(body).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d(TAG, "device info not sent: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
    }
}
