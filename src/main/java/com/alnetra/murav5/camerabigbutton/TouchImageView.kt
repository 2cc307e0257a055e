package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

// An image that the user zooms with a pinch; while it is not zoomed, swipes are left to the pager.
class TouchImageView(context: Context) : AppCompatImageView(context) {
    private val zoom = Matrix()
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (scaleType != ScaleType.MATRIX) {
                // The first pinch starts from the fitted image.
                zoom.set(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            // The zoom stays between 1x and 5x: at 4x, a factor of 1.5 gives 5, not 6.
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, 5f)
            // Scaling by the ratio around the fingers' midpoint turns the current scale into
            // newScale: going from 2 to 3 multiplies by 1.5.
            zoom.postScale(newScale / scale, newScale / scale, detector.focusX, detector.focusY)
            scale = newScale
            imageMatrix = zoom
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // While zoomed, the pager may not take the gesture, so panning or pinching doesn't turn
        // the page.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f)
        return true
    }
}
