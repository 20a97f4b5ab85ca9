/*
 * Takes a photo with a CameraKit camera view, saves the bytes to the public Pictures directory and
 * sends the file to PhotoPreviewActivity for confirmation. The shutter button calls
 * onShutterClick, which writes the file, keeps its path in savedPhotoUrl and starts the preview
 * for a result. onActivityResult then returns that same path to this activity's caller under
 * "photoUrl" when the preview answers RESULT_OK. Each lifecycle callback is also passed on to the
 * camera view.
 */
package gameplay.casinomobile.hephaestuslib.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.camerakit.CameraKitView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import gameplay.casinomobile.hephaestuslib.R
import gameplay.casinomobile.hephaestuslib.utils.logMe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FFPhotoCaptureActivity : AppCompatActivity(R.layout.activity_f_f_photo_capture) {
    companion object {
        val TAG = "FFPhotoCaptureActivity"
        /**
         * Request code for the preview launch; onActivityResult never compares against it, so any
         * RESULT_OK result ends this activity.
         */
        val REQUEST_CODE_PREVIEW: Int = 11212

        @JvmStatic
        fun onShutterClick(activity: FFPhotoCaptureActivity, view: View?) {
            // Runs once the camera delivers the capture; bs is written to the file as is, and the
            // file is named after the capture time in milliseconds, so shots taken in different
            // milliseconds get different names.
            activity.findViewById<CameraKitView>(R.id.camera).captureImage { _, bs ->
                val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "${System.currentTimeMillis()}.jpg")

                // Stored before the write so that onActivityResult can hand this path back after
                // the preview confirms it.
                activity.savedPhotoUrl = photo.absolutePath

                try {
                    val stream = FileOutputStream(photo.path)
                    stream.write(bs)
                    stream.close()

                    "capture success - ${photo.absolutePath}".logMe()
                    // Reached only when the write succeeded; the preview loads the file from the
                    // path passed as "photoUrl".
                    activity.startActivityForResult(
                            Intent(activity, PhotoPreviewActivity::class.java).apply {
                                putExtra("photoUrl", photo.absolutePath)
                            },
                            REQUEST_CODE_PREVIEW)
                } catch (e: IOException) {
                    Toast.makeText(activity, "Capture failed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Path of the latest capture; empty until the shutter has been pressed once.
     */
    private var savedPhotoUrl : String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        "result: $resultCode".logMe()

        // Any other result, such as the preview's RESULT_CANCELED from Retake, leaves this
        // activity open so another photo can be taken.
        if(resultCode == Activity.RESULT_OK)   {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("photoUrl", savedPhotoUrl)
            })
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FloatingActionButton>(R.id.btn_shutter).setOnClickListener {
            onShutterClick(this, it)
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        findViewById<CameraKitView>(R.id.camera).apply {
            // request code used by the camera view when asking for its permissions
            if (requestCode == 99107) {
                for (i in permissions.indices) {
                    when(permissions[i]) {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            when (grantResults[i]) {
                                PackageManager.PERMISSION_GRANTED -> {

                                }
                                PackageManager.PERMISSION_DENIED -> {

                                }
                            }
                        }
                    }
                }
                // Inside apply this resolves to the camera view's onStart, so the view starts
                // again once the permission answer has arrived.
                onStart()
            }
        }
    }
    /**
     * The camera view follows the activity only through these forwarded calls, each made after the
     * activity's own super call.
     */
    override fun onPause() { super.onPause(); findViewById<CameraKitView>(R.id.camera).onPause() }
    override fun onResume() { super.onResume(); findViewById<CameraKitView>(R.id.camera).onResume() }
    override fun onStart() { super.onStart(); findViewById<CameraKitView>(R.id.camera).onStart()}
    override fun onStop() { super.onStop(); findViewById<CameraKitView>(R.id.camera).onStop()}

}
