/*
 * Collects the app's server endpoints, storage paths, relay and push settings and temporary
 * credentials as mutable static fields, and builds the shared HTTP clients and request header sets
 * used to call those endpoints. Every endpoint string is joined from a base address during class
 * initialization, so the fields depend on their textual order. createClient lazily builds one
 * client, and createClientWithRetry builds a second client that reuses the first client's
 * dispatcher, so both share one request queue. Both clients wrap each call in RetryInterceptor,
 * and on an https base they check certificates through SystemTrustManager.
 */
package app.util;

import android.content.Context;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.onlinehelp.net.LogInterceptor;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ssl.SslHelper;

public class ApiUrls {
    // ============================================================
    // 应用状态变量
    // ============================================================
    public static String eventAccessKeyId = "";
    public static String eventAccessKeySecret = "";
    public static String eventSecurityToken = "";
    public static String chatAccessKeyId = "";
    public static String chatAccessKeySecret = "";
    public static String chatSecurityToken = "";
    /**
     * System.getProperty and Integer.getInteger are read once, when the class is initialized;
     * setting the property afterwards has no effect on these fields. Integer.getInteger also falls
     * back to its default when the property is present but not a valid integer.
     */
    public static String ossEndpoint = System.getProperty("doorbell.ossEndpoint", "oss-us-west-1.aliyuncs.com");
    public static String ossBucket = "usw-aiwit-chat";

    /**
     * The port starts at 0 and the relay address below has no initializer, so it stays null until
     * some code assigns it.
     */
    public static int p2pServerPort = 0;

    public static String p2pServerIp;
    public static String stunServerIp = System.getProperty("doorbell.relayHost", "203.0.113.10");
    public static int stunServerPort = Integer.getInteger("doorbell.relayPort", 17051);
    public static String pushServerHost = System.getProperty("doorbell.socketHost", "203.0.113.20");
    public static int pushServerPort = Integer.getInteger("doorbell.socketPort", 9003);

    // ============================================================
    // 缓存路径
    // ============================================================
    public static String msgCoverPath = "/msg_cover/";           // 消息封面缓存
    /**
     * Each of these cache path fragments starts and ends with a slash, so it can sit between a
     * base directory and a file name without adding another separator.
     */
    public static String liveViewCoverPath = "/live_view_cover/"; // 实时预览封面
    public static String msgIdrPath = "/msg_idr/";               // 消息关键帧
    public static String pcmCachePath = "/pcm_cache/";           // PCM音频缓存
    public static String videoCachePath = "/video_cache/";       // 视频缓存
    public static String bellCachePath = "/bell_cahce/";        // 门铃缓存
    public static String appLogPath = "/DeviceLog/";            // 日志
    public static String debugPath = "/AAA/";

    // ============================================================
    // 公共存储路径（DCIM目录）
    // ============================================================
    public static String captureDir = "/storage/emulated/0/DCIM/DoorCam/";
    /**
     * Holds exactly the same absolute path as captureDir, so both name one directory unless one of
     * them is reassigned.
     */
    public static String mediaDir = "/storage/emulated/0/DCIM/DoorCam/";

    // ============================================================
    // API 基础地址
    // ============================================================
    public static String legacyApiHost = System.getProperty("doorbell.legacyApiHost", "http://api.doorbell.example:8100");
    /**
     * Joined once at class load, so a later change to legacyApiHost does not update legacyApiBase.
     */
    public static String legacyApiBase = legacyApiHost + "/";
    public static String apiHost = System.getProperty("doorbell.apiHost", "https://api.v2.doorbell.example");
    /**
     * Every endpoint below is built from apiBase during static initialization, in textual order.
     * Any field that uses apiBase must be declared after this line; a field placed above it would
     * read a null apiBase and get the text "null/" as its prefix.
     */
    public static String apiBase = apiHost + "/";

    // ============================================================
    // API 端点 - 账户与注册
    // ============================================================
    public static String registerUrl = apiBase + "register";
    /**
     * Endpoint strings are fixed when the class loads. Reassigning apiHost or apiBase at runtime
     * leaves all of these fields pointing at the old host unless each one is rebuilt.
     */
    public static String loginV2Url = apiBase + "login_v2";
    public static String deviceRegisterUrl = apiBase + "device_register";
    public static String deviceShareReplenishUrl = apiBase + "device_share_replenish";

