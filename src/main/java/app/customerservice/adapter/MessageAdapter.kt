/*
 * Renders a customer-service chat as a RecyclerView list in which every row inflates one layout
 * that holds all message variants, and onBindViewHolder picks a variant per Message by testing its
 * fields in a fixed order: image marker, video marker, cloud-storage card, cloud-storage offer,
 * rich-text promotion, survey, link, then plain text. Each branch hides the other sections and
 * shows its own, because a recycled row keeps whatever the previous binding made visible. Taps and
 * long presses become calls on OnMessageActionListener or activity launches. A one-second Handler
 * ticker, started when the first holder is created, shifts every countdown clock, and
 * releaseClocks stops it and resets the registered clocks.
 */
package app.customerservice.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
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
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import account.AccountManager
import app.api.ServerApi
import talk.CloudStorageCard
import talk.TalkRichText
import talk.TalkSurvey
import com.bumptech.glide.request.RequestOptions
import app.util.DebugLog
import app.util.PreferenceUtils
import app.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.CustomerOnlineActivity
import com.garmelix.doorbell.activity.CustomerServiceADDetailActivity
import com.garmelix.doorbell.activity.PreviewImage
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.doorbell.widget.dialog.ContextMenuDialog
import com.garmelix.onlinehelp.bean.CloudStorage
import com.garmelix.onlinehelp.bean.Message
import com.garmelix.timeticker.MyClockRedView
import com.garmelix.timeticker.MyClockView
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.Locale

/**
 * The talks list is shown and also changed in place: binding sets isAsync on card messages, and
 * survey taps write rating and choice into the message's TalkSurvey before rebinding. The activity
 * is used for inflation, Glide requests, string and colour lookups and every activity launch, so
 * the adapter must not outlive it.
 */
