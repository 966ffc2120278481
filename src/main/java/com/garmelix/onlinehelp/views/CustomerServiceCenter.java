/*
 * Runs a device's support screen: two message lists on tabs, fed by
 * CustomerServiceCenterPresenter, with this activity serving as both the presenter's callback and
 * the adapters' action listener. onCreate wires the views, asks the presenter for each screen's
 * first history page and fetches upload keys. Loaded pages arrive in onHistoryLoaded and single
 * messages in onMessageReceived, and both switch to the UI thread before touching the lists.
 * Sends, agree choices, surveys, deletions and card or storage picks leave through the presenter,
 * ServerApi or another activity. A picked image is uploaded on a worker thread behind a progress
 * dialog, and its link goes to the tab that was showing when the pick came back, unless the
 * activity has been destroyed by then.
 */
package com.garmelix.onlinehelp.views;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ServerApi;
import app.api.ValueListener;
import app.customerservice.adapter.MessageAdapter;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.ImageUploader;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.ExchangeCDKEY;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.onlinehelp.bean.CloudStorage;
import com.garmelix.onlinehelp.bean.Message;
import com.garmelix.onlinehelp.presenter.CustomerServiceCenterPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import talk.TalkSurvey;

/**
 * 设备的客服中心：两个页签，客服对话（screen 1）和活动消息（screen 2）。
 * 历史消息由 CustomerServiceCenterPresenter 拉取，新消息通过长连接推送；可以发文字和图片，
 * 图片先上传到对象存储，再把地址以 img[...] 发出。
 */