    // ============================================================
    // API 端点 - 设备管理
    // ============================================================
    public static String deviceDetailUrl = apiBase + "device/";
    public static String deviceListUrl = apiBase + "device_list/";
    public static String listUrl = apiBase + "list/";
    public static String listV2Url = apiBase + "list_v2/";
    public static String listV3Url = apiBase + "list_v3/";
    public static String listV4Url = apiBase + "list_v4/";
    public static String listV5Url = apiBase + "list_v5/";
    public static String listV6Url = apiBase + "list_v6/";
    /**
     * Has the same value as deviceDetailUrl, so code that matches responses by URL cannot tell
     * these two apart.
     */
    public static String deviceInfoUrl = apiBase + "device/";
    public static String deviceRemoveUrl = apiBase + "device_remove/";
    public static String deviceRemoveV2Url = apiBase + "device_remove_v2";
    public static String deviceRemoveV3Url = apiBase + "device_remove_v3";
    public static String deviceIgnoreUrl = apiBase + "device_ignore_v2/";
    public static String deviceWifiResultUrl = apiBase + "device_wifi_register_result/";
    public static String deviceWifiResultV2Url = apiBase + "device_wifi_register_result_v2";
    public static String setNotificationUrl = apiBase + "set_notification_v2/";
    public static String deviceSetOrderUrl = apiBase + "device_set_order";
    public static String otaUpgradeUrl = apiBase + "ota_upgrade_v2/";
    public static String otaFlagUpgradingUrl = apiBase + "ota_flag_upgrading/";
    public static String otaGetStateUrl = apiBase + "ota_get_state/";
    public static String deviceSelectVersionUrl = apiBase + "device_select_version/";

    // ============================================================
    // API 端点 - 分享与转让
    // ============================================================
    public static String emailDeviceShareUrl = apiBase + "email_device_share/";
    public static String muteTgMsgUrl = apiBase + "mute_tgmsg/";
    public static String emailShareListUrl = apiBase + "email_share_list/";
    public static String emailShareDelUrl = apiBase + "email_share_del/";
    public static String deviceTransferUrl = apiBase + "device_transfer/";
    public static String deviceTransferV2Url = apiBase + "device_transfer_v2/";
    public static String deviceEditUrl = apiBase + "device_edit";

    // ============================================================
    // API 端点 - 账户安全
    // ============================================================
    public static String sendMailPwdUrl = apiBase + "send_mail_pwd/";
    public static String verifyCodeUrl = apiBase + "verify_code/";
    public static String mailVerifyUrl = apiBase + "mail_verify/";
    /**
     * Upper-case names here and in the alias block are still plain mutable static fields, not
     * constants. They follow the same initialization-order rule as the camel-case fields.
     */
    public static String SERVER_MODIFY_PWD = apiBase + "modify_pwd";
    public static String modifyPwdV2Url = apiBase + "modify_pwd_v2";
    public static String SERVER_RESET_PASSWORD = apiBase + "reset_password";
    public static String resetPasswordV2Url = apiBase + "reset_password_v2";
    public static String shareRecordUrl = apiBase + "share_record/";
    public static String checkSessionUrl = apiBase + "check_session/";

    // ============================================================
    // API 端点 - OSS 云存储
    // ============================================================
    public static String ossFilesV4Url = apiBase + "oss_get_files_v4/";
    public static String ossFilesV5Url = apiBase + "oss_get_files_v5/";
    public static String ossFilesV6Url = apiBase + "oss_get_files_v6/";
    public static String ossFilesV7Url = apiBase + "oss_get_files_v7/";
    public static String ossFilesV8Url = apiBase + "oss_get_files_v8/";
    public static String ossFilesV8AndroidUrl = apiBase + "oss_get_files_v8_android/";
    public static String ossFilesDeliveredUrl = apiBase + "oss_get_files_delivered/";
    public static String ossFilesVisitorsUrl = apiBase + "oss_get_files_visitors/";
    public static String ossFilesV2Url = apiBase + "oss_get_files_v2/";
    public static String ossFilesV3Url = apiBase + "oss_get_files_v3/";
    public static String ossDelFileUrl = apiBase + "oss_del_file";
    public static String ossMonthDatesV2Url = apiBase + "oss_month_has_dates_v2/";
    public static String ossMonthDatesV3Url = apiBase + "oss_month_has_dates_v3/";
    public static String ossMonthDatesV4Url = apiBase + "oss_month_has_dates_v4/";
    public static String ossFindUrl = apiBase + "oss_find/";

