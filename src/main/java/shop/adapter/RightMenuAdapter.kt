/*
 * Feeds a RecyclerView with ChildItem entries, and each row shows the item's image and name.
 * onCreateViewHolder inflates the row and keeps the parent's Context in mContext for Glide. The
 * view holder looks up both views once, and binding then loads the image and sets the text. A tap
 * on a row's image sends its bound position to the listener registered through
 * setOnItemClickListener.
 */
package shop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dravivia.garmelix.R

import model.ChildItem

class RightMenuAdapter(private val data: MutableList<ChildItem>) :
        RecyclerView.Adapter<RightMenuAdapter.RightMenuViewHolder>() {

    lateinit var mContext: Context
    private var listener: RightMenuItemListener? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RightMenuViewHolder, position: Int) {
        // The image is decoded as a bitmap and scaled to fit within 300 by 474 pixels while
        // keeping its aspect ratio.
        Glide.with(mContext).asBitmap().load(data[position].image).fitCenter().override(300, 474)
            .into(holder.image)
        holder.name.text = data[position].name
        holder.image.setOnClickListener {
            onItemClick(this, position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RightMenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shop_details_menu_right, parent, false)
        mContext = parent.context
        return RightMenuViewHolder(view)
    }

    private fun onItemClick(adapter: RightMenuAdapter, position: Int, itemView: View?) {
        // If no listener has been set, the tap is dropped.
        if (listener != null) {
            listener?.onItemSelected(position)
        }
    }

    fun setOnItemClickListener(deviceCallBack: RightMenuItemListener) {
        listener = deviceCallBack
    }

    inner class RightMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_child_device)
        val name: TextView = itemView.findViewById(R.id.iv_child_name)
    }

    interface RightMenuItemListener {
        fun onItemSelected(position: Int)
    }
}
