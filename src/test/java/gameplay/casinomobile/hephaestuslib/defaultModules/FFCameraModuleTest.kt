/*
 * Drives the camera bridge end to end on Robolectric. A page call to takePhotoGetUri makes the
 * module start FFPhotoCaptureActivity for a result. The shutter saves a photo and starts
 * PhotoPreviewActivity with its path, and the preview's retake or proceed button decides whether
 * the capture screen stays open or finishes with that path. Results between these activities are
 * handed on by hand, and the module's onActivityResult finally evaluates the page callback with
 * the quoted path.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import java.time.Duration
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import gamecard.mobile.w88rewards.AppHost
import gamecard.mobile.w88rewards.AppHost.call
import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.R
import gameplay.casinomobile.hephaestuslib.activities.FFPhotoCaptureActivity
import gameplay.casinomobile.hephaestuslib.activities.PhotoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FFCameraModuleTest {

    @Test
    fun takePhoto_previewRetakeProceed_pathToThePage() {
        val main = AppHost.startMain().get()
        Hephaestus.addModule(FFCameraModule())
        // The module must be added to Hephaestus before getFFCameraModule can return it for main.
        val module = Hephaestus.getFFCameraModule(main)
        // Element first of the pair is the object the page calls into; false and onPhoto are the
        // page's arguments, and onPhoto is the function evaluated on the page at the end.
        call(module.getJavascriptInterface().first, "takePhotoGetUri", false, "onPhoto")
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(FFCameraModule.REQUEST_CODE_PHOTO_CAPTURE, capture.requestCode)
        assertEquals(FFPhotoCaptureActivity::class.java.name, capture.intent.component!!.className)

        val camera = Robolectric.buildActivity(FFPhotoCaptureActivity::class.java, capture.intent).setup().get()
        camera.findViewById<android.view.View>(R.id.btn_shutter).performClick()
        // Pressing the shutter writes the photo and asks for the preview, passing the path as the
        // photoUrl extra.
        val preview = shadowOf(camera).nextStartedActivityForResult
        val photo = File(preview.intent.getStringExtra("photoUrl")!!)
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.parentFile)
        assertTrue(photo.length() > 0)

        val retake = Robolectric.buildActivity(PhotoPreviewActivity::class.java, preview.intent).setup().get()
        // Picasso hands the decoded photo over after a short batching delay
        AppHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { retake.findViewById<AppCompatImageView>(R.id.image).drawable != null } }
        assertTrue(retake.findViewById<AppCompatImageView>(R.id.image).drawable != null)
        retake.findViewById<android.view.View>(R.id.btn_retake).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(retake).resultCode)
        // Robolectric does not pass a finished activity's result back on its own, so the preview's
        // answer is delivered to the capture screen by hand; a cancel must leave that screen open
        // for another shot.
        shadowOf(camera).receiveResult(preview.intent, Activity.RESULT_CANCELED, null)
        assertTrue(!camera.isFinishing)

        // A second preview built on the same intent tests the other button.
        val proceed = Robolectric.buildActivity(PhotoPreviewActivity::class.java, preview.intent).setup().get()
        proceed.findViewById<android.view.View>(R.id.btn_proceed).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(proceed).resultCode)
        shadowOf(camera).receiveResult(preview.intent, Activity.RESULT_OK, null)
        // On RESULT_OK the capture screen finishes and hands the same path back as photoUrl.
        assertTrue(camera.isFinishing)
        val result = shadowOf(camera).resultIntent
        assertEquals(photo.absolutePath, result.getStringExtra("photoUrl"))

        module.onActivityResult(FFCameraModule.REQUEST_CODE_PHOTO_CAPTURE, Activity.RESULT_OK, result)
        val webView = main.findViewById<WebView>(gameplay.casinomobile.w88rewards.R.id.lcwv)
        // JSONObject.quote wraps the path in double quotes and escapes it, so the page receives it
        // as a JS string literal.
        assertEquals("window.onPhoto(${org.json.JSONObject.quote(photo.absolutePath)})", shadowOf(webView).lastEvaluatedJavascript)
    }
}
