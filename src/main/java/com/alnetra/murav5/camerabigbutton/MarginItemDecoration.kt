package com.alnetra.murav5.camerabigbutton

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Puts the same margin round each cell of the grid.
class MarginItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every side gets space, so neighbouring cells sit 2 × space apart and the edge cells only
        // space.
        outRect.set(space, space, space, space)
    }
}
