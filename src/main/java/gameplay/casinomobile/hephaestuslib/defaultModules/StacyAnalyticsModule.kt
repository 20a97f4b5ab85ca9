/*
 * Builds a Stacy scheduler from the URL and package name given at construction and hands it to the
 * host through getSchedulerInstance. init(application) must run first, because localNotifScheduler
 * is lateinit and reading it earlier throws UninitializedPropertyAccessException. It has no
 * JavaScript bridge and ignores configuration.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.SchedulerModule
import gameplay.casinomobile.localnotifscheduler.SchedulerInterface
import gameplay.casinomobile.localnotifscheduler.Stacy

import org.json.JSONObject

class StacyAnalyticsModule(val fromUrl:String, val fromPackageName:String):SchedulerModule{
    private var application: Application? = null
    private var activity:Activity? = null
    private lateinit var localNotifScheduler: Stacy

    override fun getSchedulerInstance(): SchedulerInterface? = localNotifScheduler
    override fun getJavascriptInterface(): Pair<Any, String>? = null

    override fun init(application: Application) {
        this.application = application
        // The builder gets fromUrl and fromPackageName before build(); calling this init again
        // replaces the scheduler.
        localNotifScheduler = Stacy.Builder(application).apply { withUrl(fromUrl); withPackageName(fromPackageName) }.build()

    }

    /**
     * The activity is only stored here.
     */
    override fun init(activity: Activity) {
        this.activity = activity
    }

    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) {

    }
}
