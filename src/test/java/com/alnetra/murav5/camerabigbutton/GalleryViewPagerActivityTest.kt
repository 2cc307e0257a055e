/*
 * Drives GalleryViewPagerActivity under Robolectric with real JPEGs in the pictures folder. open
 * writes the named photos and starts the activity with an optional ADAPTER_POSITION extra. It then
 * idles the main looper so the pager builds its pages, and pages casts each pager child to
 * TouchImageView. The tests check the starting page, reduced decoding of a large photo, pinch
 * zoom, deleting down to no photos, sharing and where back leads.
 */
package com.alnetra.murav5.camerabigbutton

import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryViewPagerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: GalleryViewPagerActivity
    private lateinit var pager: ViewPager

    private fun open(position: Int?, vararg names: String): List<File> {
        val photos = writePhotos(context, *names)
        val intent = Intent(context, GalleryViewPagerActivity::class.java)
        // With null no extra is put, and the pager must then open on page 0.
        position?.let { intent.putExtra("ADAPTER_POSITION", it) }
        activity = Robolectric.buildActivity(GalleryViewPagerActivity::class.java, intent).setup().get()
        pager = activity.findViewById(R.id.view_pager)
        shadowOf(Looper.getMainLooper()).idle()
        return photos
    }

    /**
     * Any pager child that is not a TouchImageView makes this cast fail.
     */
    private fun pages() = (0 until pager.childCount).map { pager.getChildAt(it) as TouchImageView }

    private fun press(id: Int) = activity.findViewById<View>(id).performClick()
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun opensOnThePositionWithOneZoomablePhotoAPage() {
        open(null, "a.jpg", "b.jpg")
        assertEquals(0, pager.currentItem)

        // c.jpg is 2000 wide. The two 40-wide photos from the first open stay in the folder, so
        // open(2) sees three photos while writing none.
        writePhotos(context, "c.jpg", width = 2000)
        open(2)
        assertEquals(2, pager.currentItem)
        assertEquals(3, pager.adapter!!.count)
        // The large photo is decoded reduced.
        assertEquals(listOf(40, 40, 333), pages().map { (it.drawable as BitmapDrawable).bitmap.width }.sorted())
    }

    @Test
    fun pinchZoomsThePage() {
        open(0, "a.jpg")
        val page = pages().single()
        val before = FloatArray(9).also { page.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        // Each event comes 20 ms after the last, so the detector gets rising timestamps.
        var time = 0L
        fun touch(action: Int, vararg xs: Float) {
            val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 100f; pressure = 1f; size = 1f } }
            time += 20
            // Events go through dispatchTouchEvent, so they reach TouchImageView.onTouchEvent as
            // real touches would.
            page.dispatchTouchEvent(MotionEvent.obtain(0, time, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        // A second finger goes down at x 210 with pointer index 1 in the action bits. Both fingers
        // are at y 100, so the span starts at 200.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 210f)
        touch(MotionEvent.ACTION_MOVE, 10f, 250f)
        // The span grows from 200 to 240, then 300, a factor of 1.5 in all and within the 1 to 5
        // range. The check asks only for more than 1.2.
        touch(MotionEvent.ACTION_MOVE, 10f, 310f)
        val after = FloatArray(9).also { page.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        assertTrue("$before -> $after", after > before * 1.2f)
    }

    @Test
    fun deleteRemovesTheCurrentPhotoAndTheLastOneOpensTheCamera() {
        val photos = open(1, "a.jpg", "b.jpg", "c.jpg")
        // Deleting page 1 removes b.jpg, leaving a and c, and the pager must then be on page 0.
        press(R.id.view_pager_menu_delete)
        assertEquals(listOf(true, false, true), photos.map { it.exists() })
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)

        // Two more deletes empty the folder, and deleting the last photo starts CameraActivity.
        press(R.id.view_pager_menu_delete)
        press(R.id.view_pager_menu_delete)
        assertTrue(photos.none { it.exists() })
        assertEquals(CameraActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun shareSendsTheCurrentPhotoAsAContentUri() {
        open(1, "a.jpg", "b.jpg")
        press(R.id.view_pager_menu_share)
        val send = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // A single ACTION_SEND carries the current photo as a content URI under the package name's
        // authority.
        assertEquals("content://com.alnetra.murav5.camerabigbutton", "${uri.scheme}://${uri.authority}")
        assertEquals("b.jpg", uri.lastPathSegment)
    }

    @Test
    fun backOpensTheGallery() {
        open(0, "a.jpg")
        // Back from the pager must start GalleryActivity explicitly.
        activity.onBackPressed()
        assertEquals(GalleryActivity::class.java.name, started()!!.component!!.className)
    }
}
