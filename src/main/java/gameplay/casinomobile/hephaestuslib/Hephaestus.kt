/*
 * Holds one process-wide registry of feature modules, along with the JavaScript interfaces and
 * config entries they expose, a shared Gson and a Retrofit service built once. init must run
 * first, because addModule hands the stored Application to each new module. addModule then records
 * the module, runs its setup and, for an analytics module, takes its event tracker. Lookups search
 * the registry by type in insertion order, so the first registered instance of a type wins.
 * Getters built on firstOrNull return null when no module of that type exists, while those built
 * on getModuleByType throw.
 */
package gameplay.casinomobile.hephaestuslib

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import gameplay.casinomobile.events.EventTrackerInterface
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ConfigMode
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ManifestModule
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.WebViewModule
import gameplay.casinomobile.hephaestuslib.data.remote.UtilService
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultLCWebViewModule
import gameplay.casinomobile.hephaestuslib.defaultModules.FFCameraModule
import gameplay.casinomobile.hephaestuslib.defaultModules.FacebookModule
import gameplay.casinomobile.hephaestuslib.defaultModules.GoogleLoginModule
import gameplay.casinomobile.hephaestuslib.defaultModules.LocationModule
import gameplay.casinomobile.hephaestuslib.defaultModules.PlayGamesModule
import gameplay.casinomobile.hephaestuslib.defaultModules.TeddyModule
import gameplay.casinomobile.hephaestuslib.defaultModules.UpdateModule
import gameplay.casinomobile.hephaestuslib.defaultModules.WebviewSplashModule
import gameplay.casinomobile.hephaestuslib.modules.AnalyticsModule
import gameplay.casinomobile.hephaestuslib.modules.MessagingModule
import gameplay.casinomobile.hephaestuslib.modules.RootDetectionModule
import gameplay.casinomobile.hephaestuslib.modules.SchedulerModule
import gameplay.casinomobile.hephaestuslib.modules.WidgetModule

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@SuppressLint("StaticFieldLeak")
object Hephaestus {

    /**
     * Set only when an AnalyticsModule is added; check isEventTrackerInitialized before reading
     * it, because an unset lateinit throws.
     */
    internal lateinit var eventTracker: EventTrackerInterface
    /**
     * Set by the first init call; later calls keep this Application.
     */
    private lateinit var appInstance: Application
    internal lateinit var utilService: UtilService

    /**
     * Registration order matters, because every lookup takes the first match of a type.
     */
    val modules: ArrayList<Module> = ArrayList()

    /**
     * Only fields marked with Expose are serialized or read, and output is indented; the same
     * instance backs the Retrofit converter in init.
     */
    val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .excludeFieldsWithoutExposeAnnotation()
        .create()

    fun fetchManifest(
        onSuccess: () -> Unit,
        defaults: String? = null,
        config: FirebaseRemoteConfig? = null,
        configMode: ConfigMode = ConfigMode.JSON_THEN_FIREBASE
    ) {
        // Does nothing, and never calls onSuccess, when no ManifestModule is registered.
        modules
            .filterIsInstance<ManifestModule>()
            .firstOrNull()
            ?.fetch(onSuccess, defaults, config, configMode)
    }

    fun getAnalyticsModule(activity: Activity? = null): AnalyticsModule? {
        val analyticsModule = modules
            .filterIsInstance<AnalyticsModule>()
            .firstOrNull()

        // init(activity) runs only when both the module and an Activity are present, so calling
        // with no argument just looks the module up.
        if (analyticsModule != null && activity != null) {
            analyticsModule.init(activity)
        }
        return analyticsModule
    }

    fun getPushModule(activity: Activity? = null): MessagingModule? {
        val pushModule = modules
            .filterIsInstance<MessagingModule>()
            .firstOrNull()

        if (pushModule != null && activity != null)
            pushModule.init(activity)

        return pushModule
    }

    fun getRootDetectionModule(activity: Activity? = null): RootDetectionModule? {
        val rootDetectionModule = modules
            .filterIsInstance<RootDetectionModule>()
            .firstOrNull()

        if (rootDetectionModule != null && activity != null)
            rootDetectionModule.init(activity)

        return rootDetectionModule
    }

