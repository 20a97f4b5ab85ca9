/*
 * Supplies the device's last known location to the web view under the name Location. On init it
 * asks the fused location provider once for the last location and keeps it as LocationData in
 * lastLocationData. Scripts can read that data as JSON through getCurrent(). They can also pass a
 * dotted callback path to getCurrent(callback), which evaluates a script calling that callback
 * with the location object or a waiting message. If a callback is registered before the location
 * arrives, the success listener delivers the location then. Both the field and the callback name
 * are shared between script calls and that asynchronous listener.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.location.Location
import android.os.Build
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.models.LocationData
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName

import org.json.JSONObject

import android.webkit.JavascriptInterface

class LocationModule: WebviewInterfaceModule() {
    companion object {
        val TAG = "LocationModule"

        @JvmStatic
        fun sendLocationPending(module: LocationModule) = module.wvModule.callEvaluateJS(
            "${module.callbackExpression(module.callbackMethodName)}('error - wait for location')"
        )

        @JvmStatic
        fun sendLocation(module: LocationModule) {
            // The location JSON is passed to the callback unquoted
            "${module.callbackExpression(module.callbackMethodName)}(${Hephaestus.gson.toJson(module.lastLocationData, LocationData::class.java)})"
                .run {
                    Log.d(TAG, "script: $this")
                    module.wvModule.callEvaluateJS(this)
                }
        }
    }

    /**
     * Set only by the success listener in init; reading it earlier throws, hence the isInitialized
     * checks.
     */
    lateinit var lastLocationData: LocationData

    /*
        Uses the location's recorded time as the timestamp
     */
    private fun getLocationData(location: Location)
        = LocationData(
            location.latitude,
            location.longitude,
            location.altitude,
            location.accuracy,
            location.bearing,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.bearingAccuracyDegrees else 0F,
            location.isFromMockProvider,
            location.provider,
            location.speed,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.speedAccuracyMetersPerSecond else 0F,
            location.time,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.verticalAccuracyMeters else 0F
        )

    /**
     * Set by getCurrent(callback); the init listener checks it so that it pushes a location only
     * to a script that has asked for one.
     */
    lateinit var callbackMethodName: String

    /**
     * For example, "geo.onUpdate" becomes window["geo"]["onUpdate"], with each segment quoted as a
     * JSON string.
     */
    private fun callbackExpression(name: String): String =
        "window" + name.split('.').joinToString("") { "[${JSONObject.quote(it)}]" }

    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    private var application: Application? = null

    override fun init(activity: Activity) {
        super.init(activity)
        this.activity = activity
        // Only one last-location lookup is made per init and no updates are requested, so the data
        // stays at that single reading.
        fusedLocationProvider = FusedLocationProviderClient(activity)
        fusedLocationProvider.lastLocation.addOnSuccessListener { location: Location? ->
            location ?: return@addOnSuccessListener
            lastLocationData = getLocationData(location)
            if (this::callbackMethodName.isInitialized) {
                // The JSON is passed unquoted, as an object, as getCurrent(callback) passes it.
                sendLocation(this)
            }
        }
    }

    /**
     * Only stores the application; no location lookup happens on this path.
     */
    override fun init(application: Application) {
        this.application = application
    }

    override fun getJavascriptInterface(): Pair<Any, String> {
        return object {
            @JavascriptInterface
            fun getCurrent() : String? {
                // Returns null instead of throwing when no location has been received yet.
                if (!this@LocationModule::lastLocationData.isInitialized) {
                    return null
                }
                return Hephaestus.gson.toJson(lastLocationData, LocationData::class.java)
            }

            @JavascriptInterface
            fun getCurrent(@ParamName("callback") callback: String) : String? {
                this@LocationModule.callbackMethodName = callback
                if (!this@LocationModule::lastLocationData.isInitialized) {
                    // JavascriptInterface methods run off the UI thread, so the script call is
                    // posted to it.
                    activity.runOnUiThread { sendLocationPending(this@LocationModule) }
                    return null
                }

                activity.runOnUiThread { sendLocation(this@LocationModule) }

                // The same JSON is also returned directly, so a caller can use the return value as
                // well as the callback.
                return Hephaestus.gson.toJson(lastLocationData, LocationData::class.java)
            }

        } to "Location"
    }

    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) {

    }
}