    // ============================================================
    // API 端点 - 设备属性与帮助
    // ============================================================
    public static String devicePropertyUrl = apiBase + "device_property/";
    public static String helpV2Url = apiBase + "help_v2/";
    public static String deviceShareRemoveUrl = apiBase + "device_share_remove/";

    // ============================================================
    // API 端点 - 推送与通知
    // ============================================================
    public static String appPushTokenUrl = apiBase + "app_push_token/";
    public static String setAppTokenUrl = apiBase + "set_app_token";
    public static String appFeedbackUrl = apiBase + "app_feedback";
    public static String logAppErrUrl = apiBase + "log_app_err";

    // ============================================================
    // API 端点 - 应用配置
    // ============================================================
    public static String liveHomeHtmlUrl = apiBase + "livehome.html";
    public static String installAgreementUrl = apiBase + "install_agreement";
    public static String installAgreementV2Url = apiBase + "install_agreement_v2";
    public static String privacyAgreementUrl = apiBase + "privacy_agreement";
    public static String questionCreateUrl = apiBase + "question_create";
    public static String questionSaveUrl = apiBase + "question_save";
    public static String questionUserListUrl = apiBase + "question_user_list/";
    public static String questionServiceListUrl = apiBase + "question_service_list/";
    public static String chatListUrl = apiBase + "chat_list/";
    public static String chatQuestionCountUrl = apiBase + "chat_for_question_count";
    public static String chatQuestionCountV2Url = apiBase + "chat_for_question_count_v2";
    public static String chatQuestionCountV3Url = apiBase + "chat_for_question_count_v3";
    public static String chatQuestionCountV4Url = apiBase + "chat_for_question_count_v4";
    public static String questionObtainUrl = apiBase + "question_obtain";
    public static String removeRecordUrl = apiBase + "remove_record";
    public static String chatFeedbackDetailUrl = apiBase + "chat_feedback_detail/";
    public static String appUpgradeUrl = apiBase + "app_upgrade/v3";
    public static String unreadEventsCleanUrl = apiBase + "unread_events_clean/";

    // ============================================================
    // API 端点 - 注册与验证（版本管理）
    // ============================================================
    public static String registerV2Url = apiBase + "register_v2";
    public static String SERVER_REGISTER_V3 = apiBase + "register_v3";
    public static String registerV4Url = apiBase + "register_v4";
    public static String emailResendActivateUrl = apiBase + "email_resend_account_activate/";
    public static String emailDeliverUrl = apiBase + "email_deliver";
    public static String appUpdatePropertyUrl = apiBase + "app_update_property";
    public static String deviceUpdateVersionV2Url = apiBase + "device_update_version_v2";
    public static String ossLastV2Url = apiBase + "oss_last_v2";
    public static String ossLastV3Url = apiBase + "oss_last_v3";

    // ============================================================
    // 回调按地址识别的端点（结果码由监听方自行判断）
    // ============================================================
    public static String SERVER_LOGIN = loginV2Url;
    public static String SERVER_REGISTER_V4 = registerV4Url;
    public static String SERVER_MODIFY_PWD_V2 = modifyPwdV2Url;
    public static String SERVER_RESET_PASSWORD_V2 = resetPasswordV2Url;
    public static String SERVER_ACTIVATE_V2 = emailResendActivateUrl;
    public static String SERVER_SEND_EMAIL_FOR_LOST_PWD = sendMailPwdUrl;
    public static String SERVER_DEVICE_TO_SHARE = shareRecordUrl;
    public static String SERVER_DEVICE_TO_SHARE_BY_EMAIL = emailDeviceShareUrl;
    public static String SERVER_DEVICE_SHARE_REPLENISH = deviceShareReplenishUrl;
    public static String SERVER_DEVICE_WIFI_REGISTER_RESULT_V2 = deviceWifiResultV2Url;
    public static String APP_FEEDBACK = appFeedbackUrl;
    public static String ONLINE_HELP_REMOVE_RECORD = removeRecordUrl;

