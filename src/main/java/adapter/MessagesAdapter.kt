/*
 * Shows chat messages as bubbles in a RecyclerView. Each row is laid out from its message's role:
 * role 0 goes on the right with the own-message backgrounds, and any other role goes on the left
 * with its text below the delay layout. Content beginning with "img[" is shown as a picture loaded
 * by Glide, and tapping it opens PreviewImage with the URL. All other content, including empty
 * content, is shown as text. Holders are recycled, so each bind both adds and removes the relative
 * rules it relies on.
 */
package adapter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import app.util.ScreenUtils
import com.garmelix.doorbell.activity.PreviewImage
import com.garmelix.doorbell.bean.BeforeLoginMessage

/**
 * Reads messageList by index at bind time, and getItemCount is its size, so the list and the shown
 * rows must change together.
 */
class MessagesAdapter(
    var messageList: ArrayList<BeforeLoginMessage>,
    var context: Activity
) : RecyclerView.Adapter<MessagesAdapter.MyViewHolder>() {

    var count: Int = 0
    private var itemContentWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_message_before_login, parent, false)
        // Screen width minus 30 dp, recomputed for every new holder; for example, 1080 px at
        // density 3 gives 1080 - 90 = 990.
        itemContentWidth  = ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 30f)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val txtLp = holder.txt.layoutParams as RelativeLayout.LayoutParams
        val personLp = holder.person.layoutParams as RelativeLayout.LayoutParams
        val nameLp = holder.name.layoutParams as RelativeLayout.LayoutParams
        val timeLp = holder.time.layoutParams as RelativeLayout.LayoutParams
        val titleName = holder.itemNameLayout.layoutParams as RelativeLayout.LayoutParams
        val imageLp = holder.imageLayout.layoutParams as RelativeLayout.LayoutParams

        // Role 0 is drawn as the user's own message on the right; every other role value takes the
        // left-hand branch.
        if (messageList[position].role == 0){
            // Rules of the opposite side are removed as well as added, because a recycled holder
            // may still carry the other branch's rules, and both parent alignments together would
            // stretch the bubble.
            txtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            txtLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Undoes the BELOW rule that the other branch adds, so own text is not pushed under
            // the delay layout.
            txtLp.removeRule(RelativeLayout.BELOW)
            holder.txt.layoutParams = txtLp
            holder.txt.setBackgroundResource(R.drawable.round_talk_myself_bg)

            personLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            personLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.person.layoutParams = personLp
            holder.person.setBackgroundResource(R.mipmap.talk_ower_person)

            titleName.removeRule(RelativeLayout.RIGHT_OF)
            // Puts the name block to the left of the avatar, mirroring the RIGHT_OF rule of the
            // other side.
            titleName.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.itemNameLayout.layoutParams = titleName

            nameLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)

            timeLp.removeRule(RelativeLayout.RIGHT_OF)
            // The time sits left of the name on this side and right of it on the other.
            timeLp.addRule(RelativeLayout.LEFT_OF, R.id.name)

            imageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            imageLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.imageLayout.layoutParams = imageLp

            // The name is emptied for both roles, so only the time shows in the title.
            holder.name.text = ""
        }else {
            txtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            txtLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.txt.layoutParams = txtLp
            personLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            personLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.person.layoutParams = personLp
            holder.person.setBackgroundResource(R.mipmap.talk_other_person)

            titleName.removeRule(RelativeLayout.LEFT_OF)
            titleName.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.itemNameLayout.layoutParams = titleName

            // Only the right alignment is cleared here; no left rule is added to the name.
            nameLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            timeLp.removeRule(RelativeLayout.LEFT_OF)
            timeLp.addRule(RelativeLayout.RIGHT_OF, R.id.name)
            holder.txt.setBackgroundResource(R.drawable.round_talk_other_bg)
            // Sets the text rules a second time and adds BELOW delay_layout, so incoming text sits
            // under the delay layout.
            txtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            txtLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            txtLp.addRule(RelativeLayout.BELOW, R.id.delay_layout)
            holder.txt.layoutParams = txtLp
            imageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            imageLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.imageLayout.layoutParams = imageLp
            holder.name.text = ""
        }

        holder.time.text = messageList[position].sendTime

        // Null or empty content skips the image check and falls through to the text path below.
        if (!TextUtils.isEmpty(messageList[position].msgContent)) {
            // Image messages carry their URL wrapped as "img[...]"
            if (messageList[position].msgContent.startsWith("img[")){
                // Strips every "img[" and every "]", so "img[abc.jpg]" becomes "abc.jpg"; a "]"
                // inside the URL is removed too.
                val imageUrl = messageList[position].msgContent.replace("img[","").replace("]","")
                Glide.with(context)
                    .load(imageUrl)
                    .into(holder.image)
                holder.imageLayout.layoutParams = imageLp
                holder.imageLayout.visibility = View.VISIBLE
                // The text view is hidden so only the picture shows for an image message.
                holder.txt.visibility = View.GONE
                holder.image.setOnClickListener{
                    val intent = Intent(context, PreviewImage::class.java)
                    // The preview screen reads the URL under this extra key.
                    intent.putExtra("extra_chat_image_uri", imageUrl)
                    context.startActivity(intent)
                }
                // Returns early so the text path below does not hide the image again.
                return
            }
        }
        // Reset on every text bind because a recycled holder may last have shown an image.
        holder.imageLayout.visibility = View.GONE
        holder.txt.visibility = View.VISIBLE
        holder.txt.text = messageList[position].msgContent
    }

    /**
     * Looks up each view of the item once, when the holder is created.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt: TextView = itemView.findViewById(R.id.talk_txt)
        var name: TextView = itemView.findViewById(R.id.name)
        var person: ImageView = itemView.findViewById(R.id.item_person_img)
        var time: TextView = itemView.findViewById(R.id.time)
        var itemNameLayout: RelativeLayout = itemView.findViewById(R.id.item_title_name)
        var imageLayout: RelativeLayout = itemView.findViewById(R.id.talk_image_views)
        var image: ImageView = itemView.findViewById(R.id.talk_image)
    }
}
