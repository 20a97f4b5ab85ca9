package gamecard.mobile.w88rewards

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The host's part that Robolectric leaves out: the content providers that the manifest declares.
 */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun createProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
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
}
