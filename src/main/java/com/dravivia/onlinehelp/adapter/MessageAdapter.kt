/*
 * Renders a customer-service chat list in a RecyclerView. Every row inflates one shared layout
 * that holds views for all message kinds, and onBindViewHolder picks one kind per Message, showing
 * its views and hiding the rest. The kind is checked in a fixed order: img[ and embed[ text
 * prefixes, redeem-code cards, cloud-storage sale offers, rich-text pushes, satisfaction surveys,
 * then plain text; the sender name decides left or right alignment. User actions go back to the
 * host through OnItemClick, and redeem-card configs not yet in DoorbellApplication.redeemConfigs
 * are requested through RequestManager with this adapter handed to the callback. A shared
 * one-second Handler tick decrements count, which offsets the expiry times given to countdown
 * clock views, and those clocks are kept in expiryList and expiryNewList so pauseDownCountTimer
 * can pause them together.
 */
package com.dravivia.onlinehelp.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.CustomerServiceADDetailActivity
import com.dravivia.garmelix.activity.PreviewImage
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.dialog.TalkPopupView
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.net.RequestManager
import com.dravivia.onlinehelp.widget.TalkCloudStorageCard
import com.dravivia.onlinehelp.widget.TalkSurvey
import com.dravivia.timeticker.MyClockRedView
import com.dravivia.timeticker.MyClockView
import java.util.Locale
import org.json.JSONObject

/**
 * Holds the message list, the host callback and the Activity used for inflating, Glide loads,
 * string and colour lookups and starting activities. talks is public and can be swapped by
 * notifyData, and each bind and each click listener reads talks[position] again rather than
 * keeping the Message it was bound with.
 */