class MessageAdapter(private var talks: ArrayList<Message>, private var listener: OnMessageActionListener, private var activity: Activity) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Rebuilt on every onCreateViewHolder call and read only by the card branch of
     * onBindViewHolder. RecyclerView always creates a holder before it binds one, so the lateinit
     * value is set before it is read.
     */
    private lateinit var requestOptions: RequestOptions
    // Seconds elapsed since the ticker started, counted downwards and added to every expiry time
    private var countdownSeconds = 0
    /**
     * Pixel width available to a row, recomputed on every holder creation and used only to size
     * the 16:9 promotion banner.
     */
    private var itemWidth = 0
    /**
     * Changed only through setReadOnly, which does not notify, so a new value applies only to rows
     * bound afterwards. It decides whether long-press menus are attached and whether talkText is
     * selectable.
     */
    private var readOnly = false
    /**
     * The setter rebinds every row so that checkboxes appear or disappear at once; showContextMenu
     * also returns early while this is true.
     */
    var selectMode = false
        set(selectMode) {
            field = selectMode
            notifyDataSetChanged()
        }
    /**
     * Null until the first startTicker call. releaseClocks removes its pending post but leaves the
     * field set, so after releaseClocks a further startTicker call starts nothing.
     */
    private var ticker: Runnable? = null
    /**
     * MyClockRedView instances that have been started at least once, each added only once.
     * releaseClocks walks this list to reset them.
     */
    private val redClocks: ArrayList<MyClockRedView> = ArrayList()
    /**
     * Holds the sale-offer MyClockView clocks, kept apart from redClocks because they are a
     * different view type; both lists are reset by releaseClocks.
     */
    private val clocks: ArrayList<MyClockView> = ArrayList()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * the ticker runs there; construct the adapter on the main thread.
     */
    private val handler: Handler = Handler()


    /**
     * Caches every view of item_cs_message once per holder. Every variant's views exist in each
     * row, and onBindViewHolder switches them between VISIBLE and GONE instead of using view
     * types.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val agreeLayout: LinearLayout
        val agreeNo: Button
        val agreeYes: Button
        val adDelayLayout: LinearLayout
        val adExpiryClock: ImageView
        val adExpiryTime: MyClockRedView
        val advertiseLayout: RelativeLayout
        val cardContent: TextView
        val cardImage: ImageView
        val cardTitle: TextView
        val checkbox: ImageView
        val cycleDay: TextView
        val cycleSaleDay: TextView
        val dateText: TextView
        val delayLayout: LinearLayout
        val expiryClock: ImageView
        val expiryTime: MyClockRedView
        val itemViews: RelativeLayout
        val notifySwitchImg: ImageView
        val notifySwitchLayout: LinearLayout
        val notifySwitchText: TextView
        val personImage: ImageView
        val pushNotifyContent: TextView
        val pushNotifyImage: ImageView
        val pushNotifyLayout: LinearLayout
        val pushNotifyLink: TextView
        val pushNotifyTitle: TextView
        val purchaseButton: Button
        val purchaseLayout: LinearLayout
        val purchasePrice: TextView
        val purchaseSaleButton: Button
        val purchaseSaleTitle: TextView
        val purchaseTitle: TextView
        val redeemButton: Button
        val redeemCodeLayout: RelativeLayout
        val redeemedLayout: LinearLayout
        val saleExpiryTime: MyClockView
        val saleLayout: RelativeLayout
        val satisfactionStar1: ImageView
        val satisfactionStar2: ImageView
        val satisfactionStar3: ImageView
        val satisfactionStar4: ImageView
        val satisfactionStar5: ImageView
        val serviceDay: TextView
        val serviceSaleDay: TextView
        val surveyImg1: ImageView
        val surveyImg2: ImageView
        val surveyLayout: LinearLayout
        val surveyLayout1: LinearLayout
        val surveyLayout2: LinearLayout
        val surveyTxt1: TextView
        val surveyTxt2: TextView
        val talkImage: ImageView
        val talkImageIn: ImageView
        val talkImageViews: RelativeLayout
        val talkText: TextView
        val talkTextLink: TextView
        val timeName: TextView
        val titleName: RelativeLayout
        val totalPrice: TextView

        init {
            this.itemViews = itemView.findViewById<RelativeLayout>(R.id.item_views)
            this.talkText = itemView.findViewById<TextView>(R.id.talk_txt)
            this.talkTextLink = itemView.findViewById<TextView>(R.id.talk_txt_link)
            this.timeName = itemView.findViewById<TextView>(R.id.time_name)
            this.talkImage = itemView.findViewById<ImageView>(R.id.talk_image)
            this.talkImageViews = itemView.findViewById<RelativeLayout>(R.id.talk_image_views)
            this.talkImageIn = itemView.findViewById<ImageView>(R.id.talk_image_in)
            this.personImage = itemView.findViewById<ImageView>(R.id.item_person_img)
            this.titleName = itemView.findViewById<RelativeLayout>(R.id.item_title_name)
            this.dateText = itemView.findViewById<TextView>(R.id.talks_date)
            this.agreeLayout = itemView.findViewById<LinearLayout>(R.id.talk_agreen_layout)
            this.agreeNo = itemView.findViewById<Button>(R.id.talk_agreen_no)
            this.agreeYes = itemView.findViewById<Button>(R.id.talk_agreen_yes)
            this.redeemCodeLayout = itemView.findViewById<RelativeLayout>(R.id.redeem_code_layout)
            this.cardTitle = itemView.findViewById<TextView>(R.id.card_title)
            this.cardContent = itemView.findViewById<TextView>(R.id.card_content)
            this.cardImage = itemView.findViewById<ImageView>(R.id.card_image)
            this.redeemButton = itemView.findViewById<Button>(R.id.redeem_bt)
            this.redeemedLayout = itemView.findViewById<LinearLayout>(R.id.redeemed_layout)
            this.expiryTime = itemView.findViewById<MyClockRedView>(R.id.expiry_time)
            this.delayLayout = itemView.findViewById<LinearLayout>(R.id.delay_layout)
            this.expiryClock = itemView.findViewById<ImageView>(R.id.expiry_clock)
            this.adDelayLayout = itemView.findViewById<LinearLayout>(R.id.advertisement_delay_layout)
            this.adExpiryTime = itemView.findViewById<MyClockRedView>(R.id.advertisement_expiry_time)
            this.adExpiryClock = itemView.findViewById<ImageView>(R.id.advertisement_expiry_clock)
            this.pushNotifyLayout = itemView.findViewById<LinearLayout>(R.id.push_notify_layout)
            this.pushNotifyTitle = itemView.findViewById<TextView>(R.id.push_notify_title)
            this.pushNotifyContent = itemView.findViewById<TextView>(R.id.push_notify_content)
            this.pushNotifyImage = itemView.findViewById<ImageView>(R.id.push_notify_image)
            this.pushNotifyLink = itemView.findViewById<TextView>(R.id.push_notify_link)
            this.notifySwitchLayout = itemView.findViewById<LinearLayout>(R.id.notify_switch_layout)
            this.advertiseLayout = itemView.findViewById<RelativeLayout>(R.id.advertise_layout)
            this.notifySwitchText = itemView.findViewById<TextView>(R.id.notify_switch_txt)
            this.notifySwitchImg = itemView.findViewById<ImageView>(R.id.notify_switch_img)
            this.checkbox = itemView.findViewById<ImageView>(R.id.checkbox)
            this.purchaseLayout = itemView.findViewById<LinearLayout>(R.id.purchase_layout)
            this.purchaseTitle = itemView.findViewById<TextView>(R.id.purchase_title)
            this.serviceDay = itemView.findViewById<TextView>(R.id.service_day)
            this.cycleDay = itemView.findViewById<TextView>(R.id.cycle_day)
            this.purchaseButton = itemView.findViewById<Button>(R.id.purchase_bt)
            this.saleLayout = itemView.findViewById<RelativeLayout>(R.id.advertise_sale_layout)
            this.purchaseSaleTitle = itemView.findViewById<TextView>(R.id.purchase_sale_title)
            this.saleExpiryTime = itemView.findViewById<MyClockView>(R.id.expiry_sale_time)
            this.purchasePrice = itemView.findViewById<TextView>(R.id.purchase_price_tv)
            this.totalPrice = itemView.findViewById<TextView>(R.id.purchase_totle_price_tv)
            this.serviceSaleDay = itemView.findViewById<TextView>(R.id.service_sale_day)
            this.cycleSaleDay = itemView.findViewById<TextView>(R.id.cycle_sale_day)
            this.purchaseSaleButton = itemView.findViewById<Button>(R.id.purchase_sale_bt)
            this.surveyLayout = itemView.findViewById<LinearLayout>(R.id.talk_satisfaction_survey_views)
            this.satisfactionStar1 = itemView.findViewById<ImageView>(R.id.satisfaction_survey_star1)
            this.satisfactionStar2 = itemView.findViewById<ImageView>(R.id.satisfaction_survey_star2)
            this.satisfactionStar3 = itemView.findViewById<ImageView>(R.id.satisfaction_survey_star3)
            this.satisfactionStar4 = itemView.findViewById<ImageView>(R.id.satisfaction_survey_star4)
            this.satisfactionStar5 = itemView.findViewById<ImageView>(R.id.satisfaction_survey_star5)
            this.surveyLayout1 = itemView.findViewById<LinearLayout>(R.id.survey_z_layout1)
            this.surveyLayout2 = itemView.findViewById<LinearLayout>(R.id.survey_z_layout2)
            this.surveyImg1 = itemView.findViewById<ImageView>(R.id.survey_z_img1)
            this.surveyImg2 = itemView.findViewById<ImageView>(R.id.survey_z_img2)
            this.surveyTxt1 = itemView.findViewById<TextView>(R.id.survey_z_txt1)
            this.surveyTxt2 = itemView.findViewById<TextView>(R.id.survey_z_txt2)
        }
    }

    /**
     * Callbacks through which the adapter hands user actions back to its owner; the adapter itself
     * only changes local display state and survey values.
     */
    interface OnMessageActionListener {
        /**
         * Receives 1 when the promotion switch is tapped while DoorbellApplication.promotionValue
         * is 0, and 0 otherwise.
         */
        fun onRedeemSwitch(state: Int)

        /**
         * Called from the redeem button of a card that is not yet exported, with the adapter
         * position and the card's unmodified cardId.
         */
        fun onCardDetail(position: Int, cardId: String)

        /**
         * choice is 0 for the agreeNo button and 1 for agreeYes. Hiding the buttons afterwards
         * depends on the PreferenceUtils flag read during binding.
         */
        fun onAgreeChoice(choice: Int, msgId: Long)

        /**
         * Called for survey taps on messages from the other party; onSurveyReply is used when the
         * sender matches the logged-in user. Both receive the same TalkSurvey instance after the
         * tapped value has been written into it.
         */
        fun onSurveySubmit(talkSurvey: TalkSurvey)

        /**
         * action is 0 for the R.string.copt_device_sn_tv item, 1 for delete, 2 for tv_select and 3
         * for exchange_comfirm, as matched by label in showContextMenu.
         */
        fun onMessageAction(talk: Message, action: Int, position: Int)

        /**
         * Fired from both the sale layout and its button, whether or not the message is marked
         * isBuy.
         */
        fun onCloudStorageSelected(cloudStorage: CloudStorage)

        fun onSurveyReply(talkSurvey: TalkSurvey)
    }

    /**
     * CheckResult is suppressed because the return values of the RequestOptions calls below are
     * not used. Each new holder also rebuilds the shared options and recomputes itemWidth.
     */
    @SuppressLint("CheckResult")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_cs_message, parent, false)
        this.requestOptions = RequestOptions()
        this.requestOptions.placeholder(R.mipmap.view_default)
        this.requestOptions.fallback(R.mipmap.view_default)
        this.requestOptions.error(R.mipmap.view_default)
        // screenSize is dereferenced with !!, so a null result from ScreenUtils throws here. Index
        // 0 is taken as the width: on a 1080 px screen where dp2px(30) returns 90, itemWidth
        // becomes 990.
        val screenSize = ScreenUtils.getScreenSize(activity)
        this.itemWidth = screenSize!!.get(0) - ScreenUtils.dp2px(activity, 30.0f)
        // Called for every holder, but startTicker only posts the first time because it checks for
        // an existing ticker.
        startTicker()
        return MessageViewHolder(view)
    }

    /**
     * getColor(int) on the activity needs API 23, hence the annotation. Binding first fixes left
     * or right alignment by sender, then runs exactly one content branch, then applies the shared
     * name, date, checkbox and selectability settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // Long-press menus are attached only in read-only mode, and cleared otherwise.
        if (this.readOnly) {
            // The lambdas read talks by the position captured at bind time. Returning true
            // consumes the press, so a null text or an image marker gets no menu from these two
            // views.
            holder.itemViews.setOnLongClickListener {
                val text: String? = this.talks.get(position).contentTXT
                if (!(text != null && !text.contains("img["))) {
                    return@setOnLongClickListener true
                }
                showContextMenu(holder, position)
                true
            }
            holder.talkImage.setOnLongClickListener {
                val text: String? = this.talks.get(position).contentTXT
                if (!(text != null && !text.contains("img["))) {
                    return@setOnLongClickListener true
                }
                showContextMenu(holder, position)
                true
            }
        } else {
            holder.itemViews.setOnLongClickListener(null)
            holder.talkImage.setOnLongClickListener(null)
        }
        // Each of these is the view's own LayoutParams object, so addRule and removeRule change
        // the holder's live params. Rules survive recycling, which is why every addRule below is
        // paired with removing the opposite rule.
        val talkTextPrams = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val personImagePrams = holder.personImage.getLayoutParams() as RelativeLayout.LayoutParams
        val talkImagePrams = holder.talkImageViews.getLayoutParams() as RelativeLayout.LayoutParams
        val titleUserNamePrams = holder.titleName.getLayoutParams() as RelativeLayout.LayoutParams
        val timeNamePrams = holder.timeName.getLayoutParams() as RelativeLayout.LayoutParams
        val talkDatePrams = holder.dateText.getLayoutParams() as RelativeLayout.LayoutParams
        val surveyLayoutPrams = holder.surveyLayout.getLayoutParams() as RelativeLayout.LayoutParams
        // A message counts as from the other party only when fromName differs from both
        // DoorbellApplication.loginUsername and AccountManager.currentUserName(); a match with
        // either puts it on the right side.
        if (this.talks.get(position).fromName != DoorbellApplication.loginUsername
            && this.talks.get(position).fromName != AccountManager.currentUserName()
        ) {
            // The opposite rule is removed because recycled params keep rules from the previous
            // binding.
            talkTextPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextPrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextPrams
            // talkTextLink gets the same params instance as talkText, so the BELOW rule added
            // further down applies to both views.
            holder.talkTextLink.layoutParams = talkTextPrams
            holder.talkTextLink.setBackgroundResource(R.drawable.round_talk_other_bg)
            talkImagePrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkImagePrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImageViews.layoutParams = talkImagePrams
            personImagePrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            personImagePrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImage.setLayoutParams(personImagePrams)
            holder.personImage.setBackgroundResource(R.mipmap.talk_other_person)
            // The stale one of LEFT_OF and RIGHT_OF is cleared before the new anchor is added.
            titleUserNamePrams.removeRule(RelativeLayout.LEFT_OF)
            titleUserNamePrams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleUserNamePrams
            timeNamePrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkDatePrams.removeRule(RelativeLayout.LEFT_OF)
            talkDatePrams.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)
            holder.talkText.setBackgroundResource(R.drawable.round_talk_other_bg)
            talkTextPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextPrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // The same params object is then shared by the text, the push layout and the redeem
            // layout.
            talkTextPrams.addRule(RelativeLayout.BELOW, R.id.delay_layout)
            // The sender's name is shown only for the other party; the own-message branch hides
            // it.
            holder.timeName.setVisibility(View.VISIBLE)
            holder.talkText.layoutParams = talkTextPrams
            holder.pushNotifyLayout.layoutParams = talkTextPrams
            holder.redeemCodeLayout.layoutParams = talkTextPrams
            surveyLayoutPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            surveyLayoutPrams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.surveyLayout.layoutParams = surveyLayoutPrams
        } else {
            // Own messages mirror the other-party layout: bubbles, avatar and survey align right,
            // and the title and date are anchored LEFT_OF their neighbours.
            talkTextPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkTextPrams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkText.layoutParams = talkTextPrams
            holder.talkText.setBackgroundResource(R.drawable.round_talk_myself_bg)
            holder.talkTextLink.layoutParams = talkTextPrams
            holder.talkTextLink.setBackgroundResource(R.drawable.round_talk_myself_bg)
            personImagePrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            personImagePrams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImage.setLayoutParams(personImagePrams)
            holder.personImage.setBackgroundResource(R.mipmap.talk_ower_person)
            titleUserNamePrams.removeRule(RelativeLayout.RIGHT_OF)
            titleUserNamePrams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleUserNamePrams
            talkImagePrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkImagePrams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImageViews.layoutParams = talkImagePrams
            timeNamePrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkDatePrams.removeRule(RelativeLayout.RIGHT_OF)
            talkDatePrams.addRule(RelativeLayout.LEFT_OF, R.id.time_name)
            holder.timeName.setVisibility(View.GONE)
            surveyLayoutPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            surveyLayoutPrams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.surveyLayout.layoutParams = surveyLayoutPrams
        }
        val contentText: String? = this.talks.get(position).contentTXT
        // An image message is content containing "img[". The marker and every "]" are stripped, so
        // "img[pic.jpg]" loads "pic.jpg". A "]" elsewhere in the address would also be removed.
        if (!TextUtils.isEmpty(contentText) && contentText!!.contains("img[")) {
            val picUri = contentText.replace("img[", "").replace("]", "")
            DebugLog.logError("picUri", picUri)
            Glide.with(this.activity).load(picUri).fitCenter().into(holder.talkImage)
            holder.talkImageViews.layoutParams = talkImagePrams
            holder.talkImageViews.visibility = View.VISIBLE
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            // A positive expiryTime shows a countdown. With expiryTime 600000 after 20 ticks,
            // countdownSeconds is -20 and the clock gets 600000 - 20000 = 580000, keeping rows
            // bound late in step with rows bound earlier.
            if (this.talks.get(position).expiryTime > 0) {
                Glide.with(this.activity).load(R.mipmap.delay_clock).into(holder.adExpiryClock)
                holder.adDelayLayout.setVisibility(View.VISIBLE)
                // A clock view is registered in the list once, and is restarted with this
                // message's time on every bind.
                if (!this.redClocks.contains(holder.adExpiryTime)) {
                    this.redClocks.add(holder.adExpiryTime)
                }
                val asyncTime =
                    this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                holder.adExpiryTime.setDownCountTime(asyncTime)
                holder.adExpiryTime.start()
            } else {
                // Without an expiry, both delay layouts are hidden and the holder's card clock is
                // reset, so a clock left running by the row's previous use stops.
                holder.adDelayLayout.visibility = View.GONE
                holder.expiryTime.reset()
                holder.delayLayout.setVisibility(View.GONE)
                holder.adDelayLayout.visibility = View.GONE
            }
            // The agree buttons appear only when showButton is 1 and no stored flag exists for
            // this msgID. The flag is read here, not written, so hiding the buttons after a choice
            // depends on code that sets the flag.
            val isAgreen =
                PreferenceUtils.getBoolean(this.activity, "CUSTOMER_AGREEN_INFO_MID_" + this.talks.get(position).msgID, false)
            if (this.talks.get(position).showButton != 1 || isAgreen) {
                holder.agreeLayout.visibility = View.GONE
            } else {
                holder.agreeLayout.visibility = View.VISIBLE
            }
            // Taps open PreviewImage with the stripped address under "extra_chat_image_uri".
            holder.talkImage.setOnClickListener {
                val intent = Intent(activity, PreviewImage::class.java)
                intent.putExtra("extra_chat_image_uri", picUri)
                activity.startActivity(intent)
            }
            // The click lambdas look up the message by the bind-time position, so they report that
            // message's msgID even though the row is rebound.
            holder.agreeNo.setOnClickListener { listener.onAgreeChoice(0, talks.get(position).msgID) }
            holder.agreeYes.setOnClickListener { listener.onAgreeChoice(1, talks.get(position).msgID) }
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.talkImageIn.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
        } else if (!TextUtils.isEmpty(contentText) && contentText!!.contains("embed[")) {
            val embedUri = contentText.replace("embed[", "").replace("]", "")
            Glide.with(this.activity).load(embedUri).into(holder.talkImage)
            holder.talkImageViews.layoutParams = talkImagePrams
            holder.talkImageViews.visibility = View.VISIBLE
            holder.advertiseLayout.visibility = View.GONE
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            holder.agreeLayout.visibility = View.GONE
            if (this.talks.get(position).expiryTime > 0) {
                holder.adDelayLayout.setVisibility(View.VISIBLE)
                // The clock view is registered once and restarted with this message's time on
                // every binding.
                if (!this.redClocks.contains(holder.adExpiryTime)) {
                    this.redClocks.add(holder.adExpiryTime)
                }
                val asyncTime =
                    this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                holder.adExpiryTime.setDownCountTime(asyncTime)
                holder.adExpiryTime.start()
            } else {
                holder.adDelayLayout.visibility = View.GONE
                holder.expiryTime.reset()
                holder.delayLayout.setVisibility(View.GONE)
                holder.adDelayLayout.visibility = View.GONE
            }
            // Tapping hands the address to any app that accepts ACTION_VIEW with type video/mp4;
            // startActivity throws ActivityNotFoundException when none is installed.
            holder.talkImage.setOnClickListener {
                val uri = Uri.parse(embedUri)
                val viewIntent = Intent(Intent.ACTION_VIEW)
                DebugLog.logVerbose("URI:::::::::", uri.toString())
                viewIntent.setDataAndType(uri, "video/mp4")
                activity.startActivity(viewIntent)
            }
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            // talkImageIn is shown only in this branch and hidden in the image branch.
            holder.talkImageIn.visibility = View.VISIBLE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
        } else if (this.talks.get(position).cloudStorageCard != null && this.talks.get(position).cloudStorageCard!!.cardId.length != 0 && this.talks.get(position).fromName != DoorbellApplication.loginUsername && this.talks.get(position).fromName != AccountManager.currentUserName()) {
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.VISIBLE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            Glide.with(this.activity).asGif().load(R.mipmap.delay_clock).into(holder.expiryClock)
            val text3: String = this.talks.get(position).cloudStorageCard!!.cardId
            // Card status is looked up by the upper-cased cardId. A hit renders the card at once;
            // a miss shows the raw text and starts one query.
            val cacheData: JSONObject? = DoorbellApplication.jsonCacheMap.get(text3.uppercase(Locale.US))
            if (cacheData != null) {
                val card: CloudStorageCard? = parseCard(cacheData, position)
                if (card != null) {
                    holder.cardTitle.text = card.title
                    holder.cardContent.text = card.content
                    val glides: RequestBuilder<Drawable> = Glide.with(this.activity).load(card.image)
                    glides.apply(this.requestOptions).into(holder.cardImage)
                    // A card that is not exported gets a redeem button and, with a positive
                    // expiryTime, the card countdown. An exported card shows redeemedLayout and
                    // resets the clock.
                    if (!card.exported) {
                        holder.redeemButton.visibility = View.VISIBLE
                        holder.redeemedLayout.visibility = View.GONE
                        holder.redeemButton.setOnClickListener {
                            listener.onCardDetail(position, talks.get(position).cloudStorageCard!!.cardId)
                        }
                        if (this.talks.get(position).expiryTime > 0) {
                            holder.delayLayout.setVisibility(View.VISIBLE)
                            holder.adDelayLayout.visibility = View.GONE
                            // As in the image branch, the clock is restarted on every bind. Only
                            // its registration in the list is deduplicated, so releaseClocks
                            // resets each view once.
                            if (!this.redClocks.contains(holder.expiryTime)) {
                                this.redClocks.add(holder.expiryTime)
                            }
                            val asyncTime3 =
                                this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                            holder.expiryTime.setDownCountTime(asyncTime3)
                            holder.expiryTime.start()
                        } else {
                            holder.expiryTime.reset()
                            holder.delayLayout.setVisibility(View.GONE)
                            holder.adDelayLayout.visibility = View.GONE
                        }
                    } else {
                        holder.delayLayout.setVisibility(View.GONE)
                        holder.redeemButton.visibility = View.GONE
                        holder.redeemedLayout.visibility = View.VISIBLE
                        holder.expiryTime.reset()
                        holder.adDelayLayout.visibility = View.GONE
                    }
                }
            } else {
                // Until the cache has this card, the row shows contentTXT as plain text.
                holder.talkText.visibility = View.VISIBLE
                holder.talkTextLink.visibility = View.GONE
                holder.notifySwitchLayout.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.redeemButton.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE
                holder.talkText.text = this.talks.get(position).contentTXT
                // The card status is not cached yet: fetch it once per message
                if (!this.talks.get(position).isAsync) {
                    this.talks.get(position).isAsync = true
                    val activity = this.activity
                    val cardId: String = this.talks.get(position).cloudStorageCard!!.cardId
                    queryCard(activity, cardId, position)
                }
            }
        } else if (this.talks.get(position).cloudStorage != null && this.talks.get(position)
                .cloudStorage!!.serviceDay > 0 && this.talks.get(position).fromName != DoorbellApplication.loginUsername && this.talks.get(
                position
            ).fromName != AccountManager.currentUserName()
        ) {
            holder.talkImageViews.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.delayLayout.setVisibility(View.GONE)
            holder.adDelayLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.saleLayout.visibility = View.VISIBLE
            holder.surveyLayout.visibility = View.GONE
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            // An empty or missing price selects the first-price display. With no firstPrice
            // either, the title shows trialDays and the total reads zero in the purchase colour;
            // with a firstPrice of "1.99" the total becomes "$1.99" plus the
            // purchase_first_price_txt suffix.
            if (this.talks.get(position).cloudStorage!!.price == null || this.talks.get(
                    position
                ).cloudStorage!!.price!!.length <= 0
            ) {
                if (this.talks.get(position).cloudStorage!!.firstPrice == null || this.talks.get(
                        position
                    ).cloudStorage!!.firstPrice!!.length <= 0
                ) {
                    holder.purchaseSaleTitle.text = String.format(
                        activity.getString(R.string.message_purchase_title),
                        this.talks.get(position).cloudStorage!!.trialDays
                    )
                    holder.purchasePrice.visibility = View.GONE
                    val txt: String = String.format(
                        activity.getString(R.string.online_purchase_purchase_price_average),
                        "0.00"
                    )
                    // In Kotlin "$$txt" is a literal dollar sign followed by the txt template, so
                    // "0.00" formatted through the string resource is shown after "$".
                    holder.totalPrice.text = "$$txt"
                    holder.totalPrice.setTextColor(
                        activity.getColor(
                            R.color.purchase_price_color
                        )
                    )
                    holder.serviceSaleDay.text = this.talks.get(
                        position
                    ).cloudStorage!!.serviceDay.toString() + ""
                    holder.cycleSaleDay.text = this.talks.get(position).cloudStorage!!.cycleDays.toString() + ""
                } else {
                    holder.purchaseSaleTitle.text = activity.getString(R.string.purchase_sale_title)
                    holder.purchasePrice.visibility = View.GONE
                    val price: String = "$" + this.talks.get(position).cloudStorage!!.firstPrice + activity.getString(R.string.purchase_first_price_txt)
                    holder.totalPrice.text = price
                    holder.totalPrice.setTextColor(
                        activity.getColor(
                            R.color.commonTextColor
                        )
                    )
                    holder.serviceSaleDay.text = this.talks.get(
                        position
                    ).cloudStorage!!.serviceDay.toString() + ""
                    holder.cycleSaleDay.text = this.talks.get(position).cloudStorage!!.cycleDays.toString() + ""
                    holder.purchaseSaleButton.text = this.talks.get(position).cloudStorage!!.cycleDays.toString() + ""
                }
            } else {
                // The price is stored as "original|discounted"
                if (this.talks.get(position).cloudStorage!!.price!!.indexOf("|") > 0) {
                    val totalPrice: String = this.talks.get(position).cloudStorage!!.price!!
                        .substring(0, this.talks.get(position).cloudStorage!!.price!!.indexOf("|"))
                    val purchasePrice2: String = this.talks.get(position).cloudStorage!!.price!!
                        .substring(this.talks.get(position).cloudStorage!!.price!!.indexOf("|") + 1, this.talks.get(position).cloudStorage!!.price!!.length)
                    // 16 is the value of Paint.STRIKE_THRU_TEXT_FLAG. setFlags replaces all the
                    // paint's flags rather than adding one, and invalidate redraws the view with
                    // the new paint.
                    holder.totalPrice.paint.setFlags(16)
                    holder.totalPrice.invalidate()
                    holder.purchasePrice.text = "$$purchasePrice2"
                    holder.totalPrice.text = "$$totalPrice"
                }
                holder.serviceSaleDay.text = this.talks.get(position).cloudStorage!!.serviceDay.toString() + ""
                holder.cycleSaleDay.text = this.talks.get(position).cloudStorage!!.cycleDays.toString() + ""
            }
            // The button label is chosen last, so it overrides any text set above: purchased when
            // isBuy, subscribe when there is no firstPrice, buy otherwise.
            if (this.talks.get(position).isBuy) {
                holder.purchaseSaleButton.text = activity.getString(R.string.cloud_service_purchased)
                holder.purchaseSaleButton.setBackgroundResource(R.mipmap.purchased_bt_img)
            } else if (this.talks.get(position).cloudStorage!!.firstPrice == null || this.talks.get(
                    position
                ).cloudStorage!!.firstPrice!!.length <= 0
            ) {
                holder.purchaseSaleButton.text = activity.getString(R.string.subscribe_now)
                holder.purchaseSaleButton.setBackgroundResource(R.mipmap.purchase_bt_img)
            } else {
                holder.purchaseSaleButton.text = activity.getString(R.string.buy_now)
            }
            holder.saleLayout.setOnClickListener { listener.onCloudStorageSelected(talks.get(position).cloudStorage!!) }
            holder.purchaseSaleButton.setOnClickListener { listener.onCloudStorageSelected(talks.get(position).cloudStorage!!) }
            // Sale countdowns use the same countdownSeconds shift as the red clocks but are
            // tracked in clocks for releaseClocks.
            if (this.talks.get(position).expiryTime > 0) {
                if (!this.clocks.contains(holder.saleExpiryTime)) {
                    this.clocks.add(holder.saleExpiryTime)
                }
                val end =
                    this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                holder.saleExpiryTime.setDownCountTime(end)
                holder.saleExpiryTime.start()
            } else {
                holder.saleExpiryTime.reset()
            }
        } else if (this.talks.get(position).cloudStorage != null && this.talks.get(position)
                .cloudStorage!!.serviceDay > 0 && this.talks.get(position).fromName != DoorbellApplication.loginUsername && this.talks.get(
                position
            ).fromName != AccountManager.currentUserName()
        ) {
            Glide.with(this.activity).asGif().load(R.mipmap.delay_clock).into(holder.expiryClock)
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.VISIBLE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.purchaseTitle.text = String.format(activity.getString(R.string.message_purchase_title), this.talks.get(position).cloudStorage!!.trialDays)
            holder.serviceDay.text = this.talks.get(position).cloudStorage!!.serviceDay.toString() + ""
            holder.cycleDay.text = this.talks.get(position).cloudStorage!!.cycleDays.toString() + ""
            holder.purchaseButton.setOnClickListener { listener.onCloudStorageSelected(talks.get(position).cloudStorage!!) }
            if (this.talks.get(position).isBuy) {
                holder.purchaseButton.text =
                    activity.getString(R.string.cloud_service_purchased)
                holder.purchaseButton.setBackgroundResource(R.drawable.btn_inside_grey_pre_bg)
                holder.purchaseButton.setTextColor(activity.getColor(R.color.his_today_bg))
            } else {
                holder.purchaseButton.text =
                    activity.getString(R.string.message_purchase_purchase_bt)
                holder.purchaseButton.setBackgroundResource(R.drawable.purchase_bt_bg)
                holder.purchaseButton.setTextColor(activity.getColor(R.color.white_color))
            }
            if (this.talks.get(position).expiryTime > 0) {
                if (!this.redClocks.contains(holder.expiryTime)) {
                    this.redClocks.add(holder.expiryTime)
                }
                val asyncTime6 =
                    this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                holder.expiryTime.setDownCountTime(asyncTime6)
                holder.expiryTime.start()
            } else {
                holder.expiryTime.reset()
                holder.delayLayout.setVisibility(View.GONE)
                holder.adDelayLayout.visibility = View.GONE
            }
        } else if (this.talks.get(position).talkRichText != null && !TextUtils.isEmpty(this.talks.get(position).talkRichText!!.link)) {
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.VISIBLE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.VISIBLE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            if (this.talks.get(position).expiryTime > 0) {
                holder.delayLayout.setVisibility(View.VISIBLE)
                holder.adDelayLayout.visibility = View.GONE
                if (!this.redClocks.contains(holder.expiryTime)) {
                    this.redClocks.add(holder.expiryTime)
                }
                val asyncTime =
                    this.talks.get(position).expiryTime + (countdownSeconds * 1000)
                holder.expiryTime.setDownCountTime(asyncTime)
                holder.expiryTime.start()
            } else {
                holder.expiryTime.reset()
                holder.delayLayout.setVisibility(View.GONE)
                holder.adDelayLayout.visibility = View.GONE
            }
            // Banner image keeps a 16:9 ratio over the item width
            val bannerParams = holder.pushNotifyImage.layoutParams as LinearLayout.LayoutParams
            // Integer division rounds the height down: an itemWidth of 990 gives 990 * 9 / 16 =
            // 556.
            val srcWidth: Int = this.itemWidth
            bannerParams.height = srcWidth * 9 / 16
            bannerParams.width = srcWidth
            holder.pushNotifyImage.layoutParams = bannerParams
            Glide.with(this.activity).asGif().load(R.mipmap.delay_clock).into(holder.expiryClock)
            val richText: TalkRichText = this.talks.get(position).talkRichText!!
            holder.pushNotifyTitle.text = richText.title
            holder.pushNotifyContent.text = richText.content
            holder.pushNotifyLink.text = richText.link
            Glide.with(this.activity).load(richText.image).into(holder.pushNotifyImage)
            // Taps open CustomerServiceADDetailActivity with the link under "jump_url".
            holder.pushNotifyLayout.setOnClickListener {
                val jumpIntent = Intent(activity, CustomerServiceADDetailActivity::class.java)
                jumpIntent.putExtra("jump_url", richText.link)
                activity.startActivity(jumpIntent)
            }
            // A promotionValue of 0 shows the switch in its closed state. Tapping it asks the
            // listener for state 1; otherwise it asks for state 0.
            if (DoorbellApplication.promotionValue == 0) {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_close_bg)
                holder.notifySwitchText.setText(R.string.drawer_promotion_tips_no)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_close)
                holder.notifySwitchText.setTextColor(activity.getResources().getColor(R.color.redeem_switch_close_txt))
            } else {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_open_bg)
                holder.notifySwitchText.setText(R.string.drawer_promotion_tips)
                holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_open)
                holder.notifySwitchText.setTextColor(activity.getResources().getColor(R.color.white_color))
            }
            // The requested state is computed from promotionValue at tap time, not at bind time,
            // so the switch asks for the opposite of the current global value.
            holder.notifySwitchLayout.setOnClickListener {
                listener.onRedeemSwitch(if (DoorbellApplication.promotionValue == 0) 1 else 0)
            }
        } else if (this.talks.get(position).talkSurvey != null) {
            holder.talkText.visibility = View.GONE
            holder.talkTextLink.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.VISIBLE
            val rating: Int = this.talks.get(position).talkSurvey!!.rating
            val choice: Int = this.talks.get(position).talkSurvey!!.choice
            // choice 1 highlights the first box and choice 0 the second; any other value, such as
            // -1, highlights neither. The taps below set 1 from surveyLayout1 and 0 from
            // surveyLayout2.
            if (choice == 0) {
                holder.surveyLayout1.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyLayout2.setBackgroundResource(R.mipmap.survey_z_bg2)
                holder.surveyImg1.setImageResource(R.mipmap.survey_z_img1)
                holder.surveyImg2.setImageResource(R.mipmap.survey_z_img2_2)
                holder.surveyTxt1.setTextColor(activity.getColor(R.color.main_top_text))
                holder.surveyTxt2.setTextColor(activity.getColor(R.color.white_color))
            } else if (choice != 1) {
                holder.surveyLayout1.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyLayout2.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyImg1.setImageResource(R.mipmap.survey_z_img1)
                holder.surveyImg2.setImageResource(R.mipmap.survey_z_img2)
                holder.surveyTxt1.setTextColor(activity.getColor(R.color.main_top_text))
                holder.surveyTxt2.setTextColor(activity.getColor(R.color.main_top_text))
            } else {
                holder.surveyLayout1.setBackgroundResource(R.mipmap.survey_z_bg2)
                holder.surveyLayout2.setBackgroundResource(R.mipmap.survey_z_bg1)
                holder.surveyImg1.setImageResource(R.mipmap.survey_z_img1_2)
                holder.surveyImg2.setImageResource(R.mipmap.survey_z_img2)
                holder.surveyTxt1.setTextColor(activity.getColor(R.color.white_color))
                holder.surveyTxt2.setTextColor(activity.getColor(R.color.main_top_text))
            }
            // rating n fills the first n stars with star_m2 for n from 1 to 5; any other value,
            // including 0, leaves all five as star_m1.
            if (rating == 1) {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m1)
            } else if (rating == 2) {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m1)
            } else if (rating == 3) {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m1)
            } else if (rating == 4) {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m1)
            } else if (rating != 5) {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m1)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m1)
            } else {
                holder.satisfactionStar1.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar2.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar3.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar4.setImageResource(R.mipmap.star_m2)
                holder.satisfactionStar5.setImageResource(R.mipmap.star_m2)
            }
            // Survey answers are only accepted within two minutes of the message
            holder.satisfactionStar1.setOnClickListener {
                // For timeMillis T, a tap at T + 90000 is accepted and one at T + 150000 is
                // ignored without feedback. The sender test picks onSurveyReply for the user's own
                // messages and onSurveySubmit for the other party's, and notifyDataSetChanged
                // redraws the stars from the changed value.
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.rating = 1
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            // Stars 2 to 5 repeat star 1's handler with ratings 2 to 5; a change to the time
            // window or the listener choice must be made in each.
            holder.satisfactionStar2.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.rating = 2
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            holder.satisfactionStar3.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.rating = 3
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            holder.satisfactionStar4.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.rating = 4
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            holder.satisfactionStar5.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.rating = 5
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            // The first box stores choice 1 and the second stores 0, the same values the highlight
            // code above tests.
            holder.surveyLayout1.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.choice = 1
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            holder.surveyLayout2.setOnClickListener {
                if (System.currentTimeMillis() - talks.get(position).timeMillis <= 120000) {
                    talks.get(position).talkSurvey!!.choice = 0
                    val talkSurvey: TalkSurvey = talks.get(position).talkSurvey!!
                    if (talks.get(position).fromName == DoorbellApplication.loginUsername || talks.get(
                            position
                        ).fromName == AccountManager.currentUserName()
                    ) {
                        listener.onSurveyReply(talkSurvey)
                    } else {
                        listener.onSurveySubmit(talkSurvey)
                    }
                    notifyDataSetChanged()
                }
            }
            // An empty listener makes the survey layout clickable, so taps on its background are
            // handled there and go no further.
            holder.surveyLayout.setOnClickListener { }
        } else if (!TextUtils.isEmpty(contentText) && (contentText!!.contains("url[") || ToastUtils.isUrl(contentText))) {
            val linkUrl = contentText.replace("url[", "").replace("]", "")
            holder.talkText.visibility = View.GONE
            holder.talkImageViews.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.delayLayout.setVisibility(View.GONE)
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            holder.talkTextLink.visibility = View.VISIBLE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            // setPaintFlags replaces the existing flags, leaving only the underline.
            holder.talkTextLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
            holder.talkTextLink.text = linkUrl
            // The link's long-press menu is attached whatever readOnly is, unlike the itemViews
            // and talkImage menus.
            holder.talkTextLink.setOnLongClickListener {
                showContextMenu(holder, position)
                true
            }
            // Taps open CustomerOnlineActivity with the address stored under the key
            // DoorbellApplication.customerTxtUrl.
            holder.talkTextLink.setOnClickListener {
                val intent = Intent(activity, CustomerOnlineActivity::class.java)
                intent.putExtra(DoorbellApplication.customerTxtUrl, linkUrl)
                activity.startActivity(intent)
            }
        } else {
            holder.talkImageViews.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
            holder.delayLayout.setVisibility(View.GONE)
            holder.adDelayLayout.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE
            holder.purchaseLayout.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.notifySwitchLayout.visibility = View.GONE
            holder.saleLayout.visibility = View.GONE
            holder.surveyLayout.visibility = View.GONE
            holder.talkText.visibility = View.VISIBLE
            holder.talkTextLink.visibility = View.GONE
            holder.talkText.text = this.talks.get(position).contentTXT
        }
        // These settings run after every branch, so the name, date and checkbox are always
        // refreshed from the current message.
        holder.timeName.text = this.talks.get(position).fromName
        holder.dateText.text = this.talks.get(position).time
        // Checkboxes are shown only in select mode, checked or unchecked according to the
        // message's isSelected flag.
        if (this.selectMode) {
            holder.checkbox.visibility = View.VISIBLE
            if (!this.talks.get(position).isSelected) {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_uncheck)
            } else {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_check)
            }
        } else {
            holder.checkbox.visibility = View.GONE
        }
        // Text is selectable only outside read-only mode, the reverse of the long-press menus
        // attached at the top of this method.
        if (this.readOnly) {
            holder.talkText.setTextIsSelectable(false)
        } else {
            holder.talkText.setTextIsSelectable(true)
        }
    }

    /**
     * No menu is shown in select mode, for null content, for video messages or for any text
     * containing "CODESN:" in any case. Image messages offer delete and select anchored on the
     * image; links and plain text offer the copy item only.
     */
    fun showContextMenu(holder: MessageViewHolder, position: Int) {
        val anchor: View
        if (this.selectMode) {
            return
        }
        val contentTXT: String? = this.talks.get(position).contentTXT
        if (contentTXT != null && !contentTXT.contains("embed[")) {
            val upperText = contentTXT.uppercase(Locale.US)
            if (upperText.contains("CODESN:")) {
                return
            }
            val contextMenu = ContextMenuDialog(this.activity)
            val menuItems = ArrayList<String>()
            if (contentTXT.contains("img[")) {
                anchor = holder.talkImage
                menuItems.add(this.activity.getString(R.string.delete))
                menuItems.add(this.activity.getString(R.string.tv_select))
            } else if (contentTXT.contains("url[") || ToastUtils.isUrl(contentTXT)) {
                anchor = holder.talkTextLink
                menuItems.add(this.activity.getString(R.string.copt_device_sn_tv))
            } else {
                menuItems.add(this.activity.getString(R.string.copt_device_sn_tv))
                anchor = holder.talkText
            }
            // The boolean tells ContextMenuDialog whether the message is from the other party,
            // using the same two-name test as binding.
            contextMenu.show(anchor, position, 0.0f, 0.0f, menuItems, this.talks.get(position).fromName != DoorbellApplication.loginUsername && this.talks.get(position).fromName != AccountManager.currentUserName(), object : ContextMenuDialog.OnMenuItemListener {
                override fun onItemClick(contextView: View, index: Int, pos: Int) {
                    // The tapped item is identified by comparing its label with the string
                    // resources and mapped to action codes 0 to 3 for onMessageAction; pos indexes
                    // menuItems, and the bound position picks the message.
                    if (this@MessageAdapter.activity.getString(R.string.copt_device_sn_tv) == menuItems.get(pos)) {
                        this@MessageAdapter.listener.onMessageAction(this@MessageAdapter.talks.get(position), 0, position)
                    } else if (this@MessageAdapter.activity.getString(R.string.delete) == menuItems.get(pos)) {
                        this@MessageAdapter.listener.onMessageAction(this@MessageAdapter.talks.get(position), 1, position)
                    } else if (this@MessageAdapter.activity.getString(R.string.tv_select) == menuItems.get(pos)) {
                        this@MessageAdapter.listener.onMessageAction(this@MessageAdapter.talks.get(position), 2, position)
                    } else if (this@MessageAdapter.activity.getString(R.string.exchange_comfirm) == menuItems.get(pos)) {
                        this@MessageAdapter.listener.onMessageAction(this@MessageAdapter.talks.get(position), 3, position)
                    }
                }

                // Returning true consumes long presses on menu items.
                override fun onItemLongClick(adapterView: View, contextView: View, index: Int): Boolean {
                    return true
                }
            })
        }
    }

    /**
     * Stops the ticker and resets every clock that has ever been started, including ones whose
     * rows are off screen. Call it when the list is torn down so no posts stay queued on the
     * handler.
     */
    fun releaseClocks() {
        if (this.ticker != null) {
            this.handler.removeCallbacks(this.ticker!!)
        }
        if (this.redClocks.size > 0) {
            for (clock in this.redClocks) {
                clock.reset()
            }
        }
        if (this.clocks.size > 0) {
            for (clock in this.clocks) {
                clock.reset()
            }
        }
    }

    override fun getItemCount(): Int {
        return talks.size
    }

    /**
     * Takes effect only for rows bound later; call notifyDataSetChanged to apply it to rows
     * already on screen.
     */
    fun setReadOnly(readonly: Boolean) {
        this.readOnly = readonly
    }

    /**
     * The runnable reposts itself, so one second after each run countdownSeconds drops by one:
     * after 5 seconds it is -5. Only the first call creates and posts it.
     */
    fun startTicker() {
        if (this.ticker == null) {
            this.ticker = object : Runnable {
                override fun run() {
                    countdownSeconds--
                    handler.postDelayed(ticker!!, 1000)
                }
            }
            this.handler.postDelayed(this.ticker!!, 1000)
        }
    }

    /**
     * Always returns a card: when resultCode is not 0 or content is absent, the fields keep the
     * defaults of CloudStorageCard. getJSONObject and getInt throw JSONException when a value has
     * the wrong type, and that propagates to the caller. The position argument is not read.
     */
    fun parseCard(data: JSONObject, position: Int): CloudStorageCard? {
        val card = CloudStorageCard()
        if (data.has("resultCode") && data.getInt("resultCode") == 0 && data.has("content") && data.getJSONObject("content") != null) {
            val content: JSONObject = data.getJSONObject("content")
            if (content.has("product_name")) {
                // Newlines are stripped so the title and product name show on a single line.
                card.content = content.get("product_name").toString().replace("\n", "")
            }
            if (content.has("title")) {
                card.title = content.get("title").toString().replace("\n", "")
            }
            // Export status 2 means the card has already been redeemed
            if (content.has("export_status")) {
                // Any export_status other than 2 marks the card as not exported and takes img1; a
                // missing export_status leaves both exported and image at their defaults.
                if (content.getInt("export_status") == 2) {
                    card.exported = true
                    if (content.has("img2")) {
                        card.image = content.getString("img2")
                    }
                } else {
                    card.exported = false
                    if (content.has("img1")) {
                        card.image = content.getString("img1")
                    }
                }
            }
        }
        return card
    }

    /**
     * Normalises the card id before asking the server. "codesn: ab12 cd34 ef56" loses its spaces,
     * is upper-cased to "CODESN:AB12CD34EF56", loses the prefix and leaves "AB12CD34EF56", whose
     * 12 characters allow the request; any other length returns without a request.
     */
    fun queryCard(activity: Activity?, sn: String, position: Int) {
        val deviceSN = Ref.ObjectRef<String>()
        deviceSN.element = sn.replace(" ", "")
        deviceSN.element = deviceSN.element.uppercase(Locale.US).replace("CODESN:", "")
        if (deviceSN.element.length != 12) {
            return
        }
        val api = ServerApi.getInstance()
        // activity is dereferenced with !!, so a null activity throws here. The callback receives
        // the box holding the normalised id, the activity, this adapter and the row position.
        api.getCloudStorageStatus(activity!!, deviceSN.element, CloudStorageStatusCallback(deviceSN, activity, this, position))
    }

    fun getListenerActivity(): Activity {
        return this.activity
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by callers appear on the
     * next bind; structural changes still need a notify call.
     */
    fun getTalkList(): ArrayList<Message> {
        return this.talks
    }
}
