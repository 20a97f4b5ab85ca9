/*
 * Robolectric tests that start the app, load a root-check config into the root detection module
 * and run `callSafetyNet`. With no Play services the attestation fails, yet the enabled emulator
 * check still runs. The tests then read what reaches `backend`, the `RootCheckState` flags and the
 * message in the last shown `MaterialDialog`. The default locale is restored after each test
 * because one test changes it.
 */
package rootdetection

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import gamecard.mobile.w88rewards.AppHost
import gameplay.casinomobile.hephaestuslib.Hephaestus
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import rootdetection.sharedpref.RootCheckState
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RootCheckTest {
    private val backend = AppHost.server()
    /**
     * This is captured at construction, before any test changes it.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Starts the app with this RootCheckConfig and runs the check as the app does; the host has no
     * Play services, so the attestation fails.
     */
    private fun check(useRootCheck: Boolean, upload: Boolean) {
        // Clearing the state stops an earlier check's `isEmulator` from carrying into this one.
        RootCheckState.clear()
        // This build fingerprint is an emulator-like one, which the first test shows the emulator
        // module flags.
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:14/UE1A/1:userdebug/dev-keys")
        val activity = AppHost.startMain().get()
        val module = Hephaestus.getRootDetectionModule(activity)!!
        // Reports go to `domain` + /deviceinfo. The emulator module is enabled with en and th
        // messages; the root module is disabled, so `isRooted` stays false.
        val config = JSONObject("""{"useRootCheck": $useRootCheck, "domain": "${backend.url("/")}", "upload": $upload,
            "rootCheckModules": [{"module": "emulator", "enabled": true, "transModules": [
                {"code": "en", "title": "Emulator", "msg": "Not on emulators"}, {"code": "th", "title": "Emulator", "msg": "TH message"}]},
              {"module": "root", "enabled": false, "transModules": []}]}""")
        module.loadConfig(config)
        module.callSafetyNet()
    }

    private fun reported(): RecordedRequest? {
        var request: RecordedRequest? = null
        // `waitFor` is bounded at 3, so this returns null when nothing is sent, which is what the
        // `assertNull` checks rely on.
        AppHost.waitFor(3) { backend.takeRequest(10, TimeUnit.MILLISECONDS)?.also { request = it } != null }
        return request
    }

    private fun message(): String? {
        AppHost.waitFor(3) { ShadowDialog.getShownDialogs().any { it is MaterialDialog } }
        // This reads the message text of the most recently shown `MaterialDialog`, or null if none
        // was shown.
        return ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().lastOrNull()?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString()
    }

    @Test
    fun failedAttestationStillRunsTheChecks_showsTheMessage_andReportsTheDevice() {
        check(useRootCheck = true, upload = true)
        val report = reported()!!
        assertEquals("/deviceinfo", report.path)
        val body = JSONObject(report.body.readUtf8())
        assertTrue(body.getBoolean("isEmulator"))
        assertFalse(body.getBoolean("isRooted"))
        assertTrue(RootCheckState.isEmulator)
        assertEquals("Not on emulators", message())
    }

    @Test
    fun theMessageFollowsTheDeviceLanguage_andNothingIsSentWithoutUpload() {
        // With the "th" locale, the `transModules` entry with code "th" supplies the message.
        Locale.setDefault(Locale("th"))
        check(useRootCheck = true, upload = false)
        assertEquals("TH message", message())
        assertNull(reported())
    }

    @Test
    fun withoutRootCheckNothingRuns() {
        check(useRootCheck = false, upload = true)
        assertNull(reported())
        // Without the root check, `isEmulator` keeps the false that `RootCheckState.clear()` left.
        assertFalse(RootCheckState.isEmulator)
    }
}