    val javascriptInterfaces: MutableList<Pair<Any, String>> = mutableListOf()
    val configList: MutableList<Pair<Module, String>> = mutableListOf()

    fun addModule(module: Module): Hephaestus {

        module.getJavascriptInterface()?.let { javascriptInterfaces.add(it) }
        module.getConfig()?.let { configList.add(it) }

        // At most one WebViewModule may be registered; a second one throws before it is added to
        // modules or initialised.
        if (module is WebViewModule<*> && modules
                .filterIsInstance<WebViewModule<*>>().isNotEmpty()
        ) {
            throw IllegalArgumentException("Cannot contain multiple WebView modules")
        }
        modules.add(module)
        // WidgetModule instances skip init(Application) here.
        if (module !is WidgetModule<*>) {
            module.init(appInstance)
        }

        if (module is AnalyticsModule) {
            // A later AnalyticsModule replaces the tracker taken from an earlier one.
            eventTracker = module.getEventTracker()
        }

        if (module is SchedulerModule) {
            module.init(appInstance)
        }

        // Returning the registry lets addModule calls be chained after init.
        return this
    }

    //facebook
    fun fetchFbLoginModule() = modules
        .filterIsInstance<FacebookModule>()
        .firstOrNull()

    //google
    fun fetchGoogleLoginModule() = modules
        .filterIsInstance<GoogleLoginModule>()
        .firstOrNull()

    //googlePlayGames
    fun fetchPlayGamesModule() = modules
        .filterIsInstance<PlayGamesModule>()
        .firstOrNull()

    /**
     * Inline and reified so T is known at run time for filterIsInstance; first() throws
     * NoSuchElementException when no module of type T is registered, and init(activity) runs on
     * every call.
     */
    inline fun <reified T : Module> getModuleByType(activity: Activity) = modules.filterIsInstance<T>().first().apply { init(activity) }

    //FF Camera
    fun getFFCameraModule(activity: Activity) = getModuleByType<FFCameraModule>(activity)

    //Update module
    fun getUpdateModuleActivity(activity: Activity) = getModuleByType<UpdateModule>(activity)

    // Webview, activity and presenters
    fun getWVModule(activity: Activity) = getModuleByType<DefaultLCWebViewModule>(activity)

    // LOCATION Service
    fun getLocationModule(activity: Activity): LocationModule? = modules
        .filterIsInstance<LocationModule>()
        .firstOrNull()
        ?.apply { init(activity) }

    //Scheduler
    fun getSchedulerModule(activity: Activity): SchedulerModule? = modules
        .filterIsInstance<SchedulerModule>()
        .firstOrNull()
        ?.apply { init(activity) }

    // Webview splash screen
    fun getWebviewSplashModule(activity: Activity) = modules
        .filterIsInstance<WebviewSplashModule>()
        .firstOrNull()
        ?.apply { init(activity) }

    // Teddy module
    fun getTeddyModule(activity: Activity) = getModuleByType<TeddyModule>(activity)

    fun  init(application: Application): Hephaestus {
        // These guards make init repeatable: a second call with another Application is ignored,
        // and the service is built only once.
        if (!::appInstance.isInitialized) {
            appInstance = application
        }
        if (!::utilService.isInitialized) {
            val retrofitBuilder = Retrofit
                .Builder()
                .baseUrl("http://whatismyip.akamai.com/")

            val okHttpBuilder = OkHttpClient.Builder().apply {
                val interceptor = HttpLoggingInterceptor()
                // BODY level logs full headers and bodies of every request and response made
                // through utilService.
                interceptor.level = HttpLoggingInterceptor.Level.BODY
                addInterceptor(interceptor)
            }
            // The Gson above is the converter, so only Expose-annotated fields map to and from
            // JSON.
            utilService = retrofitBuilder
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(UtilService::class.java)
        }
        return this
    }

    /**
     * Lets internal code confirm that an analytics module supplied a tracker before it reads
     * eventTracker.
     */
    internal val isEventTrackerInitialized: Boolean
        get() = this::eventTracker.isInitialized

}
