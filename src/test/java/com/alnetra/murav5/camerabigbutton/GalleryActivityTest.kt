/*
 * Drives GalleryActivity under Robolectric against real JPEG files and one text file in the
 * pictures folder. Each test starts from openGallery, which writes the files, builds the activity
 * and runs the main looper so the grid has cells. The helpers mark cells with long clicks, read
 * each mark's visibility, press views by id and fetch the intent last started. The tests check
 * name order, marking, deleting, sharing and the way back to the camera screen.
 */
package com.alnetra.murav5.camerabigbutton

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private lateinit var photos: List<File>
    private lateinit var activity: GalleryActivity
    private lateinit var grid: RecyclerView

    @Before
    fun openGallery() {
        // Picasso.get() takes its context from PicassoProvider, which Robolectric does not create
        // by itself, so it is set up before the activity.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val context = RuntimeEnvironment.getApplication()
        // The names are written out of name order, so the grid's a, b, c order cannot come from
        // write order. notes.txt must be left out by the .jpg filter.
        photos = writePhotos(context, "a.jpg", "c.jpg", "b.jpg")
        File(photos[0].parentFile, "notes.txt").writeText("not a photo")
        activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        grid = activity.findViewById(R.id.recyclerView)
        // Idling the main looper runs the posted layout work, so the grid has child views before
        // any test reads them.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A long click toggles the cell's mark. Cell indexes are child positions, which match adapter
     * positions only before scrolling.
     */
    private fun mark(cell: Int): View = grid.getChildAt(cell).also { it.performLongClick() }
    private fun markOf(cell: View): Int = cell.findViewById<ImageButton>(R.id.itemChkBox).visibility
    private fun press(id: Int) = activity.findViewById<View>(id).performClick()
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun gridShowsOnePhotoPerCellInNameOrder() {
        val adapter = grid.adapter as GalleryRecyclerAdapterPicasso
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), adapter.items.map { it.name })
        assertEquals(3, grid.childCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // The left decoration width checks the 10 margin that MarginItemDecoration sets on each
        // side of a cell.
        assertEquals(10, grid.layoutManager!!.getLeftDecorationWidth(grid.getChildAt(0)))
    }

    @Test
    fun longPressTogglesTheMarkAndTapOpensThePagerOnThatPhoto() {
        val cell = mark(1)
        assertEquals(View.VISIBLE, markOf(cell))
        cell.performLongClick()
        assertEquals(View.INVISIBLE, markOf(cell))

        // After re-marking, a tap clears the mark and starts the pager on adapter position 1,
        // which is b.jpg.
        cell.performLongClick()
        cell.performClick()
        assertEquals(View.INVISIBLE, markOf(cell))
        val pager = started()!!
        assertEquals(GalleryViewPagerActivity::class.java.name, pager.component!!.className)
        assertEquals(1, pager.getIntExtra("ADAPTER_POSITION", -1))
    }

    @Test
    fun deleteRemovesTheMarkedFilesAndRebuildsTheGrid() {
        mark(0)
        mark(2)
        press(R.id.gallery_menu_delete)
        idle()

        // photos is ordered a, c, b. Cells 0 and 2 in name order are a.jpg and c.jpg, so only
        // b.jpg, the third entry, survives.
        assertEquals(listOf(false, false, true), photos.map { it.exists() })
        assertEquals(1, grid.adapter!!.itemCount)
        // The one cell left must not keep a mark from the deleted photos.
        assertEquals(View.INVISIBLE, markOf(grid.getChildAt(0)))
    }

    @Test
    fun afterScrollingMarksFollowTheirPhotos() {
        // Thirty more photos make the grid scroll past its first rows, so cell views get recycled
        // for other positions.
        val all = photos + writePhotos(activity, *Array(30) { "d$it.jpg" })
        // A new adapter rereads the folder, which now holds 33 photos.
        grid.adapter = GalleryRecyclerAdapterPicasso(activity)
        idle()
        val first = mark(0)
        grid.scrollBy(0, 2000)
        // The scrolled-out cell view must not carry its mark over to the photo it shows next.
        assertEquals(View.INVISIBLE, markOf(first))
        // The file is found through getChildAdapterPosition, because after scrolling child 1 is no
        // longer adapter position 1.
        val file = (grid.adapter as GalleryRecyclerAdapterPicasso).items[grid.getChildAdapterPosition(mark(1))]
        press(R.id.gallery_menu_share)
        assertEquals(file.name, started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single().lastPathSegment)
        press(R.id.gallery_menu_delete)
        // Of all 33 files, only the one marked after scrolling must be gone.
        assertEquals(listOf(file), all.filterNot { it.exists() })
    }

    @Test
    fun shareSendsTheMarkedPhotosAsContentUris() {
        // With nothing marked, share starts no activity at all.
        press(R.id.gallery_menu_share)
        assertNull(started())

        mark(0)
        mark(2)
        press(R.id.gallery_menu_share)
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URIs keep the name order of the marked photos: a, then c.
        assertEquals(listOf("a.jpg", "c.jpg"), uris.map { it.lastPathSegment })
        // The photos go out as content URIs whose authority is the package name, not as file
        // paths.
        assertTrue(uris.all { it.scheme == "content" && it.authority == "com.alnetra.murav5.camerabigbutton" })
    }

    @Test
    fun upAndBackOpenTheCameraScreen() {
        // clickMenuItem returns true only if the home item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertEquals(CameraActivity::class.java.name, activity.supportParentActivityIntent!!.component!!.className)

        // Back must finish the gallery and start CameraActivity explicitly.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(CameraActivity::class.java.name, started()!!.component!!.className)
    }
}
