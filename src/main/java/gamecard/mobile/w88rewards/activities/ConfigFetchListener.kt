/*
 * Runs the app's start-up once the remote-config fetch has finished: it passes the fetched
 * manifest string to Hephaestus.fetchManifest in JSON_THEN_FIREBASE mode, and the callback then
 * sets the modules up on the MainActivity it was given. In that callback the web-view module is
 * attached to the activity's fragment manager and container, the splash is shown or hidden, and a
 * schedule is created. Storage permissions are requested last, and that result decides whether the
 * update check and push listening start or the activity closes. It shares pendingUrl,
 * pushModuleInterface and remoteConfig with MainActivity.
 */
package gamecard.mobile.w88rewards.activities

import android.Manifest
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.extension.send
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.tasks.OnSuccessListener

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ConfigMode
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView
import gameplay.casinomobile.w88rewards.R

import java.util.Locale

import calvinix.SplashHideTask

class ConfigFetchListener(private val activity: MainActivity) : OnSuccessListener<Any>, OnCompleteListener<Boolean> {

    override fun onSuccess(result: Any?) {
    }

    /**
     * Runs whether the fetch succeeded or failed, because the task's result is never read.
     */
    override fun onComplete(task: Task<Boolean>) {
        // This is read after fetchAndActivate has finished, so a value fetched successfully is
        // already active.
        val firebaseManifest = activity.remoteConfig.getString("manifestConfig")
        try {
            Hephaestus.fetchManifest({
                Hephaestus.getRootDetectionModule(activity)?.callSafetyNet()
                Hephaestus.getTeddyModule(activity)

                val wvModule = Hephaestus.getWVModule(activity)
                wvModule.fragmentManagerInstance = activity.supportFragmentManager
                wvModule.containerResourceId = R.id.container
                // The callback reads activity.pendingUrl when the dashboard finishes loading, not
                // when the callback is registered, so a deep link stored by handleIntentData
                // before then is still used.
                wvModule.dashboardLoaded {
                    wvModule.pushForward(activity.pendingUrl)
                }
                val uiView = activity.findViewById<LocalCachingWebView>(R.id.lcwv)
                wvModule.getWidget(uiView, true)

                // With no splash module the splash frame is hidden at once; otherwise the module
                // shows it and SplashHideTask is posted for 2500 ms later.
                if (Hephaestus.getWebviewSplashModule(activity) == null) {
                    activity.findViewById<FrameLayout>(R.id.splashView).visibility = View.GONE
                } else {
                    Hephaestus.getWebviewSplashModule(activity)?.run {
                        setSplashView(activity.findViewById<FrameLayout>(R.id.splashView), activity.findViewById<AppCompatImageView>(R.id.ivSplash))
                        show()
                    }
                    Handler().postDelayed(SplashHideTask(activity), 2500)
                }

                if ("".isNotEmpty()) {
                    Hephaestus.getSchedulerModule(activity)?.getSchedulerInstance()?.apply {
                        val langCode =
                            Locale.getDefault().language.toLowerCase().substring(0, 2)
                        if (langCode == "zh") {
                            createSchedule(activity, "")
                        } else {
                            createSchedule(activity, "")
                        }
                    }
                } else {
                    Hephaestus.getSchedulerModule(activity)?.getSchedulerInstance()?.apply {
                        createSchedule(activity)
                    }
                }

                // This is stored before the permission request, so the grant callback below and
                // the activity can reach it; it stays null if there is no push module.
                activity.pushModuleInterface = Hephaestus.getPushModule(activity)?.getPushModuleInterface()
                val request = activity.permissionsBuilder(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).build()
                request.send { result ->
                    if (result.allGranted()) {
                        Hephaestus.getUpdateModuleActivity(activity).attemptUpdate()
                        activity.pushModuleInterface?.let {
                            it.startListening(activity)
                            it.subscribeNoLogin(activity)
                        }
                        // Registering the web view for a context menu lets
                        // MainActivity.onCreateContextMenu offer the image download on a long
                        // press.
                        activity.registerForContextMenu(activity.findViewById<LocalCachingWebView>(R.id.lcwv))
                    } else {
                        activity.finish()
                    }
                }

            }, firebaseManifest, activity.remoteConfig, ConfigMode.JSON_THEN_FIREBASE)
        } catch (ex: Exception) {
            // the start stops here; the log tells why
            Log.e("ConfigFetchListener", "manifest fetch failed", ex)
        }
    }

}
