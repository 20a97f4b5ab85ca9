/*
 * Prepares the process when it starts: Firebase and preferences are initialised, the app registers
 * itself for process-wide lifecycle events, Koin starts with a remote-config singleton, and the
 * web view, analytics, storage, push, support, update, splash, root-detection and manifest modules
 * are then chained onto Hephaestus. The lifecycle callbacks keep inBackground current for
 * isAppInBackground and log app open and close through a lazily built event tracker. A clear
 * request set through setClearCommandQueued is held until the next ON_STOP, which then tries once
 * to wipe the app's user data.
 */
package gamecard.mobile.w88rewards

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.chibatching.kotpref.Kotpref
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule.ManifestModule
import gameplay.casinomobile.hephaestuslib.defaultModules.CORSInterfaceModule
import gameplay.casinomobile.hephaestuslib.defaultModules.ContainersInterfaceModule
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultLCWebViewModule
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultPushModule
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultSqliteStorageModule
import gameplay.casinomobile.hephaestuslib.defaultModules.PreloadInterfaceModule
import gameplay.casinomobile.hephaestuslib.defaultModules.StacyAnalyticsModule
import gameplay.casinomobile.hephaestuslib.defaultModules.StasiAnalyticsModule
import gameplay.casinomobile.hephaestuslib.defaultModules.TeddyModule
import gameplay.casinomobile.hephaestuslib.defaultModules.UpdateModule
import gameplay.casinomobile.hephaestuslib.defaultModules.WebviewSplashModule
import gameplay.casinomobile.hephaestuslib.modules.RootDetectionModule
import gameplay.casinomobile.pushlibrary.push.interfaces.AppLifecycleInterface
import gameplay.casinomobile.w88rewards.R

import java.util.Locale

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

open class HephaestusDemoApplication : Application(), LifecycleObserver, AppLifecycleInterface {

    /**
     * Written only by setClearCommandQueued and read and reset only in onAppBackgrounded, so a
     * queued clear waits for the next move to background.
     */
    private var clearCommandQueued = false

    /**
     * Starts true, so the process counts as backgrounded until the first ON_START arrives.
     */
    private var inBackground = true
    override fun isAppInBackground() = inBackground

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        inBackground = true
        // Reading value builds the tracker on first use; when no analytics module or tracker is
        // available it is null and nothing is logged.
        eventTracker.value?.logAppClose()
        if (clearCommandQueued) {
            // The flag is reset before the call, so a clear that throws is not attempted again on
            // later stops.
            clearCommandQueued = false
            try {
                // A null ActivityManager skips the call, and any exception is swallowed so the app
                // keeps running.
                ContextCompat.getSystemService(this, ActivityManager::class.java)?.clearApplicationUserData()
            } catch (ex: java.lang.Exception) { }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        eventTracker.value?.logAppOpen()
        inBackground = false
    }

    /**
     * Deferring the lookup to first use lets it run after onCreate has added the modules; field
     * initialisers run before onCreate.
     */
    private val eventTracker = lazy {
        Hephaestus.getAnalyticsModule()?.getEventTracker()?.apply {
            setDeviceInfo(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
            setDeviceId(
                Settings.Secure.getString(
                    this@HephaestusDemoApplication.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            // The same build string is passed to the push and support modules below, so all three
            // need the same update.
            setAppBuildInfo("0.0.22", "")
            setStage("Pre-Production")
        }
    }

    private val appModule = module {
        single {
            // Koin creates this once, on first injection; setDefaultsAsync is not awaited, so an
            // early read can come before the XML defaults are applied.
            val config = FirebaseRemoteConfig.getInstance()
            config.setDefaultsAsync(R.xml.firebase_defaults)
            config
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Firebase and the preferences behind splash, analytics, scheduler and push are used below.
        FirebaseApp.initializeApp(this)
        Kotpref.init(this)
        // ProcessLifecycleOwner reports start and stop for the whole process rather than for each
        // activity, which is why the flags above describe the app as a whole.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)


        // startKoin may run only once per process, and onCreate gives that.
        startKoin {
            androidContext(this@HephaestusDemoApplication)
            modules(listOf(appModule))
        }

        //init Hephaestus
        Hephaestus.init(this)
            .addModule(DefaultLCWebViewModule())
            .addModule(ContainersInterfaceModule())
            .addModule(CORSInterfaceModule())
            .addModule(PreloadInterfaceModule())
            .addModule(
                StasiAnalyticsModule(
                    FirebaseAnalytics.getInstance(this),
                    "https://tracking.example",
                    "gameplay.casinomobile.w88rewards"
                )
            )
            .addModule(
                StacyAnalyticsModule(
                    if (Locale.getDefault().language.toLowerCase().substring(0, 2) == "zh") {
                        "https://m.stats-zh.example/"
                    } else {
                        "https://m.stats.example/"
                    }, "gameplay.casinomobile.w88rewards"
                )
            )
            .addModule(DefaultSqliteStorageModule())
            .addModule(
                DefaultPushModule(
                    "livechat",
                    "0.0.22",
                    0,
                    this,
                    FirebaseMessaging.getInstance()
                )
            )
            .addModule(
                TeddyModule(
                    "https://support-staging.example/",
                    "Livechats",
                    "0.0.22", "", "apps"
                )
            )
            .addModule(
                UpdateModule(
                    22,
                    "gameplay.casinomobile.w88rewards"
                )
            ).addModule(WebviewSplashModule(R.drawable.rewards_default_splash))
            .addModule(RootDetectionModule())
            .addModule(
                ManifestModule(
                    "https://config.example/vx/ConfigExporter/77/data.json"
                )
            )
    }

    /**
     * Passing false cancels a pending clear, provided it arrives before the next ON_STOP.
     */
    override fun setClearCommandQueued(value: Boolean) {
        clearCommandQueued = value
    }
}