    // ============================================================
    // API 端点 - 云服务与支付
    // ============================================================
    public static String cloudStorageResultUrl = apiBase + "pay/cloud_storage_result";
    public static String cloudStorageOrderStatusUrl = apiBase + "pay/cloud_storage_order_sta/";
    public static String googleVerifyReceiptV2Url = apiBase + "pay/google_verify_receipt_v2";
    public static String deviceApplyUpgradeCloudUrl = apiBase + "device_apply_upgrade_cloud/";
    public static String cloudProductListUrl = apiBase + "pay/cloud_product_list/";
    public static String cloudProductListV2Url = apiBase + "pay/cloud_product_list_v2/";
    public static String cloudProductListV3Url = apiBase + "pay/cloud_product_list_v3/";
    public static String cloudProductListV4Url = apiBase + "pay/cloud_product_list_v4/";
    public static String cloudSubscribeListUrl = apiBase + "pay/cloud_product_subscribe_list/";
    public static String cloudSubscribeListV2Url = apiBase + "pay/cloud_product_subscribe_list_v2/";
    public static String popupProductUrl = apiBase + "popup_product/";
    public static String cloudSubscribeWithCondUrl = apiBase + "pay/cloud_product_subscribe_with_cond/";
    public static String cloudSubscribeWithCondV2Url = apiBase + "pay/cloud_product_subscribe_with_cond_v2/";
    public static String currentCloudStorageUrl = apiBase + "get_cur_cloud_storage/";

    // ============================================================
    // API 端点 - 工程配置与图片
    // ============================================================
    public static String projectConfigV4Url = apiBase + "cfg/project_v4/";
    public static String projectConfigV5Url = apiBase + "cfg/project_v5/";
    public static String netImageUrl = apiBase + "cfg/net_image";
    public static String netImageV2Url = apiBase + "cfg/net_image_v2";
    public static String netImageV3Url = apiBase + "cfg/net_image_v3";

    // ============================================================
    // API 端点 - 兑换与免打扰
    // ============================================================
    public static String redeemCodeUrl = apiBase + "pay/redeem_code/";
    public static String muteUrl = apiBase + "mute/";
    public static String getMuteUrl = apiBase + "get_mute/";
    public static String incrementMuteUrl = apiBase + "increment_mute/";
    public static String cloudProductSubListUrl = apiBase + "pay/cloud_product_sub_list/";
    public static String googleReportedOrderUrl = apiBase + "subscribepay/google_reported_order";
    public static String googleSubscribeReplenishLogUrl = apiBase + "google_subscribe_replenish_log";
    public static String checkUpgradeUrl = apiBase + "check_upgrade";

    // ============================================================
    // API 端点 - 其他
    // ============================================================
    public static String ossFilesV9Url = apiBase + "oss_get_files_v9/";
    public static String ossFilesV10Url = apiBase + "oss_get_files_v10/";
    public static String chatFeedbackCountUrl = apiBase + "chat_for_feedback_count/";
    /**
     * Captures whatever DoorbellApplication.brandName holds when ApiUrls is first initialized. If
     * brandName is assigned later, this URL keeps the earlier value.
     */
    public static String appHtmlUrl = apiBase + DoorbellApplication.brandName + ".html";
    /**
     * Unlike the fields around it, these two are complete literal URLs and do not follow apiBase.
     */
    public static String deviceSampleUrl = "https://api.doorbell.example/device/5b72b6b30a2511.19187805";
    public static String downloadPageUrl = "https://www.doorcam.example/download";

