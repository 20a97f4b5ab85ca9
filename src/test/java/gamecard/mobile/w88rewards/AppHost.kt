package gamecard.mobile.w88rewards

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.w88rewards.R
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The host's part that Robolectric leaves out: the content providers that the manifest declares.
 */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * With syncWork, WorkManager runs each request at once on the calling thread instead of through
     * the startup provider's default executors.
     */
    fun createProviders(syncWork: Boolean = false) {
        if (syncWork) {
            val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }
                .setDefaultProcessName(app.packageName).build()
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        }
        else Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
    }

    /**
     * Starts MainActivity, as the launcher does, and waits for the dashboard to load.
     */
    fun startMain(intent: Intent? = null): ActivityController<MainActivity> {
        createProviders(syncWork = true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // the manifest server cannot be reached offline; the defaults follow the failed lookup
        waitFor(30) { shadowOf(controller.get().findViewById<WebView>(R.id.lcwv)).lastLoadedUrl != null }
        return controller
    }

    /**
     * Runs the main looper until check holds, letting background threads post to it meanwhile.
     */
    fun waitFor(seconds: Long = 10, check: () -> Boolean): Boolean {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Lets time pass on the loopers' clock too, so that delayed work runs, such as Picasso handing
     * over its loaded images in batches.
     */
    fun passTime(seconds: Long) = repeat((seconds * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /**
     * Calls a bridge method as the page does: window.<bridge>.<method>(args).
     */
    fun WebView.js(bridge: String, method: String, vararg args: Any?): Any? =
        call(shadowOf(this).getJavascriptInterface(bridge), method, *args)

    /**
     * Calls a method of a bridge object, as the web view does.
     */
    fun call(target: Any, method: String, vararg args: Any?): Any? =
        target.javaClass.methods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(target, *args)

    /**
     * A stand-in server on this machine that answers 200 to whatever has no queued response.
     */
    fun server(): MockWebServer = MockWebServer().apply {
        (dispatcher as QueueDispatcher).setFailFast(MockResponse())
        start()
    }
}
