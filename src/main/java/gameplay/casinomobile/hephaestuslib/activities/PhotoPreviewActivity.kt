/*
 * Shows the photo whose file path arrives in the "photoUrl" extra and lets the user accept or
 * reject it. Retake finishes with RESULT_CANCELED and Proceed finishes with RESULT_OK. Neither
 * returns result data, so the launching activity must keep the path it sent.
 */
package gameplay.casinomobile.hephaestuslib.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Picasso
import gameplay.casinomobile.hephaestuslib.R
import gameplay.casinomobile.hephaestuslib.utils.logMe
import java.io.File

class PhotoPreviewActivity : AppCompatActivity(R.layout.activity_photo_preview) {
    companion object {
        val TAG = "PhotoPreviewActivity"

        @JvmStatic
        fun onRetakeClick(activity: PhotoPreviewActivity, view: View?) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }

        @JvmStatic
        fun onProceedClick(activity: PhotoPreviewActivity, view: View?) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        "url: ${intent.getStringExtra("photoUrl")}".logMe()

        // Picasso loads the file in the background and fills the image view when it is ready; the
        // path comes from the same extra that was logged above.
        Picasso.get()
                .load(File(intent.getStringExtra("photoUrl")))
                .into(findViewById<AppCompatImageView>(R.id.image))
        findViewById<AppCompatButton>(R.id.btn_retake).setOnClickListener { onRetakeClick(this, it) }
        findViewById<AppCompatButton>(R.id.btn_proceed).setOnClickListener { onProceedClick(this, it) }
    }

}