public class MessageAdapter (
    public var talks: ArrayList<Message>,
    private var onItemClick: OnItemClick,
    var context: Activity

) :
    RecyclerView.Adapter<MessageAdapter.MyViewHolder>() {

    /**
     * Starts at 0 and is decremented once per tick of mRunnable, so after n seconds it is -n.
     * Binds pass expiryTime + count*1000 to a clock; for example expiryTime 60000 with count -5
     * gives 55000.
     */
    public var count = 0
    /**
     * When true, onBindViewHolder attaches long-press listeners and makes the text bubble
     * non-selectable. setTalkLongClick changes it without rebinding, so it only applies to rows
     * bound afterwards.
     */
    private var isLongClick = false
    /**
     * Screen width minus 30 dp, computed in onCreateViewHolder; it sets the width and 16:9 height
     * of the rich-text push image.
     */
    private var itemContentWidth = 0
    /**
     * Multi-select mode: rows show a checkbox that follows Message.isSelected, and onLongPress
     * returns without showing a menu.
     */
    public var isSelectMore = false

    /**
     * Placeholder, fallback and error images are all view_default. It is built in
     * onCreateViewHolder, which RecyclerView runs before any bind, so the lateinit is set by the
     * time it is used; only the redeem card image applies it.
     */
    private lateinit var requestOptions:RequestOptions

    /**
     * Every MyClockRedView that a bind has registered, each added at most once because of the
     * contains checks; pauseDownCountTimer walks it to pause them all.
     */
    public var expiryList: ArrayList<MyClockRedView> = ArrayList()

    /**
     * The same registry for the MyClockView used by the cloud-storage sale row.
     */
    public var expiryNewList: ArrayList<MyClockView> = ArrayList()
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * adapter, and the tick runnable runs on that thread.
     */
    private val mHandler = Handler()
    /**
     * The self-rescheduling one-second tick; it is non-null once startDownCountTimer has created
     * it.
     */
    private var mRunnable: Runnable? = null

    /**
     * Looks up every view of every message kind once per inflated row. The as casts throw if
     * item_cs_message lacks an id or holds a different view class under it, so layout edits must
     * keep these ids and types in step with this holder.
     */
    public class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Root of the row; carries the long-press listener when long-press menus are enabled.
         */
        var itemViews = itemView.findViewById(R.id.item_views) as RelativeLayout

        var txt = itemView.findViewById(R.id.talk_txt) as TextView
        var timeAndName = itemView.findViewById(R.id.time_name) as TextView
        var image = itemView.findViewById(R.id.talk_image) as ImageView

        /**
         * Container for both img[ pictures and embed[ videos; videoIndicator is shown only for
         * embed[ content.
         */
        var imageLayout = itemView.findViewById(R.id.talk_image_views) as RelativeLayout
        var videoIndicator = itemView.findViewById(R.id.talk_image_in) as ImageView

        var person = itemView.findViewById(R.id.item_person_img) as ImageView
        var itemNameLayout = itemView.findViewById(R.id.item_title_name) as RelativeLayout
        var talksDate = itemView.findViewById(R.id.talks_date) as TextView

        /**
         * Buttons shown for img[ messages whose showButton is 1; No reports 0 and Yes reports 1
         * through onShowButtomClick.
         */
        var talkAgreenLayout = itemView.findViewById(R.id.talk_agreen_layout) as LinearLayout
        var talkAgreenNo = itemView.findViewById(R.id.talk_agreen_no) as Button
        var talkAgreenYes = itemView.findViewById(R.id.talk_agreen_yes) as Button

        /**
         * Redeem-code card: title, content, image, either the redeem button or the redeemed badge,
         * and a countdown made of delayLayout, expiryTime and the expiryClock GIF.
         */
        var redeemCodeLayout = itemView.findViewById(R.id.redeem_code_layout) as RelativeLayout
        var cardTitle = itemView.findViewById(R.id.card_title) as TextView
        var cardContent = itemView.findViewById(R.id.card_content) as TextView
        var cardImage = itemView.findViewById(R.id.card_image) as ImageView
        var redeemBt = itemView.findViewById(R.id.redeem_bt) as Button
        var redeemedLayout = itemView.findViewById(R.id.redeemed_layout) as LinearLayout
        var expiryTime = itemView.findViewById(R.id.expiry_time) as MyClockRedView
        var delayLayout = itemView.findViewById(R.id.delay_layout) as LinearLayout
        var expiryClock = itemView.findViewById(R.id.expiry_clock) as ImageView

        /**
         * Countdown used by img[ and embed[ rows, separate from the delayLayout/expiryTime pair
         * used by the card and rich-text rows.
         */
        var advertisementDelayLayout = itemView.findViewById(R.id.advertisement_delay_layout) as LinearLayout
        var advertisementExpiryTime = itemView.findViewById(R.id.advertisement_expiry_time) as MyClockRedView
        var advertisementExpiryClock = itemView.findViewById(R.id.advertisement_expiry_clock) as ImageView

        //商家推送
        var pushNotifyLayout = itemView.findViewById(R.id.push_notify_layout) as LinearLayout
        /**
         * Rich-text push card: title, brief, image and the jump URL text, all filled from
         * Message.talkRichText.
         */
        var pushNotifyTitle = itemView.findViewById(R.id.push_notify_title) as TextView
        var pushNotifyContent = itemView.findViewById(R.id.push_notify_content) as TextView
        var pushNotifyImage = itemView.findViewById(R.id.push_notify_image) as ImageView
        var pushNotifyLink = itemView.findViewById(R.id.push_notify_link) as TextView
        /**
         * Promotion toggle whose background, text, icon and text colour follow
         * DoorbellApplication.mPromotionValue at bind time.
         */
        var notifySwitchLayout = itemView.findViewById(R.id.notify_switch_layout) as LinearLayout
        var advertiseLayout = itemView.findViewById(R.id.advertise_layout) as RelativeLayout
        var notifySwitchTxt = itemView.findViewById(R.id.notify_switch_txt) as TextView
        var notifySwitchImg = itemView.findViewById(R.id.notify_switch_img) as ImageView

        //checkbox
        var checkbox = itemView.findViewById(R.id.checkbox) as ImageView
        //新购买云服务推送
        var purchaseLayout = itemView.findViewById(R.id.purchase_layout) as LinearLayout
        /**
         * Cloud-service purchase card with trial title, service days, cycle days and a buy button.
         */
        var purchaseTitle = itemView.findViewById(R.id.purchase_title) as TextView
        var purchaseServiceTxt = itemView.findViewById<TextView>(R.id.service_day)
        var purchaseCycleTxt = itemView.findViewById<TextView>(R.id.cycle_day)
        var purchaseBt = itemView.findViewById<Button>(R.id.purchase_bt)

        //新云服务推广
        var advertiseSaleLayout = itemView.findViewById(R.id.advertise_sale_layout) as RelativeLayout
        /**
         * Sale offer row; expirySaleTime is a MyClockView and is tracked in expiryNewList rather
         * than expiryList.
         */
        var purchaseSaleTitle = itemView.findViewById(R.id.purchase_sale_title) as TextView
        var expirySaleTime = itemView.findViewById(R.id.expiry_sale_time) as MyClockView
        var purchasePriceTv = itemView.findViewById(R.id.purchase_price_tv) as TextView
        var purchaseTotlePriceTv = itemView.findViewById(R.id.purchase_totle_price_tv) as TextView
        var serviceSaleDay = itemView.findViewById(R.id.service_sale_day) as TextView
        var cycleSaleDay = itemView.findViewById(R.id.cycle_sale_day) as TextView
        var purchaseSaleBt = itemView.findViewById(R.id.purchase_sale_bt) as Button

        //评价UI
        var talkSatisfactionSurveyViews = itemView.findViewById(R.id.talk_satisfaction_survey_views) as LinearLayout
        /**
         * Five stars; for a rating r, stars 1 to r get star_m2 and the rest star_m1.
         */
        var star1 = itemView.findViewById(R.id.satisfaction_survey_star1) as ImageView
        var star2 = itemView.findViewById(R.id.satisfaction_survey_star2) as ImageView
        var star3 = itemView.findViewById(R.id.satisfaction_survey_star3) as ImageView
        var star4 = itemView.findViewById(R.id.satisfaction_survey_star4) as ImageView
        var star5 = itemView.findViewById(R.id.satisfaction_survey_star5) as ImageView

        /**
         * The two answer options: tapping surveyZLayout1 records solved = 1 and surveyZLayout2
         * records solved = 0.
         */
        var surveyZLayout1 = itemView.findViewById(R.id.survey_z_layout1) as LinearLayout
        var surveyZLayout2 = itemView.findViewById(R.id.survey_z_layout2) as LinearLayout
        var surveyZImg1 = itemView.findViewById(R.id.survey_z_img1) as ImageView
        var surveyZImg2 = itemView.findViewById(R.id.survey_z_img2) as ImageView
        var surveyZTxt1 = itemView.findViewById(R.id.survey_z_txt1) as TextView
        var surveyZTxt2 = itemView.findViewById(R.id.survey_z_txt2) as TextView


    }

    /**
     * Inflates item_cs_message for every row, since this class does not override getItemViewType.
     * RequestOptions and itemContentWidth are recomputed with the same values on each holder
     * creation. startDownCountTimer is called every time but only schedules the tick while
     * mRunnable is null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val talksView: View =
            LayoutInflater.from(context).inflate(R.layout.item_cs_message, parent, false)
        requestOptions = RequestOptions()
        requestOptions.placeholder(R.mipmap.view_default)
        requestOptions.fallback(R.mipmap.view_default)
        requestOptions.error(R.mipmap.view_default)
        val screenSizes = DensityUtils.getScreenSize(context)
        // If screenSizes[0] is 1080 and dip2px returns 90 for 30 dp, itemContentWidth becomes 990.
        itemContentWidth = screenSizes[0]-DensityUtils.dip2px(context!!,30f)

        startDownCountTimer()
        return MyViewHolder(talksView)
    }

    /**
     * Removes the pending tick from mHandler, so count stops changing, then asks every clock in
     * both registries to pause.
     */
    public fun pauseDownCountTimer(){
        if(mRunnable != null)mHandler.removeCallbacks(mRunnable!!)
        if(expiryList.size > 0){
            for (i in expiryList.indices){
                expiryList?.get(i)?.pauseDownCountTimer()
            }
        }
        if(expiryNewList.size > 0){
            for(i in expiryNewList.indices){
                expiryNewList?.get(i)?.pauseDownCountTimer()
            }
        }
    }
    /**
     * Creates the tick and posts it one second out; the runnable decrements count and reposts
     * itself every 1000 ms, so count keeps falling for as long as it stays scheduled. Calls made
     * while mRunnable is already set do nothing.
     */
    public fun startDownCountTimer(){
        if(mRunnable == null){
            mRunnable = Runnable { //执行后续操作
                count--
                mHandler.postDelayed(mRunnable!!, 1000) //为实现倒计时效果  再此添加延时回调
            }
            //即 Handler  开始执行倒计时任务
            mHandler.postDelayed(mRunnable!!, 1000)
        }
    }

    /**
     * Size of talks, or 0 when the list is empty.
     */
    override fun getItemCount(): Int {
        return if ((talks?.size ?: 0) > 0) talks?.size ?: 0 else 0
    }
    /**
     * Binds one row. Holders are recycled and all kinds share one layout, so each branch sets
     * visibility for the views it uses and hides the others, and both sides of the left/right
     * split add one rule and remove its opposite. Click listeners capture position and look up
     * talks[position] when clicked, which is what the RecyclerView lint suppression covers.
     */
    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Long-press on the bubble or the image opens onLongPress, except for img[ content;
        // returning true consumes the event either way.
        if (isLongClick) {
            holder.itemViews.setOnLongClickListener {
                val txt = talks?.get(position)?.contentTXT
                if (txt != null && !txt.startsWith("img[")){
                    onLongPress(holder, position)
                }
                true
            }
            holder.image.setOnLongClickListener {
                val txt = talks?.get(position)?.contentTXT
                if (txt != null && !txt.startsWith("img[")){
                    onLongPress(holder, position)
                }
                true
            }
        }
        // These are the views' own LayoutParams objects, so rules added here stay on the recycled
        // view until a later bind removes them.
        var params: RelativeLayout.LayoutParams =
            holder.txt.layoutParams as RelativeLayout.LayoutParams
        var paramsPersonImg: RelativeLayout.LayoutParams =
            holder.person.layoutParams as RelativeLayout.LayoutParams
        var paramsImage: RelativeLayout.LayoutParams =
            holder.imageLayout.layoutParams as RelativeLayout.LayoutParams
        var paramsItemName: RelativeLayout.LayoutParams =
            holder.itemNameLayout.layoutParams as RelativeLayout.LayoutParams

        var paramsTAN: RelativeLayout.LayoutParams =
            holder.timeAndName.layoutParams as RelativeLayout.LayoutParams
        var paramsdate: RelativeLayout.LayoutParams =
            holder.talksDate.layoutParams as RelativeLayout.LayoutParams
        var paramsTSS: RelativeLayout.LayoutParams =
            holder.talkSatisfactionSurveyViews.layoutParams as RelativeLayout.LayoutParams

        // 区分消息的左右
        if (talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
            talks?.get(position)?.fromName != Config.mCurrentLoginUserName) {
            // Treated as the other party's message only when fromName matches neither
            // DoorbellApplication.mUserName nor Config.mCurrentLoginUserName; the same two-name
            // test reappears in the card, offer and survey branches and in onLongPress.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            holder.txt.setLayoutParams(params)
            paramsImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            paramsImage.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.imageLayout.setLayoutParams(paramsImage)


            paramsPersonImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            paramsPersonImg.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            holder.person.setLayoutParams(paramsPersonImg)

            holder.person.setBackgroundResource(R.mipmap.talk_other_person)

            // The name row sits right of the avatar; the LEFT_OF rule set for own messages is
            // removed first so the two rules never coexist.
            paramsItemName.removeRule(RelativeLayout.LEFT_OF)
            paramsItemName.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)

            holder.itemNameLayout.setLayoutParams(paramsItemName)



            paramsTAN.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            // Date follows the sender name on the other party's side.
            paramsdate.removeRule(RelativeLayout.LEFT_OF)
            paramsdate.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)

            holder.txt.setBackgroundResource(R.drawable.round_talk_other_bg)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The bubble goes below delay_layout so a visible countdown sits above it. This one
            // params object is then applied to txt, pushNotifyLayout and redeemCodeLayout, so
            // those three views share the same instance and its rules.
            params.addRule(RelativeLayout.BELOW,R.id.delay_layout)
            holder.timeAndName.visibility = View.VISIBLE

            holder.txt.setLayoutParams(params)
            holder.pushNotifyLayout.setLayoutParams(params)
            holder.redeemCodeLayout.setLayoutParams(params)
            paramsTSS.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            paramsTSS.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkSatisfactionSurveyViews.setLayoutParams(paramsTSS)
        } else {
            // Own message: the mirror of the rules above, with the bubble, avatar and image on the
            // right, the name row left of the avatar and the sender name hidden.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.txt.setLayoutParams(params)
            holder.txt.setBackgroundResource(R.drawable.round_talk_myself_bg)

            paramsPersonImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            paramsPersonImg.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)

            holder.person.setLayoutParams(paramsPersonImg)

            holder.person.setBackgroundResource(R.mipmap.talk_ower_person)

            paramsItemName.removeRule(RelativeLayout.RIGHT_OF)
            paramsItemName.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.itemNameLayout.setLayoutParams(paramsItemName)

            paramsImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            paramsImage.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.imageLayout.setLayoutParams(paramsImage)

            paramsTAN.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            paramsdate.removeRule(RelativeLayout.RIGHT_OF)
            paramsdate.addRule(RelativeLayout.LEFT_OF, R.id.time_name)

            // Own messages hide the sender name; the date stays and is placed left of time_name.
            holder.timeAndName.setVisibility(View.GONE)
            paramsTSS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            paramsTSS.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkSatisfactionSurveyViews.setLayoutParams(paramsTSS)
        }
        // Kinds are tested in order and the first match wins, so the img[ and embed[ prefixes on
        // contentTXT take priority over any structured field the same Message carries.
        val txt = talks?.get(position)?.contentTXT
        if (!TextUtils.isEmpty(txt) && txt!!.startsWith("img[")){
            // Strips the marker, so img[abc.jpg] becomes abc.jpg; replace drops every ] in the
            // string, not only the closing one.
            val imageUrl = txt.replace("img[", "").replace("]", "")
            // Loads the stripped address into the image view; no RequestOptions are applied here,
            // so no placeholder is set for chat pictures.
            Glide.with(context)
                .load(imageUrl)
                .into(holder.image)

            holder.imageLayout.setLayoutParams(paramsImage)

            holder.imageLayout.visibility = View.VISIBLE
            holder.txt.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE

            // expiryTime must be non-null here because of the !!. A positive value shows the
            // advertisement countdown, and the clock is seeded with expiryTime + count*1000 and
            // started only the first time this view enters expiryList, so a rebind of the same
            // holder leaves its clock running untouched.
            if (talks?.get(position)?.expiryTime!! > 0) {
                Glide.with(context)
                    .load(R.mipmap.delay_clock)
                    .into(holder.advertisementExpiryClock)
                holder.advertisementDelayLayout.visibility = View.VISIBLE
                if (!expiryList.contains(holder.advertisementExpiryTime)) {
                    expiryList?.add(holder.advertisementExpiryTime)
                    holder.advertisementExpiryTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                    holder.advertisementExpiryTime.startDownCountTimer()
                }
            } else {
                // No expiry: both countdown layouts are hidden and the card clock on this holder
                // is paused, since a recycled holder may have run one.
                holder.advertisementDelayLayout.visibility = View.GONE
                holder.expiryTime.pauseDownCountTimer()
                holder.delayLayout.visibility = View.GONE
                holder.advertisementDelayLayout.visibility = View.GONE
            }
            // showButton 1 shows the No/Yes buttons; any other value hides them.
            if (talks?.get(position)?.showButton == 1) {
                holder.talkAgreenLayout.visibility = View.VISIBLE

            } else {
                holder.talkAgreenLayout.visibility = View.GONE
            }
            // Tapping the picture opens PreviewImage with the stripped address under the extra key
            // extra_chat_image_uri.
            holder.image.setOnClickListener {
                val intent =
                    Intent(context, PreviewImage::class.java)
                intent.putExtra(
                    "extra_chat_image_uri",
                    imageUrl
                )
                context.startActivity(intent)
            }
            holder.talkAgreenNo.setOnClickListener {
                onItemClick.onShowButtomClick(0)
            }
            holder.talkAgreenYes.setOnClickListener {
                onItemClick.onShowButtomClick(1)
            }
            // Hides the views of the other kinds that a recycled holder may still show.
            holder.notifySwitchLayout.visibility = View.GONE
            holder.videoIndicator.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE
        }else if (!TextUtils.isEmpty(txt) && txt!!.startsWith("embed[")){
            // embed[ content is handled as a video: the marker is stripped the same way as img[,
            // the address is loaded with Glide into the image view and the play indicator is made
            // visible below.
            val imageUrl = txt.replace("embed[", "").replace("]", "")
            Glide.with(context)
                .load(imageUrl)
                .into(holder.image)

            holder.imageLayout.setLayoutParams(paramsImage)

            holder.imageLayout.visibility = View.VISIBLE
            holder.advertiseLayout.visibility = View.GONE
            holder.txt.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE

            if (talks?.get(position)?.expiryTime!! > 0) {

                holder.advertisementDelayLayout.visibility = View.VISIBLE
                // Unlike the img[ branch, a holder whose clock is already registered gets that
                // clock paused and its countdown hidden on rebind.
                if (!expiryList.contains(holder.advertisementExpiryTime)) {
                    expiryList?.add(holder.advertisementExpiryTime)
                    holder.advertisementExpiryTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                    holder.advertisementExpiryTime.startDownCountTimer()
                }else{
                    holder.advertisementExpiryTime.pauseDownCountTimer()
                    holder.advertisementDelayLayout.visibility = View.GONE
                }
            } else {
                holder.advertisementDelayLayout.visibility = View.GONE
                holder.expiryTime.pauseDownCountTimer()
                holder.delayLayout.visibility = View.GONE
                holder.advertisementDelayLayout.visibility = View.GONE
            }

            // The tap hands the address to any app that handles ACTION_VIEW with type video/mp4;
            // startActivity throws ActivityNotFoundException when no app matches.
            holder.image.setOnClickListener {
                val uri = Uri.parse(imageUrl)
                val intent = Intent(Intent.ACTION_VIEW)
                LogUtil.v("URI:::::::::",uri.toString())
                intent.setDataAndType(uri, "video/mp4")
                context.startActivity(intent)
            }
            holder.notifySwitchLayout.visibility = View.GONE
            holder.videoIndicator.visibility = View.VISIBLE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE

        }
        else if(talks?.get(position)?.cloudStorageCard != null
            && talks?.get(position)?.cloudStorageCard!!.cardId.isNotEmpty() &&
            (talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName)){
            // Redeem-code card from the other party with a non-empty cardId. Its text and images
            // come from a JSON config in DoorbellApplication.redeemConfigs keyed by the card id in
            // upper case.
            holder.txt.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.VISIBLE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE

            // Plays the delay_clock resource as a GIF in the card countdown icon.
            Glide.with(context)
                .asGif()
                .load(R.mipmap.delay_clock)
                .into(holder.expiryClock)
            var redeemConfigs = DoorbellApplication.redeemConfigs
            // Upper-casing with Locale.US keeps the key independent of the device locale; a cardId
            // of abcd1234efgh is looked up as ABCD1234EFGH.
            var cardConfig = redeemConfigs.get(talks?.get(position)?.cloudStorageCard?.cardId?.toUpperCase(Locale.US))
            if (cardConfig != null){
                // getCloudCardByJson returns a card even when the JSON has no usable content, in
                // which case its fields stay at TalkCloudStorageCard's defaults.
                val cardConfig = getCloudCardByJson(cardConfig,position)
                if (cardConfig != null){
                    holder.cardTitle.setText(cardConfig.cardTitle)
                    holder.cardContent.setText(cardConfig.cardContent)
                    Glide.with(context)
                        .load(cardConfig.cardUrl)
                        .apply(requestOptions)
                        .into(holder.cardImage)
                    // Not yet redeemed: the button reports the row position and cardId through
                    // onResult, and the countdown is reseeded with expiryTime + count*1000 and
                    // restarted on every bind, unlike the img[ branch.
                    if (!cardConfig.isRedeem){
                        holder.redeemBt.visibility = View.VISIBLE
                        holder.redeemedLayout.visibility = View.GONE
                        holder.redeemBt.setOnClickListener {
                            var cardId = talks?.get(position)?.cloudStorageCard?.cardId!!
                            onItemClick.onResult(position,cardId)
                        }
                        if (talks?.get(position)?.expiryTime!! > 0) {
                            holder.delayLayout.visibility = View.VISIBLE
                            holder.advertisementDelayLayout.visibility = View.GONE
                            if (!expiryList.contains(holder.expiryTime)) {
                                expiryList?.add(holder.expiryTime)
                            }
                            holder.expiryTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                            holder.expiryTime.startDownCountTimer()
                        } else {
                            holder.expiryTime.pauseDownCountTimer()
                            holder.delayLayout.visibility = View.GONE
                            holder.advertisementDelayLayout.visibility = View.GONE
                        }
                    }else{
                        // Redeemed: the badge replaces the button and the countdown is paused and
                        // hidden.
                        holder.delayLayout.visibility = View.GONE
                        holder.redeemBt.visibility = View.GONE
                        holder.redeemedLayout.visibility = View.VISIBLE
                        holder.expiryTime.pauseDownCountTimer()
                        holder.advertisementDelayLayout.visibility = View.GONE
                    }
                }
            }else{
                // No config yet: the raw text is shown and the config is requested once per
                // message. isAsync is set before the request, so later rebinds of this message do
                // not send it again.
                holder.txt.visibility = View.VISIBLE
                holder.notifySwitchLayout.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.redeemBt.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE
                holder.txt.setText(talks?.get(position)?.contentTXT)
                if (!talks?.get(position)?.isAsync!!){
                    talks?.get(position)?.isAsync  = true
                    var cardId = talks?.get(position)?.cloudStorageCard?.cardId!!
                    getConfigsByRedeem(context,cardId,position)
                }
            }

        }else if ((talks?.get(position)?.cloudStorage != null && talks?.get(position)?.cloudStorage!!.serviceDay >0)
            && (talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName)){
            // Sale offer from the other party with serviceDay > 0. The price line takes one of
            // three forms: price as "A|B", a firstPrice, or neither, which shows the trial layout.
            holder.imageLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.delayLayout.visibility = View.GONE
            holder.advertisementDelayLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.VISIBLE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE
            holder.txt.visibility = View.GONE

            if (talks?.get(position)?.cloudStorage?.price != null && talks?.get(position)?.cloudStorage?.price?.length!! > 0){
                // With price "19.99|9.99", the part before the first | shows struck through as the
                // original price and the part after as the current price, each prefixed with $. If
                // | is absent or at index 0, indexOf is not > 0 and neither price view is updated,
                // only the day counts.
                if (talks?.get(position)?.cloudStorage?.price?.indexOf("|")!! > 0){
                    var pricesA = talks?.get(position)?.cloudStorage?.price!!.substring(0,
                        talks?.get(position)?.cloudStorage?.price?.indexOf("|")!!
                    )
                    var pricesB = talks?.get(position)?.cloudStorage?.price!!.substring(
                        talks?.get(position)?.cloudStorage?.price?.indexOf("|")!!+1,talks?.get(position)?.cloudStorage?.price!!.length)
                    // Assigning paint.flags sets strike-through on the original price; invalidate
                    // redraws the view with it.
                    holder.purchaseTotlePriceTv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    holder.purchaseTotlePriceTv.invalidate()
                    holder.purchasePriceTv.setText("\$${pricesB}")
                    holder.purchaseTotlePriceTv.setText("\$${pricesA}")
                }
                holder.serviceSaleDay.setText("${talks?.get(position)?.cloudStorage?.serviceDay}")
                holder.cycleSaleDay.setText("${talks?.get(position)?.cloudStorage?.cycleDays}")
            }else if(talks?.get(position)?.cloudStorage?.firstPrice != null && talks?.get(position)?.cloudStorage?.firstPrice?.length!! > 0){
                // First-purchase offer: a single price line made of firstPrice followed by
                // purchase_first_price_txt, in commonTextColor, with the separate current price
                // hidden.
                holder.purchaseSaleTitle.setText(context.getString(R.string.purchase_sale_title))
                holder.purchasePriceTv.visibility = View.GONE

                var pricesA = "\$${talks?.get(position)?.cloudStorage?.firstPrice}${context.getString(R.string.purchase_first_price_txt)}"
                holder.purchaseTotlePriceTv.setText(pricesA)
                holder.purchaseTotlePriceTv.setTextColor(context.getColor(R.color.commonTextColor))
                holder.serviceSaleDay.setText("${talks?.get(position)?.cloudStorage?.serviceDay}")
                holder.cycleSaleDay.setText("${talks?.get(position)?.cloudStorage?.cycleDays}")
                holder.purchaseSaleBt.setText("${talks?.get(position)?.cloudStorage?.cycleDays}")
            }else{
                // Trial offer: the title is formatted with trialDays and the price line shows 0.00
                // in purchase_price_color.
                holder.purchaseSaleTitle.setText(String.format(context.getString(R.string.message_purchase_title),talks?.get(position)?.cloudStorage?.trialDays))
                holder.purchasePriceTv.visibility = View.GONE
                holder.purchaseTotlePriceTv.setText("\$${String.format(context.getString(R.string.online_purchase_purchase_price_average),"0.00")}")
                holder.purchaseTotlePriceTv.setTextColor(context.getColor(R.color.purchase_price_color))
                holder.serviceSaleDay.setText("${talks?.get(position)?.cloudStorage?.serviceDay}")
                holder.cycleSaleDay.setText("${talks?.get(position)?.cloudStorage?.cycleDays}")
            }
            // The button text is set on every path here, after the price branches, so this text is
            // the one the row finally shows.
            if(talks?.get(position)?.isBuy!!){
                holder.purchaseSaleBt.setText(context.getString(R.string.cloud_service_purchased))
                holder.purchaseSaleBt.setBackgroundResource(R.mipmap.purchased_bt_img)
            }else{
                if(talks?.get(position)?.cloudStorage?.firstPrice != null && talks?.get(position)?.cloudStorage?.firstPrice?.length!! > 0) {
                    holder.purchaseSaleBt.setText(context.getString(R.string.buy_now))
                }else{
                    holder.purchaseSaleBt.setText(context.getString(R.string.subscribe_now))
                    holder.purchaseSaleBt.setBackgroundResource(R.mipmap.purchase_bt_img)
                }
            }

            // Both the whole row and the button pass this Message's cloudStorage to
            // onCloudStorageClick.
            holder.advertiseSaleLayout.setOnClickListener {
                var cloudStorage = talks?.get(position)?.cloudStorage!!
                onItemClick.onCloudStorageClick(cloudStorage )
            }
            holder.purchaseSaleBt.setOnClickListener{
                var cloudStorage = talks?.get(position)?.cloudStorage!!
                onItemClick.onCloudStorageClick(cloudStorage)
            }

            // The sale countdown registers in expiryNewList and is reseeded with expiryTime +
            // count*1000 on every bind; without expiry it is paused.
            if (talks?.get(position)?.expiryTime!! > 0) {

                if (!expiryNewList.contains(holder.expirySaleTime)) {
                    expiryNewList?.add(holder.expirySaleTime)
                }
                holder.expirySaleTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                holder.expirySaleTime.startDownCountTimer()
            } else {
                holder.expirySaleTime.pauseDownCountTimer()
            }

        }else if((talks?.get(position)?.cloudStorage != null && talks?.get(position)?.cloudStorage!!.serviceDay >0)
            && (talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName)){

            Glide.with(context)
                .asGif()
                .load(R.mipmap.delay_clock)
                .into(holder.expiryClock)

            holder.txt.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.VISIBLE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.purchaseTitle.setText(String.format(context.getString(R.string.message_purchase_title),talks?.get(position)?.cloudStorage?.trialDays))
            holder.purchaseServiceTxt.setText("${talks?.get(position)?.cloudStorage?.serviceDay}")
            holder.purchaseCycleTxt.setText("${talks?.get(position)?.cloudStorage?.cycleDays}")
            holder.purchaseBt.setOnClickListener{
                var cloudStorage = talks?.get(position)?.cloudStorage!!
                onItemClick.onCloudStorageClick(cloudStorage)
            }
            if(talks?.get(position)?.isBuy!!){
                holder.purchaseBt.setText(context.getString(R.string.cloud_service_purchased))
                holder.purchaseBt.setBackgroundResource(R.drawable.btn_inside_grey_pre_bg)
                holder.purchaseBt.setTextColor(context.getColor(R.color.his_today_bg))
            }else{
                holder.purchaseBt.setText(context.getString(R.string.message_purchase_purchase_bt))
                holder.purchaseBt.setBackgroundResource(R.drawable.purchase_bt_bg)
                holder.purchaseBt.setTextColor(context.getColor(R.color.white_color))
            }
            if (talks?.get(position)?.expiryTime!! > 0) {
                if (!expiryList.contains(holder.expiryTime)) {
                    expiryList?.add(holder.expiryTime)
                }
                holder.expiryTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                holder.expiryTime.startDownCountTimer()
            } else {
                holder.expiryTime.pauseDownCountTimer()
                holder.delayLayout.visibility = View.GONE
                holder.advertisementDelayLayout.visibility = View.GONE
            }
        }
        else if(talks?.get(position)?.talkRichText != null && !TextUtils.isEmpty(talks?.get(position)?.talkRichText?.richTextJumpUrl)){
            // Rich-text push that has a jump URL: title, brief, URL text and image, plus the card
            // countdown and the promotion toggle styling.
            holder.txt.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.VISIBLE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE
            // Countdown handling matches the unredeemed card: register once in expiryList, then
            // reseed and restart on every bind.
            if (talks?.get(position)?.expiryTime!! > 0) {
                holder.delayLayout.visibility = View.VISIBLE
                holder.advertisementDelayLayout.visibility = View.GONE
                if (!expiryList.contains(holder.expiryTime)) {
                    expiryList?.add(holder.expiryTime)
                }
                holder.expiryTime.setDownCountTime(talks?.get(position)?.expiryTime!!+count*1000)
                holder.expiryTime.startDownCountTimer()
            } else {
                holder.expiryTime.pauseDownCountTimer()
                holder.delayLayout.visibility = View.GONE
                holder.advertisementDelayLayout.visibility = View.GONE
            }
            val paramsPN = holder.pushNotifyImage.layoutParams as LinearLayout.LayoutParams
            // Sizes the image to 16:9 at itemContentWidth; with a width of 990 the height is
            // 990*9/16 = 556 after integer division.
            paramsPN.height = itemContentWidth*9/16
            paramsPN.width = itemContentWidth
            holder.pushNotifyImage.setLayoutParams(paramsPN)
            Glide.with(context)
                .asGif()
                .load(R.mipmap.delay_clock)
                .into(holder.expiryClock)
            // talkRichText is captured at bind time, so the click below opens the URL of the
            // message bound here.
            var talkRichText = talks?.get(position)?.talkRichText
            holder.pushNotifyTitle.setText(talkRichText?.richTextTitle)
            holder.pushNotifyContent.setText(talkRichText?.richTextBrief)
            holder.pushNotifyLink.setText(talkRichText?.richTextJumpUrl)
            Glide.with(context)
                .load(talkRichText?.richTextImg1)
                .into(holder.pushNotifyImage)
            // Tapping the card opens CustomerServiceADDetailActivity with the jump URL under the
            // extra key jump_url.
            holder.pushNotifyLayout.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    var jumpUrl = talkRichText?.richTextJumpUrl
                    var intent = Intent(
                        context,
                        CustomerServiceADDetailActivity::class.java
                    )
                    intent.putExtra("jump_url", jumpUrl)
                    context.startActivity(intent)
                }
            })

            // mPromotionValue 0 selects the closed look; any other value selects the open look.
            if(DoorbellApplication.mPromotionValue == 0){
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_close_bg)
                holder.notifySwitchTxt.setText(R.string.drawer_promotion_tips_no)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_close)
                holder.notifySwitchTxt.setTextColor(context.resources.getColor(R.color.redeem_switch_close_txt))
            }else{
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_open_bg)
                holder.notifySwitchTxt.setText(R.string.drawer_promotion_tips)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_open)
                holder.notifySwitchTxt.setTextColor(context.resources.getColor(R.color.white_color))
            }
            // Reports the toggled value: 1 when mPromotionValue is 0, otherwise 0. The look only
            // changes after the host updates mPromotionValue and the row is bound again.
            holder.notifySwitchLayout.setOnClickListener {
                onItemClick.onNotifySwitchClick(if(DoorbellApplication.mPromotionValue == 0)1 else 0)
            }
        }else if(talks?.get(position)?.talkSurvey != null){
            // Satisfaction survey: shows the stored star rating and solved answer and lets the
            // user change them for a short time after the message.
            holder.txt.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.VISIBLE
            var star = talks?.get(position)?.talkSurvey?.getStar()!!
            var solved = talks?.get(position)?.talkSurvey?.getSolved()!!
            // solved 0 highlights option 2 and solved 1 highlights option 1, each with bg2, the _2
            // icon and white text; any other value, such as an unanswered survey, leaves both
            // options plain.
            if(solved == 0){
                holder.surveyZLayout1.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyZLayout2.setBackgroundResource(R.mipmap.survey_z_bg2)
                holder.surveyZImg1.setImageResource(R.mipmap.survey_z_img1)
                holder.surveyZImg2.setImageResource(R.mipmap.survey_z_img2_2)
                holder.surveyZTxt1.setTextColor(context.getColor(R.color.main_top_text))
                holder.surveyZTxt2.setTextColor(context.getColor(R.color.white_color))
            }else if(solved == 1){
                holder.surveyZLayout1.setBackgroundResource(R.mipmap.survey_z_bg2)
                holder.surveyZLayout2.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyZImg1.setImageResource(R.mipmap.survey_z_img1_2)
                holder.surveyZImg2.setImageResource(R.mipmap.survey_z_img2)
                holder.surveyZTxt1.setTextColor(context.getColor(R.color.white_color))
                holder.surveyZTxt2.setTextColor(context.getColor(R.color.main_top_text))
            }else{
                holder.surveyZLayout1.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyZLayout2.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyZImg1.setImageResource(R.mipmap.survey_z_img1)
                holder.surveyZImg2.setImageResource(R.mipmap.survey_z_img2)
                holder.surveyZTxt1.setTextColor(context.getColor(R.color.main_top_text))
                holder.surveyZTxt2.setTextColor(context.getColor(R.color.main_top_text))
            }
            // For example a rating of 3 fills stars 1 to 3; values outside 1 to 5, such as 0, show
            // all five empty.
            when(star){
                1->{
                    holder.star1.setImageResource(R.mipmap.star_m2)
                    holder.star2.setImageResource(R.mipmap.star_m1)
                    holder.star3.setImageResource(R.mipmap.star_m1)
                    holder.star4.setImageResource(R.mipmap.star_m1)
                    holder.star5.setImageResource(R.mipmap.star_m1)
                }
                2->{
                    holder.star1.setImageResource(R.mipmap.star_m2)
                    holder.star2.setImageResource(R.mipmap.star_m2)
                    holder.star3.setImageResource(R.mipmap.star_m1)
                    holder.star4.setImageResource(R.mipmap.star_m1)
                    holder.star5.setImageResource(R.mipmap.star_m1)
                }
                3->{
                    holder.star1.setImageResource(R.mipmap.star_m2)
                    holder.star2.setImageResource(R.mipmap.star_m2)
                    holder.star3.setImageResource(R.mipmap.star_m2)
                    holder.star4.setImageResource(R.mipmap.star_m1)
                    holder.star5.setImageResource(R.mipmap.star_m1)
                }
                4->{
                    holder.star1.setImageResource(R.mipmap.star_m2)
                    holder.star2.setImageResource(R.mipmap.star_m2)
                    holder.star3.setImageResource(R.mipmap.star_m2)
                    holder.star4.setImageResource(R.mipmap.star_m2)
                    holder.star5.setImageResource(R.mipmap.star_m1)
                }
                5->{
                    holder.star1.setImageResource(R.mipmap.star_m2)
                    holder.star2.setImageResource(R.mipmap.star_m2)
                    holder.star3.setImageResource(R.mipmap.star_m2)
                    holder.star4.setImageResource(R.mipmap.star_m2)
                    holder.star5.setImageResource(R.mipmap.star_m2)
                }
                else->{
                    holder.star1.setImageResource(R.mipmap.star_m1)
                    holder.star2.setImageResource(R.mipmap.star_m1)
                    holder.star3.setImageResource(R.mipmap.star_m1)
                    holder.star4.setImageResource(R.mipmap.star_m1)
                    holder.star5.setImageResource(R.mipmap.star_m1)
                }
            }
            // Each star and option tap is ignored once more than two minutes (120000 ms) have
            // passed since the message's timeMillis; a message at 1000000 accepts taps up to
            // 1120000. Otherwise the tap writes into the shared TalkSurvey, reports it through
            // onSurveyClick for the other party's message or onOwnerSurveyClick for one's own, and
            // rebinds every row.
            holder.star1.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setStar(1)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.star2.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setStar(2)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.star3.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setStar(3)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.star4.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setStar(4)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.star5.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setStar(5)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }

            // The options write solved rather than the star: this one stores 1 and the next stores
            // 0, with the same time limit and callback routing as the stars.
            holder.surveyZLayout1.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setSolved(1)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.surveyZLayout2.setOnClickListener{
                var time = System.currentTimeMillis()
                var ret = (time - talks?.get(position)?.timeMillis!!)
                if(ret > 2*60*1000L)return@setOnClickListener
                talks?.get(position)?.talkSurvey?.setSolved(0)
                if(talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                    talks?.get(position)?.fromName != Config.mCurrentLoginUserName){
                    onItemClick?.onSurveyClick(talks?.get(position)?.talkSurvey!!)
                }else{
                    onItemClick?.onOwnerSurveyClick(talks?.get(position)?.talkSurvey!!)
                }
                notifyDataSetChanged()
            }
            holder.talkSatisfactionSurveyViews.setOnClickListener{

            }
        }
        else{
            // Plain text: every special layout is hidden and contentTXT is shown in the bubble.
            holder.imageLayout.visibility = View.GONE
            holder.redeemBt.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.delayLayout.visibility = View.GONE
            holder.advertisementDelayLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseSaleLayout.visibility = View.GONE
            holder.talkSatisfactionSurveyViews.visibility = View.GONE
            holder.txt.visibility = View.VISIBLE
            holder.txt.setText(talks?.get(position)?.contentTXT)
        }
        // Sender name and date are set for every kind, whether or not the name is visible.
        holder.timeAndName.setText(talks?.get(position)?.fromName)
        holder.talksDate.setText(talks?.get(position)?.time)

        // In multi-select mode the checkbox follows isSelected, which must be non-null because of
        // the !!; outside it the checkbox is hidden.
        if (isSelectMore) {
            holder.checkbox.visibility = View.VISIBLE
            if (!talks?.get(position)?.isSelected!!)
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_uncheck)
            else
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_check)
        } else {
            holder.checkbox.visibility = View.GONE
        }
        // Text selection is turned off while long-press menus are enabled and turned on otherwise.
        if (isLongClick)
            holder.txt.setTextIsSelectable(false)
        else
            holder.txt.setTextIsSelectable(true)
    }

     /**
      * Switches multi-select mode and rebinds all rows so checkboxes appear or disappear at once.
      */
     fun setSeleteMoreTalk(isSelectMore: Boolean) {
        this.isSelectMore = isSelectMore
        notifyDataSetChanged()
    }

    /**
     * Callbacks to the host. This adapter calls onLongClick from the popup menu, onShowButtomClick
     * with 0 or 1, onSurveyClick or onOwnerSurveyClick, onNotifySwitchClick with the toggled
     * value, onCloudStorageClick with the offer, and onResult with the row position and card id
     * from the redeem button.
     */
    public interface OnItemClick {
        fun onLongClick(talk: Message, type: Int, position: Int)

        fun onShowButtomClick(vls: Int)
        fun onSurveyClick(survey: TalkSurvey)
        fun onOwnerSurveyClick(survey: TalkSurvey)
        fun onNotifySwitchClick(vls: Int)
        fun onCloudStorageClick(cloudStorage: CloudStorage )
        fun onResult(res: Int, content: String)
        fun onJumpUrlClick(url:String?)
    }

    /**
     * Only stores the flag; listeners and text selectability change on the next bind of each row.
     */
    fun setTalkLongClick(isLongClick: Boolean) {
        this.isLongClick = isLongClick
    }

    /**
     * Replaces the list reference rather than copying it and rebinds everything, so later changes
     * to the passed list show up on the next bind.
     */
    fun notifyData(talks: ArrayList<Message>) {
        this.talks = talks
        notifyDataSetChanged()
    }

    /**
     * type passed to onLongClick: 0 copy, 1 delete, 2 select, 3 confirm
     */
    fun onLongPress(holder: MyViewHolder, position: Int) {
        // Does nothing in multi-select mode, or for null, embed[ or CODESN: content, where the
        // prefix is matched in any letter case.
        if (!isSelectMore) {
            val contentTXT = talks!![position]!!.contentTXT
            if(contentTXT != null && !contentTXT.startsWith("embed[") && !contentTXT.uppercase(Locale.US).startsWith("CODESN:")){
                val popuView = TalkPopupView(context)
                val popupItemList = ArrayList<String>()
                var popnareaView: View = holder.txt
                // img[ content gets Delete and Select anchored on the image; other content gets a
                // single copy item anchored on the bubble.
                if(contentTXT.startsWith("img[")){
                    popnareaView = holder.image
                    popupItemList.add(context.getString(R.string.delete))
                    popupItemList.add(context.getString(R.string.tv_select))
                }else{
                    popupItemList.add(context.getString(R.string.copt_device_sn_tv))
                }
                // The boolean tells the popup whether the message is from the other party, by the
                // same two-name test as onBindViewHolder.
                popuView.showPopupListWindow(
                    popnareaView,
                    position,
                    0f,
                    0f,
                    popupItemList,
                    talks?.get(position)?.fromName != DoorbellApplication.mUserName &&
                            talks?.get(position)?.fromName != Config.mCurrentLoginUserName,
                    object : TalkPopupView.PopupListListener {
                        override fun showPopupList(
                            adapterView: View,
                            contextView: View,
                            contextPosition: Int
                        ): Boolean {
                            return true
                        }

                        override fun onPopupListClick(
                            contextView: View,
                            contextPosition: Int,
                            p: Int,
                        ) {
                            // The chosen item is identified by comparing its label with string
                            // resources, so resources with identical text map to the first
                            // matching branch.
                            if (context.getString(R.string.copt_device_sn_tv) == popupItemList[p]) {
                                onItemClick.onLongClick(talks!![position], 0, position)
                            } else if (context.getString(R.string.delete) == popupItemList[p]) {
                                onItemClick.onLongClick(talks!![position], 1, position)
                            } else if (context.getString(R.string.tv_select) == popupItemList[p]) {
                                onItemClick.onLongClick(talks!![position], 2, position)
                            } else if (context.getString(R.string.exchange_comfirm) == popupItemList[p]) {
                                onItemClick.onLongClick(talks!![position], 3, position)
                            }
                        }

                    })
            }
        }
    }

    /**
     * Requests the redeem config for a card code, provided the normalised code is exactly 12
     * characters long.
     */
    fun getConfigsByRedeem(  // 通过兑换码获取配置项
                                     context: Activity?,
                                     sn: String,
                                     postion:Int
    ) {
        // Spaces are removed first, then the code is upper-cased and CODESN: removed, so "codesn:
        // abcd 1234 efgh" becomes "CODESN:ABCD1234EFGH" and then "ABCD1234EFGH". Removing spaces
        // first means a space after the colon cannot stop the prefix from matching.
        var sn = sn
        sn = sn.replace(" ", "")
        sn = sn.uppercase(Locale.US).replace("CODESN:", "")
        // Any other length returns silently; no callback runs and the row keeps showing the raw
        // text.
        if (sn.length != 12) {
            return
        }
        // context must be non-null because of the !!. The callback receives the normalised code,
        // the context, this adapter and the row position.
        RequestManager.getInstance().getConfigsByRedeem(context!!,
            sn,
            GetConfigsByRedeemCallBack(sn, context,this,postion)
        )
    }

    /**
     * Builds a TalkCloudStorageCard from a redeem-config response. Fields are filled only when
     * resultCode is 0 and content is present; otherwise the new card is returned unfilled.
     * org.json throws JSONException if resultCode cannot be read as an int or content is not an
     * object.
     */
    fun getCloudCardByJson(jsonObject: JSONObject, position:Int):TalkCloudStorageCard{
        var cloudStorageCard: TalkCloudStorageCard = TalkCloudStorageCard()
        if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0 &&
            jsonObject.has("content") && jsonObject.getJSONObject(
                "content"
            ) != null
        ) {
            val jsonObjectRedeem =  jsonObject.getJSONObject(
                "content"
            )
            // product_name becomes the card content and title the card title, each with newlines
            // removed so they stay on one line.
            if(jsonObjectRedeem.has("product_name")){
                val cardContent = jsonObjectRedeem.get("product_name").toString()
                    .replace("\n", "")
                cloudStorageCard?.setCardContent(cardContent)
            }
            if(jsonObjectRedeem.has("title")){
                val cardTitle = jsonObjectRedeem.get("title").toString()
                    .replace("\n", "")
                cloudStorageCard?.setCardTitle(cardTitle)
            }
            // export_status 2 marks the card as redeemed and uses img2; any other status marks it
            // unredeemed and uses img1. Without export_status, neither the redeemed flag nor the
            // image address is set.
            if(jsonObjectRedeem.has("export_status")){
                if(jsonObjectRedeem.getInt("export_status") == 2){
                    cloudStorageCard?.setRedeem(true)
                    if(jsonObjectRedeem.has("img2")){
                        cloudStorageCard?.setCardUrl(jsonObjectRedeem.getString("img2"))
                    }
                }else{
                    cloudStorageCard?.setRedeem(false)
                    if(jsonObjectRedeem.has("img1")){
                        cloudStorageCard?.setCardUrl(jsonObjectRedeem.getString("img1"))
                    }
                }
            }
        }
        return cloudStorageCard
    }
}