    // ============================================================
    // API 端点 - 商城与订单
    // ============================================================
    public static String cashCardConfigUrl = apiBase + "cloud_storage/cash_card_config/";
    public static String codeSnInfoUrl = apiBase + "chat/code_sn_info/";

    // ============================================================
    // API 端点 - 账户管理
    // ============================================================
    public static String accountCancelUrl = apiBase + "account_cancel/";
    public static String accountCancelV2Url = apiBase + "account_cancel_v2/";
    // 回调按地址识别此端点
    public static String SERVER_DEVICE_TO_ACCOUNT_LOGOUT = accountCancelV2Url;

    // ============================================================
    // API 端点 - WebIM 客服
    // ============================================================
    public static String webimIndexUrl = apiBase + "webim/index/";
    public static String chatListWithScreenUrl = apiBase + "chat/list_with_screen/";
    public static String chatListWithScreenV2Url = apiBase + "chat/list_with_screen_v2/";
    public static String chatListWithScreenV3Url = apiBase + "chat/list_with_screen_v3/";
    public static String chatListWithScreenV4Url = apiBase + "chat/list_with_screen_v4/";
    public static String readMessageUrl = apiBase + "chat/read_message";
    public static String readMessageV2Url = apiBase + "chat/read_message_v2";
    public static String publishMessageUrl = apiBase + "chat/publish_message";
    public static String publishMessageV2Url = apiBase + "chat/publish_message_v2";
    public static String supChatPublishUrl = apiBase + "chat/sup_chat_publish";
    public static String supChatListUrl = apiBase + "chat/sup_chat_list/";
    public static String supReadMessageUrl = apiBase + "chat/sup_read_message";
    public static String supUnreadCountUrl = apiBase + "chat/sup_unread_count/";

    // ============================================================
    // API 端点 - 广告与配置
    // ============================================================
    public static String chatHomeAdUrl = apiBase + "chat/chat_home_ad/";
    public static String closeDeviceWelcomeUrl = apiBase + "close_device_welcome/";
    public static String setLedTimeUrl = apiBase + "set_led_time/";
    public static String serviceSurveyUrl = apiBase + "chat/service_satisfaction_survey/";

    // ============================================================
    // API 端点 - 检测区域
    // ============================================================
    public static String detectionAreaUrl = apiBase + "detection_area";
    public static String getDetectionAreaUrl = apiBase + "get_detection_area";

    // ============================================================
    // API 端点 - 微信支付
    // ============================================================
    public static String wxpayAppBuyUrl = apiBase + "wxpay/app_buy/";

    // ============================================================
    // API 端点 - 启动广告
    // ============================================================
    public static String screenAdUrl = apiBase + "ad/screen_ad_v2/";

    // ============================================================
    // API 端点 - 其他
    // ============================================================
    public static String qaUrl = apiBase + "qa/";
    public static String appScoreUrl = apiBase + "app_score/";
    public static String cloudSubSaleUrl = apiBase + "get_cloud_sub_sale/";
    public static String expandItemClickUrl = apiBase + "expand_item_click_event/";
    public static String overseaPackQrUrl = apiBase + "testing/get_oversea_pack_with_qrcode/";
    public static String checkOrderUrl = apiBase + "check_order/";

    // ============================================================
    // 测试图片与 STS 令牌
    // ============================================================
    public static String testImageUrl = "https://objectstorage.example/test/hike/append_333.jpg";
    public static String stsTokenUrl = apiBase + "sts/token/";
    public static String stsGuestTokenUrl = apiBase + "sts/token_with_guest/";

    // ============================================================
    // HTML5 页面
    // ============================================================
    public static String h5DeviceAnimationUrl = apiBase + "h5/kem-device-animation/";
    public static String h5MallUrl = apiBase + "h5-mall.dev/";
    public static String h5HomeFamilyUrl = apiBase + "h5/home-family/";
    /**
     * These page URLs end in '?', so a caller appends query parameters directly, for example
     * "a=1&b=2", with no extra separator.
     */
    public static String h5ChatUrl = apiBase + "h5/chat/index.html?";
    public static String h5FacilityUrl = apiBase + "h5/facility/index.html?";
    public static String H5_CLOUD_URL = apiBase + "h5/cloud/index.html?";
    public static String h5AdvertisingUrl = apiBase + "h5/advertisingTwo/index.html?";

