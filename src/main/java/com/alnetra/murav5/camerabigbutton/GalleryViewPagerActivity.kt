/*
 * A full-screen swiping viewer over the saved images that starts at the index passed as
 * ADAPTER_POSITION, or 0 if none is given. Each page is a TouchImageView holding a bitmap decoded
 * at reduced size. Delete removes the current file by index, removes the same entry from the
 * in-memory list, rebuilds the adapter over that list and steps back one page. Share sends the
 * current page's file through FileProvider. Back returns to GalleryActivity, and any result from
 * the share chooser leads to displayInterstitial.
 */
package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import java.io.File
import kotlinx.android.synthetic.main.activity_view_pager.*

class GalleryViewPagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        // This mutable list is shared with the adapter, and delete edits it in place.
        val images = ExistingImageReader().readCBBImages(this)
        view_pager.adapter = TouchImageAdapter(images)

        // Up to three pages on each side stay loaded, each holding a screen-sized bitmap.
        view_pager.offscreenPageLimit = 3
        view_pager.currentItem = intent.getIntExtra("ADAPTER_POSITION", 0)

        view_pager_menu_delete.setOnClickListener {
            AdMan(this).addOneToCounter()
            var position = view_pager.currentItem
            (view_pager.adapter as TouchImageAdapter).deleteCurrentItem(this, position)
            // Clearing the adapter makes the pager drop the pages it built from the old list
            // before a new adapter is set.
            view_pager.adapter = null
            images.remove(images[position])
            view_pager.adapter = TouchImageAdapter(images)
            view_pager.adapter?.notifyDataSetChanged()
            // Moves back one page, for example from page 3 to page 2 after page 3 is deleted.
            view_pager.currentItem = --position
            // When the pager holds no page views, CameraActivity is opened.
            if (view_pager.childCount == 0) {
                startActivity(Intent(this, CameraActivity::class.java))
            }
        }
        view_pager_menu_share.setOnClickListener {
            AdMan(this).addOneToCounter()
            try {
                val position = view_pager.currentItem
                // The file is read again from ExistingImageReader by index, not taken from images.
                val file = ExistingImageReader().readCBBSingleImage(this, position)
                val uri = FileProvider.getUriForFile(this, "com.alnetra.murav5.camerabigbutton", file)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Camera Big Button Image")
                shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, "https://play.google.com/store/apps/details?id=com.alnetra.murav5.camerabigbutton")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.alnetra.murav5.camerabigbutton")
                shareIntent.type = "image/jpg"
                startActivityForResult(Intent.createChooser(shareIntent, "Share Camera Big Button Image To..."), 1)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        AdMan(this).displayBanner(galleryVPAdView)
        AdMan(this).displayRewardedVideoAd()

    }

    // super finishes this activity. GalleryActivity is then started with CLEAR_TOP, which closes
    // any activities above an existing instance of it.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, GalleryActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AdMan(this).displayInterstitial()
    }

    // Each page object is the TouchImageView itself, which is what makes isViewFromObject an
    // identity check.
    class TouchImageAdapter(val images: ArrayList<File>): PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val touchImageView = TouchImageView(container.context)
            val image = images[position]
            // The file is decoded reduced to about the screen's size.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(image.absolutePath, options)
            val screen = container.resources.displayMetrics
            // Integer division of the image size by the screen size. Example: a 4000x3000 image on
            // a 1080x1920 screen gives max(3, 1) = 3, which the decoder rounds down to a power of
            // two, 2. An image smaller than the screen gives 0, which the decoder treats as 1.
            options.inSampleSize = maxOf(options.outWidth / screen.widthPixels, options.outHeight / screen.heightPixels)
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(image.absolutePath, options)
            touchImageView.setImageBitmap(bitmap)
            // The page fills the pager in both directions.
            container.addView(touchImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return touchImageView
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // True only for the exact view returned by instantiateItem.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object`as View)
        }
        /**
         * Deletes by index through ExistingImageReader; it does not touch images.
         */
        fun deleteCurrentItem(context: Context, position: Int) {
            ExistingImageReader().deleteImageFile(context, position)
        }
    }
}
