/*
 * Wraps a root-check library as a module that is configured from JSON and run on demand. The host
 * must call init with the application before loadConfig, because loadConfig passes that
 * application to the library. It must also call init with an activity before callSafetyNet, which
 * hands that activity and the collected check modules to the library. Nothing runs unless the
 * parsed config turns root checking on.
 */
package gameplay.casinomobile.hephaestuslib.modules

import android.app.Activity
import android.app.Application
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import org.json.JSONObject
import rootdetection.RootCheckLib
import rootdetection.model.RootCheckConfig
import rootdetection.model.RootCheckModule

class RootDetectionModule : Module {
    private lateinit var activity: Activity
    private lateinit var application: Application
    private lateinit var rootCheckLib: RootCheckLib
    /**
     * Only loadConfig sets this; while it is false, callSafetyNet does nothing.
     */
    private var useRootCheck = false
    /**
     * Each loadConfig call appends to this list, so two loads keep the entries of both.
     */
    private val modules = mutableListOf<RootCheckModule?>()

    companion object {
        val TAG = RootDetectionModule::class.java.simpleName
    }

    fun callSafetyNet() {
        if (useRootCheck) rootCheckLib.checkRoot(activity, modules, null)
    }

    override fun init(application: Application) {
        this.application = application
        if (!::rootCheckLib.isInitialized) {
            rootCheckLib = RootCheckLib
        }
    }

    override fun init(activity: Activity) {
        this.activity = activity
    }

    override fun loadConfig(config: JSONObject) {
        try {
            val gson = Hephaestus.gson
            val rootCheckConfig = gson.fromJson(config.toString(), RootCheckConfig::class.java)
            rootCheckConfig?.let {
                // Parse errors are swallowed silently, as is the error when init(application) has
                // not run yet.
                if (it.useRootCheck) rootCheckLib.init(application, rootCheckConfig.domain, rootCheckConfig.upload)
                useRootCheck = rootCheckConfig.useRootCheck
                rootCheckConfig.rootCheckModules?.toMutableList()?.let { modules -> this.modules.addAll(modules) }
            }
        } catch (_: Exception) {
        }
    }

    override fun getJavascriptInterface(): Pair<Any, String>? = null

    /**
     * Pairs this module with the name RootCheckConfig.
     */
    override fun getConfig(): Pair<Module, String> = this to "RootCheckConfig"
}
