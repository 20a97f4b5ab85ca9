package gameplay.casinomobile.hephaestuslib.activities

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Picasso
import gameplay.casinomobile.hephaestuslib.R
import java.io.File

/**
 * Displays the file named by the "photoUrl" extra, which must be present. Retake returns
 * RESULT_CANCELED and proceed returns RESULT_OK, with no data, so the caller keeps its own copy of
 * the path.
 */
class PhotoPreviewActivity : AppCompatActivity(R.layout.activity_photo_preview) {
    companion object {
        val TAG = "PhotoPreviewActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        "url: ${intent.getStringExtra("photoUrl")}".logMe()

        Picasso.get()
                .load(File(intent.getStringExtra("photoUrl")))
                .into(findViewById<AppCompatImageView>(R.id.image))
        findViewById<AppCompatButton>(R.id.btn_retake).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<AppCompatButton>(R.id.btn_proceed).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
