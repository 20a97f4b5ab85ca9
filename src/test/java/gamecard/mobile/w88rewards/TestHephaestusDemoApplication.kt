package gamecard.mobile.w88rewards

import android.Manifest
import android.os.Environment
import org.robolectric.Shadows
import android.provider.Settings
import org.robolectric.shadows.ShadowEnvironment
import androidx.core.content.FileProvider
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.pushlibrary.push.PushModule
import org.koin.core.context.stopKoin

/**
 * Robolectric runs every test in one JVM, where a device starts a new process: this clears the
 * process-wide singletons that an earlier test's application left, then starts the app as it is.
 */
class TestHephaestusDemoApplication : HephaestusDemoApplication() {
    companion object {
        const val DEVICE_ID = "5a1f0c2d3e4b6a79"
    }

    override fun onCreate() {
        Hephaestus.modules.clear()
        Hephaestus.javascriptInterfaces.clear()
        Hephaestus.configList.clear()
        Hephaestus::class.java.getDeclaredField("appInstance").apply { isAccessible = true }.set(Hephaestus, this)
        PushModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        WorkManagerImpl.setDelegate(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // on a device the public folders lie in external storage; Robolectric puts them elsewhere
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // a device grants the normal permissions of the manifest at install; Robolectric grants none
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE)
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        super.onCreate()
    }
}
