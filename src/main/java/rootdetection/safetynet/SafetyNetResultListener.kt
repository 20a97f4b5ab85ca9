/*
 * Receives the outcome of a SafetyNet attestation. On either outcome it runs the root check
 * modules with the activity and callback, then reports device info through the application
 * context. A failure passes null for both the result and the payload.
 */
package rootdetection.safetynet

import android.app.Activity
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import rootdetection.RootCheckLib
import rootdetection.model.RootCheckModule
import rootdetection.utils.RootCheckUtils

class SafetyNetResultListener(
    val activity: Activity,
    val rootCheckModules: List<RootCheckModule>,
    val callback: () -> Unit
) : OnSuccessListener<SafetyNetApi.AttestationResponse>, OnFailureListener {
    override fun onFailure(exception: Exception) {
        RootCheckLib.checkModules(null, activity, rootCheckModules, callback)
        val context = RootCheckLib.application.applicationContext
        RootCheckLib.reportDeviceInfo(context, null, rootCheckModules)
    }

    override fun onSuccess(result: SafetyNetApi.AttestationResponse) {
        RootCheckLib.checkModules(result.jwsResult ?: "", activity, rootCheckModules, callback)
        val context = RootCheckLib.application.applicationContext
        val jwsResult: String = result.jwsResult ?: ""
        val jws = RootCheckUtils.parseJws(jwsResult)
        // parseJws returns null when parsing fails, and a null payload is reported in that case.
        RootCheckLib.reportDeviceInfo(context, jws?.payload, rootCheckModules)
    }
}