public class CustomerServiceCenter extends BaseActivity implements
        CustomerServiceCenterPresenter.DialoguePresenterCallback, MessageAdapter.OnMessageActionListener {

    private static final String TAG = "CustomerServiceCenter";
    /**
     * Screen numbers match Message.getScreen and index the unread count array, so counts[1]
     * belongs to the service tab and counts[2] to the activity tab.
     */
    public static final int SCREEN_SERVICE = 1;
    public static final int SCREEN_ADVERTISE = 2;
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_PICK_IMAGE = 2;

    private Device mDevice;
    private CustomerServiceCenterPresenter serviceCenterPresenter;
    /**
     * The screen that text, agree choices and surveys are sent to, and whose adapter the list
     * actions refresh.
     */
    private int currentTab = SCREEN_SERVICE;
    /**
     * Main-looper handler that getHandler hands to the callbacks; onDestroy drops anything still
     * posted on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Names the upload folder after the day as eight digits; a fixed locale keeps the name the
     * same whatever the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Set in onDestroy and read by the upload thread before it sends the image link.
     */
    private boolean destroyed = false;

    /**
     * Each adapter was given one of these lists; every change here is followed by a notify call on
     * the matching adapter.
     */
    private final ArrayList<Message> serviceMessages = new ArrayList<>();
    private final ArrayList<Message> advertiseMessages = new ArrayList<>();
    private MessageAdapter messageForServiceAdapter;
    public MessageAdapter messageForAdvertiseAdapter;
    private RecyclerView serviceList;
    private RecyclerView advertiseList;

    // Image upload progress: one dialog with a bar and a percentage
    private Dialog uploadDialog;
    public ProgressBar uploadProgressBar;
    public TextView uploadProgressTV;
    private int uploadProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_center);
        // getName below needs a device, so this screen must be started with DEVICE_EXTRA.
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        if (getIntent().getBooleanExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", false)) {
            currentTab = SCREEN_ADVERTISE;
        }
        // No vip flag reaches this screen, so expiry times follow the device's subscription alone
        serviceCenterPresenter = new CustomerServiceCenterPresenter(mDevice, this, this, false);

        ((TextView) findViewById(R.id.activity_title)).setText(mDevice.getName());
        findViewById(R.id.btn_left).setOnClickListener(v -> finish());
        findViewById(R.id.navigation_service_views).setOnClickListener(v -> showTab(SCREEN_SERVICE));
        findViewById(R.id.navigation_advertise_views).setOnClickListener(v -> showTab(SCREEN_ADVERTISE));
        showUnreadCounts(getIntent().getIntArrayExtra("DEVICE_UNREAD_COUNT_ARRAY"));

        messageForServiceAdapter = new MessageAdapter(serviceMessages, this, this);
        messageForAdvertiseAdapter = new MessageAdapter(advertiseMessages, this, this);
        serviceList = findViewById(R.id.recycle_view_service);
        advertiseList = findViewById(R.id.recycle_view_advertise);
        serviceList.setLayoutManager(new LinearLayoutManager(this));
        serviceList.setAdapter(messageForServiceAdapter);
        advertiseList.setLayoutManager(new LinearLayoutManager(this));
        advertiseList.setAdapter(messageForAdvertiseAdapter);

        findViewById(R.id.send).setOnClickListener(v -> sendText());
        findViewById(R.id.send_image).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        });
        ((Switch) findViewById(R.id.promotion_sw)).setOnCheckedChangeListener((button, checked) -> {
            // setChecked from code also fires this listener; isPressed lets through only the
            // user's own toggles, sending 1 for on and 0 for off.
            if (button.isPressed()) {
                onRedeemSwitch(checked ? 1 : 0);
            }
        });

        // Runs before any data arrives; on the activity tab it already marks that tab's messages
        // read.
        showTab(currentTab);
        // The dialog stays until the first onHistoryLoaded, for either screen, dismisses it.
        ProgressDialogs.show(this, R.string.loading);
        // The two screens load through different presenter calls; both ask for PAGE_SIZE messages.
        serviceCenterPresenter.fetchTalkPage(SCREEN_SERVICE, 0L, 1, PAGE_SIZE);
        serviceCenterPresenter.fetchTalkHistory(SCREEN_ADVERTISE, 0L, PAGE_SIZE);
        fetchOssCredentials();
    }

    // Pictures go to the object store with the temporary keys the cloud hands out, as in the feedback chat
    private void fetchOssCredentials() {
        // The keys land in static ApiUrls fields; on a nonzero code or a thrown exception they
        // keep whatever values they had.
        ServerApi.Companion.getInstance().getStsToken(this, ApiUrls.ossEndpoint, "9", new ValueListener() {
            @Override
            public void onChange(int code, @Nullable Object value) {
                try {
                    if (code == 0) {
                        // A value that is not a JSONObject, or one without a content object,
                        // throws and is logged below; optString does not throw for an absent key.
                        JSONObject credentials = ((JSONObject) value).getJSONObject("content");
                        ApiUrls.chatAccessKeyId = credentials.optString("AccessKeyId");
                        ApiUrls.chatAccessKeySecret = credentials.optString("AccessKeySecret");
                        ApiUrls.chatSecurityToken = credentials.optString("SecurityToken");
                    }
                } catch (Exception e) {
                    DebugLog.logError(TAG, "no upload keys: " + e.getMessage());
                }
            }
        });
    }

    private void showUnreadCounts(@Nullable int[] counts) {
        TextView serviceNum = findViewById(R.id.navigation_service_num);
        TextView advertiseNum = findViewById(R.id.navigation_advertise_num);
        // For counts {0, 3} the length 2 exceeds 1, so the service badge shows 3, but it does not
        // exceed 2, so the activity badge is 0 and hidden; a null array hides both.
        int service = counts != null && counts.length > SCREEN_SERVICE ? counts[SCREEN_SERVICE] : 0;
        int advertise = counts != null && counts.length > SCREEN_ADVERTISE ? counts[SCREEN_ADVERTISE] : 0;
        serviceNum.setText(String.valueOf(service));
        serviceNum.setVisibility(service > 0 ? View.VISIBLE : View.GONE);
        advertiseNum.setText(String.valueOf(advertise));
        advertiseNum.setVisibility(advertise > 0 ? View.VISIBLE : View.GONE);
    }

    private void showTab(int tab) {
        currentTab = tab;
        serviceList.setVisibility(tab == SCREEN_SERVICE ? View.VISIBLE : View.GONE);
        advertiseList.setVisibility(tab == SCREEN_ADVERTISE ? View.VISIBLE : View.GONE);
        // The promotion switch belongs to the activity messages and shows while they are on
        findViewById(R.id.promotion_layout).setVisibility(
                tab == SCREEN_ADVERTISE && DoorbellApplication.promotionValue != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.navigation_service_views).setSelected(tab == SCREEN_SERVICE);
        findViewById(R.id.navigation_advertise_views).setSelected(tab == SCREEN_ADVERTISE);
        // markAllMessagesRead is called each time the activity tab is shown, including from
        // onCreate; the service tab makes no such call.
        if (tab == SCREEN_ADVERTISE) {
            serviceCenterPresenter.markAllMessagesRead();
        }
    }

    private void sendText() {
        EditText editText = findViewById(R.id.edit_text);
        String text = editText.getText().toString();
        // Whitespace-only text is neither sent nor cleared from the box.
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return;
        }
        // The text goes to the screen of the tab now showing.
        serviceCenterPresenter.sendMessage(currentTab, text);
        editText.setText("");
        ToastUtils.hideKeyboard(editText);
    }

    private List<Message> listOf(int screen) {
        return screen == SCREEN_ADVERTISE ? advertiseMessages : serviceMessages;
    }

    private MessageAdapter adapterOf(int screen) {
        return screen == SCREEN_ADVERTISE ? messageForAdvertiseAdapter : messageForServiceAdapter;
    }

    // ---- DialoguePresenterCallback ----

    @Override
    public void onHistoryLoaded(int screen, @Nullable List<? extends Message> messages, int total) {
        // Callbacks may come from other threads, so list changes happen on the UI thread.
        runOnUiThread(() -> {
            ProgressDialogs.dismiss();
            if (messages != null) {
                for (Message message : messages) {
                    // Messages equal, by Message.equals, to one already listed are skipped, so a
                    // page loaded twice does not repeat; new ones go to the end.
                    if (!listOf(screen).contains(message)) {
                        listOf(screen).add(message);
                    }
                }
            }
            // The whole list is redrawn even when nothing was added, and a null list still
            // dismisses the loading dialog.
            adapterOf(screen).notifyDataSetChanged();
            RecyclerView list = screen == SCREEN_ADVERTISE ? advertiseList : serviceList;
            if (listOf(screen).size() > 0) {
                list.scrollToPosition(listOf(screen).size() - 1);
            }
        });
    }

    @Override
    public void onMessageReceived(@NotNull Message message, boolean isIncoming) {
        runOnUiThread(() -> {
            // Unlike history, pushed messages are appended without a duplicate check. A message
            // for screen 2 that arrives while the service tab shows lands in the activity list but
            // is not marked read.
            int screen = message.getScreen() == SCREEN_ADVERTISE ? SCREEN_ADVERTISE : SCREEN_SERVICE;
            listOf(screen).add(message);
            adapterOf(screen).notifyItemInserted(listOf(screen).size() - 1);
            (screen == SCREEN_ADVERTISE ? advertiseList : serviceList).scrollToPosition(listOf(screen).size() - 1);
            if (isIncoming && screen == currentTab) {
                serviceCenterPresenter.markMessageRead(message);
            }
        });
    }

    // ---- MessageAdapter.OnMessageActionListener ----

    @Override
    public void onRedeemSwitch(int state) {
        // The loading dialog is not dismissed here; PromotionCallback receives the state and this
        // activity.
        ProgressDialogs.show(this, R.string.loading);
        ServerApi.Companion.getInstance().muteTgMsg(this, state, new PromotionCallback(state, this));
    }

    @Override
    public void onCardDetail(int position, @NotNull String cardId) {
        Intent intent = new Intent(this, ExchangeCDKEY.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        // For "codesn: ab12 ", upper-casing gives "CODESN: AB12 ", the prefix is removed, and trim
        // leaves "AB12".
        intent.putExtra("CD_KEY", cardId.toUpperCase(Locale.US).replace("CODESN:", "").trim());
        startActivity(intent);
    }

    @Override
    public void onAgreeChoice(int choice, long msgId) {
        JSONObject content = new JSONObject();
        try {
            // The reply goes as {msg_id, agree} to the current tab's screen; the kept flag is
            // written only if sendMessage returned without throwing.
            content.put("msg_id", msgId);
            content.put("agree", choice);
            serviceCenterPresenter.sendMessage(currentTab, content);
            // the adapter hides the buttons of a request whose choice is kept
            PreferenceUtils.putBoolean(this, "CUSTOMER_AGREEN_INFO_MID_" + msgId, true);
            adapterOf(currentTab).notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.logError(TAG, "agree choice not sent: " + e.getMessage());
        }
    }

    @Override
    public void onSurveySubmit(@NotNull TalkSurvey talkSurvey) {
        sendSurvey(talkSurvey);
    }

    @Override
    public void onSurveyReply(@NotNull TalkSurvey talkSurvey) {
        sendSurvey(talkSurvey);
    }

    /**
     * Submitting and replying to a survey send the same five fields, through sendRichContent
     * rather than sendMessage.
     */
    private void sendSurvey(TalkSurvey talkSurvey) {
        try {
            JSONObject survey = new JSONObject();
            survey.put("service_uid", talkSurvey.getServiceUid());
            survey.put("star", talkSurvey.getStar());
            survey.put("solved", talkSurvey.getSolved());
            survey.put("uid", talkSurvey.getUid());
            survey.put("msg_id", talkSurvey.getMsgId());
            serviceCenterPresenter.sendRichContent(currentTab, survey);
        } catch (Exception e) {
            DebugLog.logError(TAG, "survey not sent: " + e.getMessage());
        }
    }

    /**
     * Actions of the long-press menu: 0 copy, 1 delete, 2 select, 3 exchange the card code.
     */
    @Override
    public void onMessageAction(@NotNull Message talk, int action, int position) {
        if (action == 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only the text content of the message.
            clipboard.setPrimaryClip(ClipData.newPlainText("message", talk.getContentTXT()));
            ToastUtils.showToastById(this, R.string.copy_device_sn_success, Toast.LENGTH_SHORT);
        } else if (action == 1) {
            // The server record is named by question id and message id as strings; the list
            // changes only after code 0, and only on the UI thread.
            ServerApi.Companion.getInstance().removeChatRecord(this, String.valueOf(talk.getQuestionID()),
                    String.valueOf(talk.getMsgID()), new ValueListener() {
                        @Override
                        public void onChange(int code, @Nullable Object value) {
                            if (code == 0) {
                                runOnUiThread(() -> {
                                    // The list is picked by the message's own screen, whichever
                                    // tab is showing.
                                    List<Message> list = listOf(talk.getScreen() == SCREEN_ADVERTISE ? SCREEN_ADVERTISE : SCREEN_SERVICE);
                                    list.remove(talk);
                                    adapterOf(currentTab).notifyDataSetChanged();
                                });
                            }
                        }
                    });
        } else if (action == 2) {
            // Selection mode applies only to the current tab's adapter.
            adapterOf(currentTab).setSelectMode(true);
        } else if (action == 3) {
            // Action 3 reuses onCardDetail with the message text as the card code; position is
            // passed on as is.
            onCardDetail(position, talk.getContentTXT());
        }
    }

    @Override
    public void onCloudStorageSelected(@NotNull CloudStorage cloudStorage) {
        Intent intent = new Intent(this, PurchaseOnlineActivity.class);
        intent.putExtra("DEVICE_EXTRA", mDevice);
        intent.putExtra("cloudStorage", cloudStorage);
        startActivity(intent);
    }

    // ---- image upload ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result with an image Uri starts an upload; a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadImage(data.getData());
        }
    }

    private void uploadImage(Uri uri) {
        // When the Uri gives no file path, nothing happens and no dialog appears.
        String path = MediaFileUtils.getPathFromUri(this, uri);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showUploadDialog();
        // The tab is fixed now, so switching tabs during the upload does not change where the
        // image is sent.
        final int tab = currentTab;
        new Thread(() -> {
            try {
                String name = new File(path).getName();
                // For IMG_1.jpg the key is the day folder, "/", the current milliseconds and
                // ".jpg". For a name without a dot, lastIndexOf gives -1, Math.max makes it 0, and
                // the whole name is appended.
                String objectKey = dateFormat.format(new java.util.Date()) + "/" + System.currentTimeMillis()
                        + name.substring(Math.max(0, name.lastIndexOf('.')));
                // The upload runs in this worker thread and returns the image URL;
                // CustomerServiceProgressListenerA reports progress to this activity.
                String url = new ImageUploader(this, uri).uploadFileWithCallback(path, objectKey,
                        new CustomerServiceProgressListenerA(this));
                // If the activity was destroyed meanwhile, the link is not sent.
                if (!wasDestroyed()) {
                    serviceCenterPresenter.sendMessage(tab, "img[" + url + "]");
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "image upload failed: " + e.getMessage());
                // The dialog and the toast touch views, so the failure path goes back to the UI
                // thread.
                runOnUiThread(() -> {
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    ToastUtils.showToastById(this, R.string.net_error, Toast.LENGTH_SHORT);
                });
            }
        }).start();
    }

    private void showUploadDialog() {
        uploadDialog = new Dialog(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ToastUtils.dpToPx(16, getResources());
        layout.setPadding(padding, padding, padding, padding);
        uploadProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        uploadProgressBar.setMax(100);
        uploadProgressTV = new TextView(this);
        uploadProgressTV.setText("0%");
        layout.addView(uploadProgressBar);
        layout.addView(uploadProgressTV);
        uploadDialog.setContentView(layout);
        // Not cancelable, so neither back nor a touch outside can close it while the upload runs.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    public Dialog getDialog() {
        return uploadDialog;
    }

    public Dialog getUploadDialog() {
        return uploadDialog;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    /**
     * Stores the number only; the bar changes only through updateUploadProgressOnUi.
     */
    public void setUploadProgressOf(int progress) {
        uploadProgress = progress;
    }

    // A second upload phase counts on from 100, so the bar shows it as a second round
    public void updateUploadProgressOnUi(int progress) {
        // Touches views, so callers must be on the main thread, which getHandler offers; before
        // the first upload dialog the fields are null and this does nothing.
        if (uploadProgressBar != null && uploadProgressTV != null) {
            // 100 fills the bar; 150 sets the bar to 150 % 101 = 49 and the text to "150%".
            uploadProgressBar.setProgress(progress % 101);
            uploadProgressTV.setText(progress + "%");
        }
    }

    // ---- accessors used by the callbacks ----

    public Handler getHandler() {
        return handler;
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public boolean wasDestroyed() {
        return destroyed;
    }

    public CustomerServiceCenterPresenter getServiceCenterPresenter() {
        return serviceCenterPresenter;
    }

    @Override
    protected void onDestroy() {
        // Set first, so an upload finishing after this point does not send its link.
        destroyed = true;
        serviceCenterPresenter.unregisterMessageReceiver();
        messageForServiceAdapter.releaseClocks();
        messageForAdvertiseAdapter.releaseClocks();
        // Posts that a callback left on the handler would otherwise run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
