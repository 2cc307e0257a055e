/*
 * Shows the saved images in a three-column grid and deletes or shares the ones whose cells are
 * marked. A cell counts as marked when its itemChkBox is visible; a long press in
 * GalleryRecyclerAdapterPicasso toggles that button. Delete and share both walk the attached child
 * views and turn each marked child's adapter position into a file through ExistingImageReader. The
 * grid's adapter is created only after the RecyclerView has a nonzero measured size. After a
 * delete, a new adapter is built so the file list is read again.
 */
package com.alnetra.murav5.camerabigbutton

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import kotlinx.android.synthetic.main.activity_gallery.*

class GalleryActivity : AppCompatActivity() {
    // Assigned in onCreate before the RecyclerView uses it.
    private  lateinit var gridLayoutManager: GridLayoutManager
    // After a fling, the view nearest the RecyclerView's center is snapped to the center.
    val snapHelper = LinearSnapHelper()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Three columns per row.
        gridLayoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = gridLayoutManager

        // Tells RecyclerView that adapter changes do not change its own size, so it does not
        // re-layout itself for them.
        recyclerView.setHasFixedSize(true)
        snapHelper.attachToRecyclerView(recyclerView)

        AdMan(this).displayBanner(galleryAdView)
        AdMan(this).displayRewardedVideoAd()

        // The adapter is set only once the view has a real size. The listener removes itself on
        // the first call with nonzero width and height, so only one adapter is created.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    recyclerView.adapter = GalleryRecyclerAdapterPicasso(recyclerView.context)
                }
            }
        })

        gallery_menu_delete.setOnClickListener {
            AdMan(this).addOneToCounter()
            // each deleted file shifts the following images down by one
            var deleted = 0
            // Only attached child views are walked, each by its adapter position, which is its file
            // index; items scrolled out of view are neither deleted nor shared.
            for (child in recyclerView.children) {
                val chkBox: ImageButton = child.findViewById(R.id.itemChkBox)
                if (chkBox.visibility == View.VISIBLE) {
                    // The file is read before deleted is increased. Example: marked children at
                    // positions 2 and 5 read index 2, then index 5 - 1 = 4.
                    val file = ExistingImageReader().readCBBSingleImage(this, recyclerView.getChildAdapterPosition(child) - deleted)
                    deleted++
                    ExistingImageReader().deleteImageFileFromName(file)
                }
            }

            // Clearing the adapter first drops every old view holder. The new adapter reads the
            // file list again when it is constructed.
            recyclerView.adapter = null
            recyclerView.adapter = GalleryRecyclerAdapterPicasso(this)
        }

        gallery_menu_share.setOnClickListener {
            AdMan(this).addOneToCounter()
            val arrList: ArrayList<Uri> = ArrayList()
            for (child in recyclerView.children) {
                val chkBox: ImageButton = child.findViewById(R.id.itemChkBox)
                if (chkBox.visibility == View.VISIBLE) {
                    // The authority must match the one a FileProvider is registered under, or
                    // getUriForFile throws IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(
                        this,
                        "com.alnetra.murav5.camerabigbutton",
                        ExistingImageReader().readCBBSingleImage(this, recyclerView.getChildAdapterPosition(child))
                    )
                    arrList.add(uri)
                }
            }
            // With nothing marked, no chooser is shown.
            if (arrList.size > 0) {
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Camera Big Button Image")
                    shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, "https://play.google.com/store/apps/details?id=com.alnetra.murav5.camerabigbutton")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.alnetra.murav5.camerabigbutton")
                    // A wildcard image type is used because several files are sent in one intent.
                    shareIntent.type = "image/*"
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrList)
                    startActivityForResult(Intent.createChooser(shareIntent, "Share Camera Big Button Images To..."), 1)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        recyclerView.addItemDecoration(MarginItemDecoration(10))

    }

    // Runs f on the receiver once, after the first layout pass that gives it a nonzero size. It
    // uses the same one-shot listener pattern as the adapter setup in onCreate.
    fun View.afterMeasured(f: View.() -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    f()
                }
            }
        })
    }

    // super finishes this activity. CameraActivity is then started with CLEAR_TOP, which closes
    // any activities above an existing instance of it.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, CameraActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        AdMan(this).displayRewardedVideoAd()
    }

    // Runs for every request code and result, including a cancelled chooser.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AdMan(this).displayInterstitial()
    }

}
