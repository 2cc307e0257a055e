/*
 * Supplies the gallery grid's cells from a file list that is read once, when the adapter is
 * constructed, so showing changed files needs a new adapter. Each bind clears the cell's mark and
 * loads the image with Picasso. A tap opens GalleryViewPagerActivity at the cell's adapter
 * position. A long press toggles the itemChkBox visibility, which GalleryActivity reads as the
 * mark. The mark exists only as view state and is not kept in items.
 */
package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

class GalleryRecyclerAdapterPicasso(val context: Context) : RecyclerView.Adapter<GalleryRecyclerAdapterPicasso.ViewHolder>() {

    /**
     * Read once here; later file changes are not seen by this instance.
     */
    val items = ExistingImageReader().readCBBImages(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_row, parent, false)
        return ViewHolder(view, context)
    }

    /**
     * Each image is scaled and cropped to 400 by 400 before it is shown, so the full file is not
     * decoded for a grid cell. A recycled cell drops the mark of the image it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.longClickMenuDisable(holder.itemView)
        Picasso.get()
            .load(items[position])
            .resize(400,400)
            .centerCrop()
            .into(holder.imgView)
    }
    /**
     * The holder registers itself as the click and long-click listener of the whole item view.
     */
    class ViewHolder(view: View, val appContext: Context) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        val imgView: ImageView = view.findViewById(R.id.itemImage)

        override fun onClick(v: View) {
            val intent = Intent(appContext, GalleryViewPagerActivity::class.java)
            // The pager activity reads the list again through readCBBImages and uses this value as
            // its starting index.
            intent.putExtra("ADAPTER_POSITION", adapterPosition)
            appContext.startActivity(intent)
            // Leaving a cell through a tap clears its mark.
            longClickMenuDisable(v)
        }

        /**
         * Returning true consumes the long press, so no click follows it.
         */
        override fun onLongClick(v: View?): Boolean {
            AdMan(appContext).addOneToCounter()
            when {
                // An INVISIBLE button becomes visible. A visible button, a missing button or a
                // null view all go to the else branch and end up invisible.
                v?.findViewById<ImageButton>(R.id.itemChkBox)?.visibility == View.INVISIBLE -> longClickMenuEnable(v)
                else -> longClickMenuDisable(v)
            }
            return true
        }

        private fun longClickMenuEnable(v: View?) {
            val checkBox: ImageButton? = v?.findViewById(R.id.itemChkBox)
            checkBox?.visibility = View.VISIBLE
        }

        fun longClickMenuDisable(v: View?) {
            val checkBox: ImageButton? = v?.findViewById(R.id.itemChkBox)
            checkBox?.visibility = View.INVISIBLE
        }

    }

}
