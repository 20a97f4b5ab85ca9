/*
 * Tests the update offer. offer() starts the main activity, loads a version config into the update
 * module and calls attemptUpdate, then returns the last material dialog shown, or null when there
 * is none. The positive button downloads the apk from the mock server behind a progress dialog and
 * starts the installer through a content URI. The negative button closes the dialog, and it
 * finishes the activity only for a required update. A config with a missing key shows nothing.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.hephaestuslib.Hephaestus
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateModuleTest {
    /**
     * Serves the apk downloads named in each config.
     */
    private val server = AppHost.server()

    /** The activities the app started, the permission request of the start aside. */
    private fun MainActivity.started() = generateSequence { shadowOf(this).nextStartedActivity }
        .filter { it.action == Intent.ACTION_VIEW }.toList()

    private fun offer(latest: Int, required: Boolean): Pair<MainActivity, MaterialDialog?> {
        val activity = AppHost.startMain().get()
        // Clears dialogs shown during start-up, so only the offer's dialogs are found.
        ShadowDialog.reset()
        Hephaestus.getUpdateModuleActivity(activity).apply {
            loadConfig(JSONObject("""{"latestVersionCode": $latest, "downloadUrl": "${server.url("/w88rewards.apk")}",
                "downloadUrlCn": "${server.url("/cn.apk")}", "required": $required}"""))
            attemptUpdate()
        }
        // Pairs the activity with the offer dialog; lastOrNull gives null when no update was
        // offered.
        return activity to ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().lastOrNull()
    }

    @Test
    fun okDownloadsTheApkWithProgressThenStartsTheInstall() {
        // The body is 9 bytes repeated 1000 times, so 9000 bytes, the apk length checked at the
        // end.
        server.enqueue(MockResponse().setBody("apk-bytes".repeat(1000)))
        val (activity, dialog) = offer(23, required = false)
        assertEquals("Update available", dialog!!.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        AppHost.waitFor { ShadowDialog.getShownDialogs().any { it is ProgressDialog } }
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        // The progress dialog is dismissed when the download ends, and by then it must read 100.
        assertTrue(AppHost.waitFor { !progress.isShowing })
        assertEquals(100, progress.progress)
        val install = activity.started().single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's file provider with read permission
        // granted, not a file path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("gameplay.casinomobile.w88rewards.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The provider URI's last segment is the file's name in the public Downloads folder.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), install.data!!.lastPathSegment!!)
        assertEquals(9000, apk.length())
    }

    @Test
    fun cancelFinishesOnlyWhenRequired_anEqualVersionOffersNothing() {
        val (optional, optionalDialog) = offer(23, required = false)
        optionalDialog!!.getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(optionalDialog.isShowing)
        assertFalse(optional.isFinishing)

        val (required, requiredDialog) = offer(23, required = true)
        requiredDialog!!.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(required.isFinishing)

        // The test name treats 22 as the installed version. Offering it shows no dialog, so second
        // is null, while 23 above does show one.
        assertEquals(null, offer(22, required = true).second)

        // a config missing a key offers nothing, and so cannot fail at the dialog
        ShadowDialog.reset()
        Hephaestus.getUpdateModuleActivity(required).apply {
            loadConfig(JSONObject("""{"latestVersionCode": 40, "downloadUrl": "${server.url("/w88rewards.apk")}"}"""))
            attemptUpdate()
        }
        assertEquals(listOf<MaterialDialog>(), ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>())
    }

    @Test
    fun aFailedDownloadDismissesTheProgress() {
        // A 404 fails the download; the progress dialog must still close, and no installer may
        // start.
        server.enqueue(MockResponse().setResponseCode(404))
        val (activity, dialog) = offer(30, required = false)
        dialog!!.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(AppHost.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().any { !it.isShowing } })
        assertEquals(listOf<Intent>(), activity.started())
    }
}
