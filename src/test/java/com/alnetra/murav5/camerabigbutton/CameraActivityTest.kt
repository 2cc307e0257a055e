/*
 * Checks under Robolectric that the package's launch intent names CameraActivity, and that
 * clicking its one button starts GalleryActivity.
 */
package com.alnetra.murav5.camerabigbutton

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    @Test
    fun launcherStartsAndItsButtonOpensTheGallery() {
        val context = RuntimeEnvironment.getApplication()
        // The !! makes the test fail at once if the package declares no launch intent, since the
        // package manager then returns null.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(CameraActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(CameraActivity::class.java, launch).setup().get()
        activity.findViewById<Button>(R.id.cameraGalleryButton).performClick()
        // nextStartedActivity reads the intent the shadow recorded from startActivity, so the
        // gallery need not really open.
        assertEquals(GalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