    // ============================================================
    // 其他
    // ============================================================
    public static String logoutUrl = apiBase + "logout/";
    public static String loginGoogleUrl = apiBase + "login_google";
    public static String closeFamilyUrl = apiBase + "close_family/";
    public static String checkQrCodeUrl = apiBase + "check_qr_code/";

    // ============================================================
    // API 错误码常量
    // ============================================================
    public static int errorCodeTokenExpired = 10006;
    /**
     * Public mutable ints rather than final constants; any code can reassign them, and comparisons
     * then use the new value.
     */
    public static int errorCodeDeviceOffline = 10010;

    // ============================================================
    // 内部状态
    // ============================================================
    static Context appContext = null;
    /**
     * Created once and then reused. Later calls to createClient return this instance, whatever
     * context they pass.
     */
    static OkHttpClient httpClient;
    /**
     * A separate client with a longer retry budget, but it shares its dispatcher with httpClient,
     * so the two clients draw on one queue and one set of concurrency limits.
     */
    static OkHttpClient httpClientWithRetry;
    /**
     * Both strings are computed once, at class load. buildHeaders reuses them, while the usage
     * counters it adds are read fresh on every call.
     */
    static String deviceModel = ToastUtils.getDeviceModel();
    /**
     * Joined with underscores, for example "App_1.0_13" for the app name "App", version "1.0" and
     * system version "13".
     */
    static String appAndOsVersion = ToastUtils.getAppName() + "_" + ToastUtils.getAppVersion() + "_" + ToastUtils.getSystemVersion();
    /**
     * Lazily builds the default client: one RetryInterceptor attempt, 10 s read, 30 s write and 30
     * s connect timeouts. Returns the cached instance once it exists.
     */
    public static OkHttpClient createClient(Context context) {
        appContext = context;
        LogInterceptor loginterceptor = new LogInterceptor();
        // A new logging interceptor is built on every call, but it only reaches a client when that
        // client is being built for the first time.
        loginterceptor.setLevel(LogInterceptor.LogLevel.NONE);

        // The check-then-assign has no lock, so two threads making the first call at the same
        // moment could each build a client, and the last assignment wins.
        if (httpClient == null) {
            // The scheme is taken from apiBase, not from each request URL. An http base gets the
            // plain builder for every request, including absolute https links held in other
            // fields.
            if (apiBase.contains("https://")) {
                // Interceptors run in the order they are added. RetryInterceptor is therefore
                // outermost, so the logging interceptor sees each attempt separately.
                httpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSslSocketFactory(), new SystemTrustManager())
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout( 30, TimeUnit.SECONDS)
                        .connectTimeout( 30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new RetryInterceptor(1, 3000))
                        .hostnameVerifier(new SslHelper.HostnameVerifierImpl())
                        .addInterceptor(loginterceptor) // 添加拦截器
                        .build();
            } else {
                // Same timeouts and interceptors as the https branch, but without the custom
                // socket factory and hostname verifier.
                httpClient = new OkHttpClient.Builder()
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new RetryInterceptor(1, 3000))
                        .addInterceptor(loginterceptor)
                        .build();
            }
        }
        // May be the client built by an earlier call with a different context.
        return httpClient;
    }

    /**
     * Builds the retrying client: RetryInterceptor allows up to 3 attempts with 3000 ms between
     * them, so a call that fails every time takes at least 6 s before it throws. Calling
     * createClient inside ensures httpClient exists first, so the shared dispatcher always comes
     * from it.
     */
    public static OkHttpClient createClientWithRetry(Context context) {
        // Set before createClient runs, which sets the same context again.
        appContext = context;
        LogInterceptor loginterceptor = new LogInterceptor();
        loginterceptor.setLevel(LogInterceptor.LogLevel.NONE);

        // Like httpClient, this is built only on the first call and has no lock around the null
        // check.
        if (httpClientWithRetry == null) {
            // Chooses TLS settings from apiBase's scheme, matching createClient so that both
            // clients use the same transport setup.
            if (apiBase.contains("https://")) {
                // With retryOnConnectionFailure(true), OkHttp may also retry some connection
                // failures inside each attempt made by RetryInterceptor, so the real number of
                // network tries can be higher than 3.
                httpClientWithRetry = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSslSocketFactory(), new SystemTrustManager())
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout( 30, TimeUnit.SECONDS)
                        .connectTimeout( 30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new RetryInterceptor(3, 3000)) // 最多尝试3次
                        .dispatcher(createClient(context).dispatcher()) // one request queue with httpClient
                        .hostnameVerifier(new SslHelper.HostnameVerifierImpl())
                        .addInterceptor(loginterceptor) // 添加拦截器
                        .build();
            } else {
                // The plain-http variant; it shares the dispatcher in the same way.
                httpClientWithRetry = new OkHttpClient.Builder()
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new RetryInterceptor(3, 3000)) // 最多尝试3次
                        .dispatcher(createClient(context).dispatcher()) // one request queue with httpClient
                        .addInterceptor(loginterceptor)
                        .build();
            }
        }
        // Returns the cached instance on later calls.
        return httpClientWithRetry;
    }


    /**
     * 统一构建请求Header
     */
    public static Request.Builder buildHeaders() {
        // The availability flag is sent as 1 or 0 inside SystemVersion rather than as a boolean.
        int isAvailable = DoorbellApplication.isGooglePlayAvailable ? 1 : 0;
        // For example, model "M1", flag 1, "App_1.0_13", ringtone 2 and the counters 5, 3, 1 and 0
        // give "M1_1_App_1.0_13_2_ip_5_hp_3_ic_1_hc_0". The counter values are read from
        // DoorbellApplication on every call, so each request reports the current values.
        String systemVersion = deviceModel + "_" + isAvailable + "_" + appAndOsVersion + "_" + DoorbellApplication.ringtoneIndex + "_ip_" + DoorbellApplication.itemInPageCount + "_hp_" + DoorbellApplication.historyInPageCount + "_ic_" + DoorbellApplication.itemClickCount + "_hc_" + DoorbellApplication.historyClickCount;

        // The returned builder has headers but no URL. The caller must set url(...) before
        // build(), which OkHttp rejects when no URL is set.
        Request.Builder builder = new Request.Builder()
                .addHeader("AppName", DoorbellApplication.brandName)
                .addHeader("AppLang", AppUtils.getCountryCode())
                .addHeader("AppVersion", DoorbellApplication.appVersionName)
                .addHeader("SystemVersion", systemVersion)
                .addHeader("AppID", DoorbellApplication.getUuid())
                .addHeader("OS", "2");
        // Logs the assembled SystemVersion each time headers are built.
        DebugLog.logDebug("SystemVersion", systemVersion);
        return builder;
    }

    /**
     * 带有时区信息的通用Header
     */
    public static Request.Builder buildHeadersWithDevice() {
        // Assembles the same SystemVersion value as buildHeaders; any change to its format has to
        // be made in both methods.
        int isAvailable = DoorbellApplication.isGooglePlayAvailable ? 1 : 0;
        // Same underscore layout and same fresh counter reads as in buildHeaders.
        String systemVersion = deviceModel + "_" + isAvailable + "_" + appAndOsVersion + "_" + DoorbellApplication.ringtoneIndex + "_ip_" + DoorbellApplication.itemInPageCount + "_hp_" + DoorbellApplication.historyInPageCount + "_ic_" + DoorbellApplication.itemClickCount + "_hc_" + DoorbellApplication.historyClickCount;

        // Adds TimeZone, FirstLaunch and Power to the basic header set. Concatenating with ""
        // turns the two non-string fields into their text form.
        Request.Builder builder = new Request.Builder()
                .addHeader("AppName", DoorbellApplication.brandName)
                .addHeader("AppLang", AppUtils.getCountryCode())
                .addHeader("AppVersion", DoorbellApplication.appVersionName)
                .addHeader("SystemVersion", systemVersion)
                .addHeader("AppID", DoorbellApplication.getUuid())
                .addHeader("TimeZone", AppUtils.getTimeZoneId())
                .addHeader("FirstLaunch", "" + DoorbellApplication.firstLaunch)
                .addHeader("Power", "" + DoorbellApplication.batteryOptimizationState)
                .addHeader("OS", "2");
        // Logged here as well, so a request built through this method produces the same debug
        // line.
        DebugLog.logDebug("SystemVersion", systemVersion);
        return builder;
    }

    /**
     * Passed to OkHttp alongside SslHelper's socket factory. Each check is handed to the
     * platform's default X509 trust manager, which decides whether a chain is accepted.
     */
    public static class SystemTrustManager implements TrustManager, X509TrustManager {
        // 委托给系统默认的证书校验
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                // A new factory is created and initialized on every certificate check; no trust
                // manager is cached between calls.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Passing a null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // Returns the first X509TrustManager the factory yields and ignores any that
                // follow.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wraps setup failures, such as an unknown algorithm or a failed init, in
                // CertificateException, so a caller sees them as a failed check instead of an
                // unchecked error.
                throw new CertificateException(e);
            }
            // Reached only when the factory yields no X509 manager; the check then fails rather
            // than accepting the chain.
            throw new CertificateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Any exception from the delegate propagates to the caller, which rejects the chain.
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // This is the path OkHttp uses when it checks the server's chain during the TLS
            // handshake.
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array instead of the delegate's list of issuers.
            return new X509Certificate[0];
        }

    }

    /**
     * Application interceptor that re-runs a request only when chain.proceed throws an
     * IOException, with a fixed pause between attempts. maxRetries counts total attempts, not
     * extra retries.
     */
    public static class RetryInterceptor implements Interceptor {
        /**
         * A value of 0 or less makes no attempt at all; intercept then throws "Max retries
         * reached".
         */
        private int maxRetries;
        private int retryDelayMs;

        /**
         * No range checks are made; the values are stored exactly as given.
         */
        public RetryInterceptor(int maxRetries, int retryDelayMs) {
            this.maxRetries = maxRetries;
            this.retryDelayMs = retryDelayMs;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The same Request object is sent on each attempt.
            Request request = chain.request();
            // Keeps only the latest failure; earlier exceptions are dropped.
            IOException ioException = null; // 记录最后一次异常
            // Trace with maxRetries 3: attempt 0 fails and sleeps, attempt 1 fails and sleeps,
            // attempt 2 fails and breaks, and the third exception is thrown. With maxRetries 1,
            // one failure throws at once with no sleep.
            for (int retryCount = 0; retryCount < maxRetries; retryCount++) {
                try {
                    // 收到的响应（无论状态码）就是服务器的答复，原样返回
                    Response response = chain.proceed(request);
                    // Error status codes such as 4xx and 5xx are returned as they are and are not
                    // retried.
                    return response;
                } catch (IOException e) {
                    // Only IOException is caught; runtime exceptions from later interceptors leave
                    // the loop at once.
                    ioException = e;
                    // 发生 IO 异常，重试
                }

                // 等待重试间隔
                if (retryCount + 1 >= maxRetries) {
                    // Breaking before the sleep avoids a useless delay after the last attempt.
                    break;
                }
                try {
                    // Blocks the calling thread for the full delay; with asynchronous calls that
                    // thread is a dispatcher worker.
                    Thread.sleep(retryDelayMs);
                    DebugLog.logError("nice", "连接失败重试：" + retryCount);
                } catch (InterruptedException ex) {
                    // Restoring the interrupt flag means any later sleep in this loop throws at
                    // once, so the remaining attempts run without delay.
                    Thread.currentThread().interrupt(); // 重置中断状态
                }
            }

            // 如果执行到这里，说明所有重试都失败了
            // 抛出最后一次发生的异常，或者一个通用异常
            if (ioException != null) {
                // Rethrows the last IOException unchanged, so callers see the real cause of the
                // final failure.
                throw ioException;
            } else {
                // Only reachable when the loop never ran, meaning maxRetries is 0 or less.
                throw new IOException("Max retries reached");
            }
        }
    }
}
