package com.alnetra.murav5.camerabigbutton

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_camera.*

// The launcher: its one button opens the gallery of the app's photos.
class CameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // The synthetic cameraGalleryButton is looked up in the layout set just above, so
        // setContentView must come first.
        cameraGalleryButton.setOnClickListener {
            startActivity(Intent(this, GalleryActivity::class.java))
        }
    }
}
