/*
 * Holds one named int constant per name with no behaviour of its own. Each value is exactly one
 * more than the one before, from 2131296256 at ALT to 2131298738 at zxing_viewfinder_view. Names
 * appear in plain character-code string order, so names starting with an uppercase letter come
 * first and number suffixes sort as text, not as numbers. Each field is a Java constant variable,
 * so callers that read R$id.x get the literal compiled into their own code and can use it as a
 * switch case label. The private constructor means the class is only used through its static
 * fields.
 */
package com.garmelix.doorbell;

/**
 * Declared final and given only static members, so there is never an instance or subclass to carry
 * state, and reading a field can never fail at run time. Fields are compared or switched on by
 * their int value, so two fields must never share a value. The strict step-by-one order shown here
 * keeps every value distinct.
 */
public final class R$id {

    /**
     * The lowest value in the table; every later field adds one, so any field's value is
     * 2131296256 plus the number of fields above it. Because this is a compile-time constant,
     * changing it here does not change code already compiled against it; such code keeps the old
     * literal until it is rebuilt.
     */
    public static final int ALT = 2131296256;

    /**
     * A worked step: ALT is 2131296256, so BOTTOM_END, the next name in sort order, is 2131296257,
     * and BOTTOM_START follows at 2131296258. Between BOTTOM_END and BOTTOM_START the names first
     * differ at 'E' against 'S', and 'E' comes first.
     */
    public static final int BOTTOM_END = 2131296257;

    public static final int BOTTOM_START = 2131296258;

    public static final int CALL_BACK_MODE_MOVE = 2131296259;

    public static final int CALL_BACK_MODE_STATE_CHANGE = 2131296260;

    public static final int CTRL = 2131296261;

    /**
     * ChasingDots comes after CTRL because the names first differ at the second character, and
     * uppercase 'T' (code 84) sorts before lowercase 'h' (code 104). So mixed-case names land
     * after all-caps names that share their first letter.
     */
    public static final int ChasingDots = 2131296262;

    public static final int Circle = 2131296263;

    public static final int CropOverlayView = 2131296264;

    public static final int CubeGrid = 2131296265;

    public static final int DoubleBounce = 2131296266;

    /**
     * FILL and the lowercase fill further down are separate fields with different values,
     * 2131296267 and 2131297097, because Java names are case-sensitive. Picking the wrong case
     * compiles cleanly but yields a different id.
     */
    public static final int FILL = 2131296267;

    public static final int FILL_STROKE = 2131296268;

    public static final int FUNCTION = 2131296269;

    public static final int FadingCircle = 2131296270;

    public static final int FoldingCube = 2131296271;

    /**
     * ImageView_image sorts after FoldingCube because 'I' comes after 'F'. The uppercase run still
     * holds here, since every uppercase letter sorts before every lowercase one.
     */
    public static final int ImageView_image = 2131296272;

    public static final int META = 2131296273;

    public static final int MultiplePulse = 2131296274;

    public static final int MultiplePulseRing = 2131296275;

    public static final int NO_DEBUG = 2131296276;

    public static final int Pulse = 2131296277;

    public static final int PulseRing = 2131296278;

    public static final int RotatingCircle = 2131296279;

    public static final int RotatingPlane = 2131296280;

    public static final int SHIFT = 2131296281;

    public static final int SHOW_ALL = 2131296282;

    public static final int SHOW_PATH = 2131296283;

    public static final int SHOW_PROGRESS = 2131296284;

    public static final int STROKE = 2131296285;

    public static final int SYM = 2131296286;

    public static final int TOP_END = 2131296287;

    public static final int TOP_START = 2131296288;

    public static final int ThreeBounce = 2131296289;

    public static final int WanderingCubes = 2131296290;

    public static final int Wave = 2131296291;

    /**
     * The first lowercase name. Its value, 2131296292, is ALT plus 36, which matches the 36
     * uppercase-initial fields above it. Adding or removing a name anywhere above would shift
     * every value from here down.
     */
    public static final int about_logo = 2131296292;

    public static final int about_version = 2131296293;

    public static final int accelerate = 2131296294;

    public static final int accessibility_action_clickable_span = 2131296295;

    /**
     * Starts a run of 32 ids, accessibility_custom_action_0 through _31, spanning 2131296296 to
     * 2131296327. The suffixes sort as text, so the order is 0, 1, 10 to 19, 2, 20 to 29, 3, 30,
     * 31, then 4 to 9. The suffix number therefore cannot be turned into the value by simple
     * addition.
     */
    public static final int accessibility_custom_action_0 = 2131296296;

    public static final int accessibility_custom_action_1 = 2131296297;

    /**
     * _10 follows _1 directly, at 2131296298, because after the shared prefix "1" is shorter and
     * "10" extends it. _10 is two above _0 (2131296296), not ten.
     */
    public static final int accessibility_custom_action_10 = 2131296298;

    public static final int accessibility_custom_action_11 = 2131296299;

    public static final int accessibility_custom_action_12 = 2131296300;

    public static final int accessibility_custom_action_13 = 2131296301;

    public static final int accessibility_custom_action_14 = 2131296302;

    public static final int accessibility_custom_action_15 = 2131296303;

    public static final int accessibility_custom_action_16 = 2131296304;

    public static final int accessibility_custom_action_17 = 2131296305;

    public static final int accessibility_custom_action_18 = 2131296306;

    public static final int accessibility_custom_action_19 = 2131296307;

    /**
     * _2 is 2131296308, twelve above _0, because _1 and _10 through _19 (eleven names) sort before
     * it. Code that loops over these ids must use the named fields, not _0 plus an index.
     */
    public static final int accessibility_custom_action_2 = 2131296308;

    public static final int accessibility_custom_action_20 = 2131296309;

    public static final int accessibility_custom_action_21 = 2131296310;

    public static final int accessibility_custom_action_22 = 2131296311;

    public static final int accessibility_custom_action_23 = 2131296312;

    public static final int accessibility_custom_action_24 = 2131296313;

    public static final int accessibility_custom_action_25 = 2131296314;

    public static final int accessibility_custom_action_26 = 2131296315;

    public static final int accessibility_custom_action_27 = 2131296316;

    public static final int accessibility_custom_action_28 = 2131296317;

    public static final int accessibility_custom_action_29 = 2131296318;

    public static final int accessibility_custom_action_3 = 2131296319;

    public static final int accessibility_custom_action_30 = 2131296320;

    public static final int accessibility_custom_action_31 = 2131296321;

    public static final int accessibility_custom_action_4 = 2131296322;

    public static final int accessibility_custom_action_5 = 2131296323;

    public static final int accessibility_custom_action_6 = 2131296324;

    public static final int accessibility_custom_action_7 = 2131296325;

    public static final int accessibility_custom_action_8 = 2131296326;

    /**
     * Last of the 32-name run; _9 is 2131296327, the highest value in the run, though 31 is the
     * largest suffix.
     */
    public static final int accessibility_custom_action_9 = 2131296327;

    /**
     * account_aggree comes before account_login_aggree because the names first differ at 'a'
     * against 'l'. The spelling of both names stays as shown, since callers refer to these exact
     * identifiers.
     */
    public static final int account_aggree = 2131296328;

    public static final int account_login_aggree = 2131296329;

    public static final int account_logout1 = 2131296330;

    public static final int account_logout_layout1 = 2131296331;

    public static final int account_logout_layout2 = 2131296332;

    public static final int account_logout_layout3 = 2131296333;

    public static final int account_logout_txt3 = 2131296334;

    public static final int account_username_et = 2131296335;

    public static final int account_username_txt = 2131296336;

    /**
     * action0 sorts before every action_ name because the digit '0' (code 48) is below the
     * underscore (code 95). That places it at 2131296337, ahead of action_alert_switch.
     */
    public static final int action0 = 2131296337;

    public static final int action_alert_switch = 2131296338;

    public static final int action_alert_switch_views = 2131296339;

    public static final int action_alert_value = 2131296340;

    public static final int action_bar = 2131296341;

    public static final int action_bar_activity_content = 2131296342;

    public static final int action_bar_container = 2131296343;

    public static final int action_bar_root = 2131296344;

    public static final int action_bar_spinner = 2131296345;

    public static final int action_bar_subtitle = 2131296346;

    public static final int action_bar_title = 2131296347;

    public static final int action_cancel = 2131296348;

    public static final int action_change_net = 2131296349;

    public static final int action_container = 2131296350;

    public static final int action_context_bar = 2131296351;

    public static final int action_date = 2131296352;

    public static final int action_date_img = 2131296353;

    public static final int action_date_views = 2131296354;

    public static final int action_delete_dev = 2131296355;

    public static final int action_device = 2131296356;

    public static final int action_device_img = 2131296357;

    public static final int action_device_views = 2131296358;

    public static final int action_divider = 2131296359;

    public static final int action_image = 2131296360;

    public static final int action_menu_divider = 2131296361;

    public static final int action_menu_presenter = 2131296362;

    public static final int action_mode_bar = 2131296363;

    public static final int action_mode_bar_stub = 2131296364;

    public static final int action_mode_close_button = 2131296365;

    public static final int action_share_dev = 2131296366;

    public static final int action_text = 2131296367;

    public static final int action_title = 2131296368;

    public static final int action_transform_dev = 2131296369;

    public static final int action_views = 2131296370;

    /**
     * actions follows the whole action_ run, at 2131296371, because the underscore (95) sorts
     * below 's' (115). A name that merely extends a shared stem with a letter can therefore sit
     * far from its neighbours.
     */
    public static final int actions = 2131296371;

    public static final int activity_chooser_view_content = 2131296372;

    public static final int activity_detection_edit = 2131296373;

    public static final int activity_detection_save = 2131296374;

    public static final int activity_device_notify = 2131296375;

    public static final int activity_device_scan = 2131296376;

    public static final int activity_device_sort = 2131296377;

    public static final int activity_logo = 2131296378;

    public static final int activity_title = 2131296379;

    public static final int activity_title_fs = 2131296380;

    public static final int activity_title_info = 2131296381;

    public static final int activity_title_txt = 2131296382;

    public static final int ad_bg = 2131296383;

    public static final int ad_img = 2131296384;

    public static final int ad_media = 2131296385;

    public static final int ad_webview = 2131296386;

    /**
     * add precedes add_battery_cam_1 because a string that is a prefix of another sorts first. So
     * add is 2131296387 and add_battery_cam_1 is 2131296388.
     */
    public static final int add = 2131296387;

    public static final int add_battery_cam_1 = 2131296388;

    public static final int add_battery_cam_2 = 2131296389;

    public static final int add_battery_cam_3 = 2131296390;

    public static final int add_device_by_share = 2131296391;

    public static final int add_device_camera_img = 2131296392;

    public static final int add_device_camera_img_3 = 2131296393;

    public static final int add_device_db_img = 2131296394;

    public static final int add_device_doorbell_1 = 2131296395;

    public static final int add_device_doorbell_img = 2131296396;

    public static final int add_device_doorbell_img_t8 = 2131296397;

    public static final int add_device_img = 2131296398;

    public static final int add_device_img_layout = 2131296399;

    public static final int add_device_list_layout = 2131296400;

    public static final int add_device_txt = 2131296401;

    public static final int address = 2131296402;

    public static final int adjust_height = 2131296403;

    public static final int adjust_width = 2131296404;

    public static final int ads_loading = 2131296405;

    public static final int ads_vip = 2131296406;

    public static final int advertise_layout = 2131296407;

    public static final int advertise_layout_bg = 2131296408;

    public static final int advertise_sale_layout = 2131296409;

    public static final int advertisement_delay_layout = 2131296410;

    public static final int advertisement_expiry_clock = 2131296411;

    public static final int advertisement_expiry_time = 2131296412;

    public static final int advertisement_msg_unread_btn = 2131296413;

    public static final int advertisement_msg_unread_red_dot = 2131296414;

    public static final int advertisement_msg_unread_red_dot_bg = 2131296415;

    public static final int advertisement_msg_unread_views = 2131296416;

    public static final int advertiser_text_view = 2131296417;

    /**
     * alertTitle sorts before alert_10 because uppercase 'T' (84) is below the underscore (95).
     * Camel-case and underscore forms of the same stem are separate fields.
     */
    public static final int alertTitle = 2131296418;

    /**
     * Same text ordering as the accessibility run: alert_10 is 2131296419, ahead of alert_2 at
     * 2131296420 and alert_5 at 2131296421.
     */
    public static final int alert_10 = 2131296419;

    public static final int alert_2 = 2131296420;

    public static final int alert_5 = 2131296421;

    public static final int alert_cancel = 2131296422;

    public static final int alert_check_10 = 2131296423;

    public static final int alert_check_2 = 2131296424;

    public static final int alert_check_5 = 2131296425;

    public static final int alert_check_closed = 2131296426;

    public static final int alert_closed = 2131296427;

    public static final int alert_line_10 = 2131296428;

    public static final int alert_line_2 = 2131296429;

    public static final int alert_line_5 = 2131296430;

    public static final int alert_line_closed = 2131296431;

    public static final int alert_title = 2131296432;

    public static final int alert_title_line = 2131296433;

    public static final int aligned = 2131296434;

    public static final int all = 2131296435;

    public static final int all_download = 2131296436;

    public static final int alter_views = 2131296437;

    public static final int alter_views_content = 2131296438;

    /**
     * always, alwaysHide, alwaysShow and alwaysShowAfterTouch run 2131296439 to 2131296442. Each
     * shorter name is a prefix of the next, so it comes first.
     */
    public static final int always = 2131296439;

    public static final int alwaysHide = 2131296440;

    public static final int alwaysShow = 2131296441;

    public static final int alwaysShowAfterTouch = 2131296442;

    public static final int android_pay = 2131296443;

    public static final int android_pay_dark = 2131296444;

    public static final int android_pay_light = 2131296445;

    public static final int android_pay_light_with_border = 2131296446;

    public static final int animateToEnd = 2131296447;

    public static final int animateToStart = 2131296448;

    public static final int app_name = 2131296449;

    public static final int app_version = 2131296450;

    public static final int apple_login = 2131296451;

    public static final int arcSeekBar_layout = 2131296452;

    public static final int arc_seek_bar = 2131296453;

    public static final int asConfigured = 2131296454;

    public static final int async = 2131296455;

    public static final int auto = 2131296456;

    public static final int autoComplete = 2131296457;

    public static final int autoCompleteToEnd = 2131296458;

    public static final int autoCompleteToStart = 2131296459;

    public static final int back = 2131296460;

    public static final int backlight_mode_rl = 2131296461;

    public static final int backlight_mode_switch = 2131296462;

    public static final int barrier = 2131296463;

    public static final int baseline = 2131296464;

    public static final int battery_cam_1_name = 2131296465;

    public static final int battery_cam_2_name = 2131296466;

    public static final int battery_cam_3_name = 2131296467;

    public static final int battery_close = 2131296468;

    public static final int battery_img = 2131296469;

    public static final int battery_layout = 2131296470;

    public static final int battery_layout2 = 2131296471;

    public static final int battery_ll = 2131296472;

    public static final int battery_loading = 2131296473;

    public static final int battery_tv = 2131296474;

    public static final int battery_views = 2131296475;

    public static final int beginOnFirstDraw = 2131296476;

    public static final int beginning = 2131296477;

    public static final int below_section_mark = 2131296478;

    public static final int big_bg = 2131296479;

    public static final int ble_to_doorbell_img = 2131296480;

    public static final int ble_to_doorbell_tips_tv = 2131296481;

    public static final int blinking_no = 2131296482;

    public static final int blinking_yes = 2131296483;

    public static final int blocking = 2131296484;

    public static final int blue_icon1 = 2131296485;

    public static final int blue_icon2 = 2131296486;

    public static final int body_text_view = 2131296487;

    public static final int book_now = 2131296488;

    public static final int bottom = 2131296489;

    public static final int bottom_btns = 2131296490;

    public static final int bottom_remote_action_view = 2131296491;

    public static final int bottom_remote_action_view_land = 2131296492;

    public static final int bottom_remote_control = 2131296493;

    public static final int bottom_remote_control_tips = 2131296494;

    public static final int bottom_remote_view = 2131296495;

    public static final int bottom_sides = 2131296496;

    public static final int bottom_state_views = 2131296497;

    public static final int bottom_tv_left = 2131296498;

    public static final int bottom_tv_right = 2131296499;

    public static final int bottom_view = 2131296500;

    public static final int bottom_view_bg = 2131296501;

    public static final int bottom_views = 2131296502;

    public static final int bounce = 2131296503;

    public static final int browser_actions_header_text = 2131296504;

    public static final int browser_actions_menu_item_icon = 2131296505;

    public static final int browser_actions_menu_item_text = 2131296506;

    public static final int browser_actions_menu_items = 2131296507;

    public static final int browser_actions_menu_view = 2131296508;

    public static final int bs_track_mode = 2131296509;

    public static final int bs_track_mode_divider = 2131296510;

    public static final int bs_track_mode_views = 2131296511;

    public static final int bt_retry = 2131296512;

    /**
     * btn comes before btn_add and all other btn_ names, so btn is 2131296513 and btn_add is
     * 2131296514.
     */
    public static final int btn = 2131296513;

    public static final int btn_add = 2131296514;

    public static final int btn_bluetooth_bg = 2131296515;

    public static final int btn_bluetooth_continue = 2131296516;

    public static final int btn_check = 2131296517;

    public static final int btn_close = 2131296518;

    public static final int btn_delete = 2131296519;

    public static final int btn_feedback = 2131296520;

    public static final int btn_feedback_red_dot = 2131296521;

    public static final int btn_feedback_views = 2131296522;

    public static final int btn_go = 2131296523;

    public static final int btn_go_layout = 2131296524;

    public static final int btn_go_login = 2131296525;

    public static final int btn_google_pay = 2131296526;

    public static final int btn_left = 2131296527;

    public static final int btn_left_fs = 2131296528;

    public static final int btn_left_scan = 2131296529;

    public static final int btn_login = 2131296530;

    public static final int btn_meet_device_continue = 2131296531;

    public static final int btn_net_wifi_2_4_txt = 2131296532;

    public static final int btn_net_wifi_continue = 2131296533;

    public static final int btn_operate_device_b01_1_bg = 2131296534;

    public static final int btn_operate_device_b01_2_bg = 2131296535;

    public static final int btn_operate_device_b01_no = 2131296536;

    public static final int btn_operate_device_b01_no2 = 2131296537;

    public static final int btn_operate_device_b01_yes = 2131296538;

    public static final int btn_operate_device_b01_yes2 = 2131296539;

    public static final int btn_operate_device_bg = 2131296540;

    public static final int btn_operate_device_continue = 2131296541;

    public static final int btn_operate_device_list_continue = 2131296542;

    public static final int btn_pay_we_chat = 2131296543;

    public static final int btn_purchase = 2131296544;

    public static final int btn_purchase1 = 2131296545;

    public static final int btn_purchase2 = 2131296546;

    public static final int btn_purchase_2 = 2131296547;

    public static final int btn_purchase_3 = 2131296548;

    public static final int btn_purchase_fs = 2131296549;

    public static final int btn_purchase_fs2 = 2131296550;

    public static final int btn_refresh = 2131296551;

    public static final int btn_resend = 2131296552;

    public static final int btn_right = 2131296553;

    public static final int btn_right_cloud = 2131296554;

    public static final int btn_right_service = 2131296555;

    public static final int btn_search_again = 2131296556;

    public static final int btn_set_dnd_mode_close = 2131296557;

    public static final int btn_set_dnd_mode_views = 2131296558;

    public static final int btn_set_dnd_on = 2131296559;

    public static final int btn_set_dnd_tv = 2131296560;

    public static final int btn_submit = 2131296561;

    public static final int btn_submit1 = 2131296562;

    public static final int btn_submit2 = 2131296563;

    public static final int btn_submit3 = 2131296564;

    public static final int btn_submit_login = 2131296565;

    public static final int btn_submit_register = 2131296566;

    public static final int btn_switch = 2131296567;

    public static final int btn_switch_photo = 2131296568;

    public static final int btn_views = 2131296569;

    /**
     * btns comes after btn_views, at 2131296570, because the underscore sorts below 's'. That puts
     * btns and btns_view after the whole btn_ block.
     */
    public static final int btns = 2131296570;

    public static final int btns_view = 2131296571;

    /**
     * buttonPanel (2131296572) precedes buttonScan (2131296573), since 'P' is below 'S'. Both
     * precede button_accept (2131296574), since any uppercase letter is below the underscore.
     */
    public static final int buttonPanel = 2131296572;

    public static final int buttonScan = 2131296573;

    public static final int button_accept = 2131296574;

    public static final int button_cancel = 2131296575;

    public static final int button_pause = 2131296576;

    public static final int button_play = 2131296577;

    public static final int button_reset = 2131296578;

    public static final int buyButton = 2131296579;

    public static final int buy_now = 2131296580;

    public static final int buy_with = 2131296581;

    public static final int buy_with_google = 2131296582;

    public static final int c_night_mode = 2131296583;

    public static final int c_night_mode_divider = 2131296584;

    public static final int c_night_mode_switch_views = 2131296585;

    public static final int cache_measures = 2131296586;

    public static final int calendar = 2131296587;

    public static final int calendar_cancel = 2131296588;

    public static final int calendar_date = 2131296589;

    public static final int calendar_title_view = 2131296590;

    public static final int calendar_views = 2131296591;

    public static final int calendar_weekdays = 2131296592;

    public static final int cancel = 2131296593;

    public static final int cancel_action = 2131296594;

    public static final int cancel_button = 2131296595;

    public static final int card_content = 2131296596;

    public static final int card_image = 2131296597;

    public static final int card_title = 2131296598;

    public static final int category_cancel = 2131296599;

    public static final int category_select = 2131296600;

    public static final int category_select_arrow = 2131296601;

    public static final int category_select_views = 2131296602;

    public static final int category_views = 2131296603;

    public static final int cd_key_card = 2131296604;

    public static final int cd_key_card_tips = 2131296605;

    public static final int cd_key_card_tv = 2131296606;

    public static final int cd_key_card_views = 2131296607;

    public static final int cdkey_img = 2131296608;

    public static final int cdkey_rl = 2131296609;

    public static final int center = 2131296610;

    public static final int centerCrop = 2131296611;

    public static final int center_horizontal = 2131296612;

    public static final int center_img_views = 2131296613;

    public static final int center_vertical = 2131296614;

    public static final int center_views = 2131296615;

    public static final int chain = 2131296616;

    public static final int chains = 2131296617;

    public static final int change_by_ap_views = 2131296618;

    public static final int change_by_ap_views_tips = 2131296619;

    public static final int change_by_remote_views = 2131296620;

    public static final int change_by_remote_views_tips = 2131296621;

    public static final int change_device_name = 2131296622;

    public static final int charactersSwitch = 2131296623;

    public static final int check = 2131296624;

    public static final int check_register_img1 = 2131296625;

    public static final int check_register_img2 = 2131296626;

    public static final int check_register_img3 = 2131296627;

    public static final int check_register_img4 = 2131296628;

    public static final int check_register_img5 = 2131296629;

    public static final int check_register_img_lt = 2131296630;

    public static final int check_share = 2131296631;

    public static final int checkbox = 2131296632;

    public static final int checked = 2131296633;

    public static final int chip = 2131296634;

    public static final int chip1 = 2131296635;

    public static final int chip2 = 2131296636;

    public static final int chip3 = 2131296637;

    public static final int chip_group = 2131296638;

    public static final int chronometer = 2131296639;

    public static final int cirView = 2131296640;

    public static final int circle_a_image = 2131296641;

    public static final int circle_a_txt = 2131296642;

    public static final int circle_b_image = 2131296643;

    public static final int circle_b_txt = 2131296644;

    public static final int circle_b_views = 2131296645;

    public static final int circle_c_image = 2131296646;

    public static final int circle_c_txt = 2131296647;

    public static final int circle_c_views = 2131296648;

    public static final int circle_center = 2131296649;

    public static final int cl_cover_two = 2131296650;

    public static final int cl_root = 2131296651;

    public static final int clamp = 2131296652;

    public static final int classic = 2131296653;

    public static final int clear_text = 2131296654;

    public static final int click_view = 2131296655;

    public static final int clip_horizontal = 2131296656;

    public static final int clip_vertical = 2131296657;

    public static final int clockwise = 2131296658;

    public static final int cloud_cycle_img = 2131296659;

    public static final int cloud_cycle_img2 = 2131296660;

    public static final int cloud_history_cycle_layout = 2131296661;

    public static final int cloud_history_cycle_txt = 2131296662;

    public static final int cloud_plus_img = 2131296663;

    public static final int cloud_storage_day_txt = 2131296664;

    public static final int cloud_storage_days_cycle_img = 2131296665;

    public static final int cloud_storage_days_cycle_txt = 2131296666;

    public static final int cloud_storage_days_left_txt = 2131296667;

    public static final int cloud_storage_days_txt = 2131296668;

    public static final int cloud_storage_item_line = 2131296669;

    public static final int cloud_storage_service_layout = 2131296670;

    public static final int cloud_storage_service_title = 2131296671;

    public static final int cloud_storage_service_value = 2131296672;

    public static final int cloud_storage_service_views = 2131296673;

    public static final int cloud_storage_total_days_txt = 2131296674;

    public static final int cloud_storage_up_icon = 2131296675;

    public static final int cloud_title = 2131296676;

    public static final int cnight_img = 2131296677;

    public static final int cnight_img2 = 2131296678;

    public static final int cnight_txt = 2131296679;

    public static final int cnight_view = 2131296680;

    public static final int code_et = 2131296681;

    public static final int code_get_btn = 2131296682;

    public static final int code_rl = 2131296683;

    public static final int collapseActionView = 2131296684;

    public static final int colonTextView1 = 2131296685;

    public static final int colonTextView2 = 2131296686;

    public static final int condition_views = 2131296687;

    public static final int confirm_action = 2131296688;

    public static final int confirm_button = 2131296689;

    public static final int connect_ble_txt = 2131296690;

    public static final int connect_layout = 2131296691;

    public static final int connect_wifi_next = 2131296692;

    public static final int container = 2131296693;

    public static final int content = 2131296694;

    public static final int contentDialog = 2131296695;

    public static final int contentPanel = 2131296696;

    public static final int content_input = 2131296697;

    public static final int content_title = 2131296698;

    public static final int content_views = 2131296699;

    public static final int contiguous = 2131296700;

    public static final int coordinator = 2131296701;

    public static final int copy_layout = 2131296702;

    public static final int cos = 2131296703;

    public static final int could_storge_disable = 2131296704;

    public static final int countDownView = 2131296705;

    public static final int countdown_layout = 2131296706;

    public static final int countdown_tv = 2131296707;

    public static final int counterclockwise = 2131296708;

    public static final int cover = 2131296709;

    public static final int cover3 = 2131296710;

    public static final int cover_default_img = 2131296711;

    public static final int cover_gif = 2131296712;

    public static final int cover_gif_layout = 2131296713;

    public static final int cover_gif_txt = 2131296714;

    public static final int cta_button = 2131296715;

    public static final int current_sku_day = 2131296716;

    public static final int current_sku_detail = 2131296717;

    public static final int current_sku_left_days = 2131296718;

    public static final int current_sku_name = 2131296719;

    public static final int current_sku_name_label = 2131296720;

    public static final int current_sku_purchase = 2131296721;

    public static final int current_sku_remain_time = 2131296722;

    public static final int current_sku_time_label = 2131296723;

    public static final int current_sku_used = 2131296724;

    public static final int custom = 2131296725;

    public static final int customPanel = 2131296726;

    public static final int cut = 2131296727;

    public static final int cycle_day = 2131296728;

    public static final int cycle_day1 = 2131296729;

    public static final int cycle_day2 = 2131296730;

    public static final int cycle_day_2 = 2131296731;

    public static final int cycle_day_3 = 2131296732;

    public static final int cycle_day_fs = 2131296733;

    public static final int cycle_day_fs2 = 2131296734;

    public static final int cycle_sale_day = 2131296735;

    public static final int cycle_sale_days = 2131296736;

    public static final int dark = 2131296737;

    public static final int dataBinding = 2131296738;

    public static final int date_picker_actions = 2131296739;

    public static final int dayColonTextView = 2131296740;

    public static final int dayTextView = 2131296741;

    /**
     * day_1 through day_14 are in text order: 1, 10, 11, 12, 13, 14, then 2 to 9. So day_2 is
     * 2131296748, six above day_1 at 2131296742.
     */
    public static final int day_1 = 2131296742;

    public static final int day_10 = 2131296743;

    public static final int day_11 = 2131296744;

    public static final int day_12 = 2131296745;

    public static final int day_13 = 2131296746;

    public static final int day_14 = 2131296747;

    public static final int day_2 = 2131296748;

    public static final int day_3 = 2131296749;

    public static final int day_4 = 2131296750;

    public static final int day_5 = 2131296751;

    public static final int day_6 = 2131296752;

    public static final int day_7 = 2131296753;

    public static final int day_8 = 2131296754;

    public static final int day_9 = 2131296755;

    /**
     * day_bg, day_bg8, then day_bg_10 onward. day_bg8 (2131296757) comes before day_bg_10
     * (2131296758) because the digit '8' (56) sorts below the underscore (95). There is no
     * day_bg_8 and no day_bg_1; those positions are held by day_bg8 and day_bg.
     */
    public static final int day_bg = 2131296756;

    public static final int day_bg8 = 2131296757;

    public static final int day_bg_10 = 2131296758;

    public static final int day_bg_11 = 2131296759;

    public static final int day_bg_12 = 2131296760;

    public static final int day_bg_13 = 2131296761;

    public static final int day_bg_14 = 2131296762;

    public static final int day_bg_2 = 2131296763;

    public static final int day_bg_3 = 2131296764;

    public static final int day_bg_4 = 2131296765;

    public static final int day_bg_5 = 2131296766;

    public static final int day_bg_6 = 2131296767;

    public static final int day_bg_7 = 2131296768;

    public static final int day_bg_9 = 2131296769;

    public static final int day_txt = 2131296770;

    public static final int day_txt2 = 2131296771;

    public static final int day_txt3 = 2131296772;

    /**
     * day_views_1 to day_views_14 follow the same text order as day_: day_views_1 is 2131296773,
     * day_views_10 is 2131296774, and day_views_2 is 2131296779.
     */
    public static final int day_views_1 = 2131296773;

    public static final int day_views_10 = 2131296774;

    public static final int day_views_11 = 2131296775;

    public static final int day_views_12 = 2131296776;

    public static final int day_views_13 = 2131296777;

    public static final int day_views_14 = 2131296778;

    public static final int day_views_2 = 2131296779;

    public static final int day_views_3 = 2131296780;

    public static final int day_views_4 = 2131296781;

    public static final int day_views_5 = 2131296782;

    public static final int day_views_6 = 2131296783;

    public static final int day_views_7 = 2131296784;

    public static final int day_views_8 = 2131296785;

    public static final int day_views_9 = 2131296786;

    public static final int days_views = 2131296787;

    public static final int days_views2 = 2131296788;

    public static final int dbv_custom = 2131296789;

    public static final int debug_info = 2131296790;

    public static final int decelerate = 2131296791;

    public static final int decelerateAndComplete = 2131296792;

    public static final int decor_content_parent = 2131296793;

    public static final int default_activity_button = 2131296794;

    public static final int delay_connect_wifi_txt = 2131296795;

    public static final int delay_layout = 2131296796;

    public static final int delay_scan_txt = 2131296797;

    public static final int delay_scan_vl_txt = 2131296798;

    public static final int delete = 2131296799;

    public static final int delete_device = 2131296800;

    public static final int delete_layout = 2131296801;

    public static final int delivered_layout = 2131296802;

    public static final int deltaRelative = 2131296803;

    public static final int dependency_ordering = 2131296804;

    public static final int design_bottom_sheet = 2131296805;

    public static final int design_menu_item_action_area = 2131296806;

    public static final int design_menu_item_action_area_stub = 2131296807;

    public static final int design_menu_item_text = 2131296808;

    public static final int design_navigation_view = 2131296809;

    public static final int detect_level_1_img = 2131296810;

    public static final int detect_level_1_tv = 2131296811;

    public static final int detect_level_2_img = 2131296812;

    public static final int detect_level_2_tv = 2131296813;

    public static final int detect_level_3_img = 2131296814;

    public static final int detect_level_3_tv = 2131296815;

    public static final int detect_level_layou = 2131296816;

    public static final int detect_level_layout = 2131296817;

    public static final int detect_level_title = 2131296818;

    public static final int detection_add_layout = 2131296819;

    public static final int detection_all_selected_layout = 2131296820;

    public static final int detection_cut_view1 = 2131296821;

    public static final int detection_cut_view2 = 2131296822;

    public static final int detection_cut_view3 = 2131296823;

    public static final int detection_delete_all_img = 2131296824;

    public static final int detection_delete_img = 2131296825;

    public static final int detection_edit = 2131296826;

    public static final int detection_edit_end_img = 2131296827;

    public static final int detection_edit_img = 2131296828;

    public static final int detection_eraser_img = 2131296829;

    public static final int detection_function_layout = 2131296830;

    public static final int detection_gride_view1 = 2131296831;

    public static final int detection_icon = 2131296832;

    public static final int detection_img = 2131296833;

    public static final int detection_layout = 2131296834;

    public static final int detection_ll_main = 2131296835;

    public static final int detection_name_edit_layout = 2131296836;

    public static final int detection_portrait_layout = 2131296837;

    public static final int detection_reverse_img = 2131296838;

    public static final int detection_selected_all_img = 2131296839;

    public static final int detection_selected_img = 2131296840;

    public static final int detection_set_sb = 2131296841;

    public static final int detection_set_tips = 2131296842;

    public static final int detection_set_views = 2131296843;

    public static final int detection_switch = 2131296844;

    public static final int detection_switch_views = 2131296845;

    public static final int detection_tv = 2131296846;

    public static final int detection_txt = 2131296847;

    public static final int detection_value_hight = 2131296848;

    public static final int detection_value_low = 2131296849;

    public static final int detection_value_sb = 2131296850;

    public static final int detection_value_tips = 2131296851;

    public static final int detection_value_tv = 2131296852;

    public static final int develop_page = 2131296853;

    public static final int device_alias = 2131296854;

    public static final int device_detection_tab = 2131296855;

    public static final int device_detection_tab_img = 2131296856;

    public static final int device_icon = 2131296857;

    public static final int device_icon1 = 2131296858;

    public static final int device_icon2 = 2131296859;

    public static final int device_img = 2131296860;

    public static final int device_img_views = 2131296861;

    public static final int device_info_lt = 2131296862;

    public static final int device_info_net_line_1 = 2131296863;

    public static final int device_info_net_line_2 = 2131296864;

    public static final int device_info_sd_img = 2131296865;

    public static final int device_info_sd_name_value = 2131296866;

    public static final int device_info_tab = 2131296867;

    public static final int device_info_tab_img = 2131296868;

    public static final int device_item_layout = 2131296869;

    public static final int device_item_type = 2131296870;

    public static final int device_list_dnd_in = 2131296871;

    public static final int device_manage_share_img = 2131296872;

    public static final int device_manage_share_views = 2131296873;

    public static final int device_manage_transfer_img = 2131296874;

    public static final int device_manage_transfer_views = 2131296875;

    public static final int device_manage_view__img = 2131296876;

    public static final int device_manage_view_sw = 2131296877;

    public static final int device_manage_view_views = 2131296878;

    public static final int device_manage_volume_img = 2131296879;

    public static final int device_manage_volume_views = 2131296880;

    public static final int device_name = 2131296881;

    public static final int device_name1 = 2131296882;

    public static final int device_name2 = 2131296883;

    public static final int device_net = 2131296884;

    public static final int device_node = 2131296885;

    public static final int device_notify_time = 2131296886;

    public static final int device_num = 2131296887;

    public static final int device_rectangle_img1 = 2131296888;

    public static final int device_rectangle_img2 = 2131296889;

    public static final int device_redeem_tab = 2131296890;

    public static final int device_redeem_tab_img = 2131296891;

    public static final int device_select = 2131296892;

    public static final int device_select_arrow = 2131296893;

    public static final int device_select_views = 2131296894;

    public static final int device_share_tab = 2131296895;

    public static final int device_share_tab_img = 2131296896;

    public static final int device_sn = 2131296897;

    public static final int device_sort = 2131296898;

    public static final int device_speed_tv = 2131296899;

    public static final int device_title = 2131296900;

    public static final int device_type_img = 2131296901;

    public static final int device_type_img1 = 2131296902;

    public static final int device_type_img2 = 2131296903;

    public static final int device_type_img3 = 2131296904;

    public static final int device_type_layout = 2131296905;

    public static final int device_type_layout1 = 2131296906;

    public static final int device_type_layout2 = 2131296907;

    public static final int device_type_layout3 = 2131296908;

    public static final int device_type_tv = 2131296909;

    public static final int device_version = 2131296910;

    public static final int device_views = 2131296911;

    public static final int device_wifi_single_tips = 2131296912;

    public static final int devices_add_float_btn = 2131296913;

    public static final int devices_add_v = 2131296914;

    public static final int devices_add_v_add = 2131296915;

    public static final int devices_add_v_doorbell_scan = 2131296916;

    public static final int devices_add_v_scan = 2131296917;

    public static final int devices_add_v_voice = 2131296918;

    public static final int devices_add_views = 2131296919;

    public static final int devices_bg = 2131296920;

    public static final int devices_btn_add = 2131296921;

    public static final int devices_no_add = 2131296922;

    public static final int devices_no_add_views = 2131296923;

    public static final int dialog_battery_tips_go = 2131296924;

    public static final int dialog_battery_tips_img = 2131296925;

    public static final int dialog_battery_tips_title = 2131296926;

    public static final int dialog_battery_tips_tv = 2131296927;

    public static final int dialog_button = 2131296928;

    public static final int dialog_close = 2131296929;

    public static final int dialog_rootView = 2131296930;

    public static final int dialog_title = 2131296931;

    public static final int dimensions = 2131296932;

    public static final int direct = 2131296933;

    public static final int dis_txt = 2131296934;

    public static final int dis_txt2 = 2131296935;

    public static final int dis_txt3 = 2131296936;

    public static final int disable = 2131296937;

    public static final int disableHome = 2131296938;

    public static final int disablePostScroll = 2131296939;

    public static final int disableScroll = 2131296940;

    public static final int discount_tv = 2131296941;

    public static final int discount_tv_2 = 2131296942;

    public static final int discount_tv_3 = 2131296943;

    public static final int disjoint = 2131296944;

    public static final int disturb_duration_1 = 2131296945;

    public static final int disturb_duration_2 = 2131296946;

    public static final int disturb_duration_3 = 2131296947;

    public static final int disturb_duration_close = 2131296948;

    public static final int divider_1 = 2131296949;

    public static final int divider_line = 2131296950;

    public static final int dnd12h_layout = 2131296951;

    public static final int dnd24h_layout = 2131296952;

    public static final int dnd2h_layout = 2131296953;

    public static final int dnd30m_layout = 2131296954;

    public static final int dnd_close_layout = 2131296955;

    public static final int dnd_content = 2131296956;

    public static final int dnd_img = 2131296957;

    public static final int dnd_mode_views = 2131296958;

    public static final int donate_with = 2131296959;

    public static final int donate_with_google = 2131296960;

    public static final int doorbell_big = 2131296961;

    public static final int doorbell_name = 2131296962;

    /**
     * dot_1 to dot_14 run 2131296963 to 2131296976 in the same 1, 10 to 14, 2 to 9 order. Code
     * that pairs dot_ ids with day_ ids must match them by name, not by offset from the first.
     */
    public static final int dot_1 = 2131296963;

    public static final int dot_10 = 2131296964;

    public static final int dot_11 = 2131296965;

    public static final int dot_12 = 2131296966;

    public static final int dot_13 = 2131296967;

    public static final int dot_14 = 2131296968;

    public static final int dot_2 = 2131296969;

    public static final int dot_3 = 2131296970;

    public static final int dot_4 = 2131296971;

    public static final int dot_5 = 2131296972;

    public static final int dot_6 = 2131296973;

    public static final int dot_7 = 2131296974;

    public static final int dot_8 = 2131296975;

    public static final int dot_9 = 2131296976;

    public static final int download = 2131296977;

    public static final int download_arrow = 2131296978;

    public static final int download_result_img = 2131296979;

    public static final int dragDown = 2131296980;

    public static final int dragEnd = 2131296981;

    public static final int dragLeft = 2131296982;

    public static final int dragRight = 2131296983;

    public static final int dragStart = 2131296984;

    public static final int dragUp = 2131296985;

    public static final int drag_polygon_view = 2131296986;

    public static final int drag_polygon_view1 = 2131296987;

    public static final int drag_polygon_view2 = 2131296988;

    public static final int drag_polygon_view3 = 2131296989;

    public static final int drawer_about = 2131296990;

    public static final int drawer_about_img = 2131296991;

    public static final int drawer_about_tv = 2131296992;

    public static final int drawer_about_version = 2131296993;

    public static final int drawer_account = 2131296994;

    public static final int drawer_account_img = 2131296995;

    public static final int drawer_account_tv = 2131296996;

    public static final int drawer_connect = 2131296997;

    public static final int drawer_connect_img = 2131296998;

    public static final int drawer_connect_tv = 2131296999;

    /**
     * drawer_devices_order is 2131297000, which is ALT plus 744. That means 744 fields come before
     * it in sort order.
     */
    public static final int drawer_devices_order = 2131297000;

    public static final int drawer_devices_order_img = 2131297001;

    public static final int drawer_devices_order_tv = 2131297002;

    /**
     * The trailing underscore in drawer_divider_ is part of the identifier and stays as written.
     * It sorts before drawer_feedback because 'd' is below 'f'.
     */
    public static final int drawer_divider_ = 2131297003;

    public static final int drawer_feedback = 2131297004;

    public static final int drawer_feedback_img = 2131297005;

    public static final int drawer_feedback_tv = 2131297006;

    public static final int drawer_help = 2131297007;

    public static final int drawer_help_img = 2131297008;

    public static final int drawer_help_tv = 2131297009;

    public static final int drawer_im_logout = 2131297010;

    public static final int drawer_layout = 2131297011;

    public static final int drawer_left = 2131297012;

    public static final int drawer_logo_img = 2131297013;

    public static final int drawer_logo_username = 2131297014;

    public static final int drawer_logout = 2131297015;

    public static final int drawer_logout_img = 2131297016;

    public static final int drawer_modify_password = 2131297017;

    public static final int drawer_modify_password_img = 2131297018;

    public static final int drawer_modify_password_tv = 2131297019;

    public static final int drawer_msg_battery = 2131297020;

    public static final int drawer_msg_battery_img = 2131297021;

    public static final int drawer_msg_battery_tv = 2131297022;

    public static final int drawer_msg_cache = 2131297023;

    public static final int drawer_msg_cache_img = 2131297024;

    public static final int drawer_msg_cache_size = 2131297025;

    public static final int drawer_msg_cache_size_img = 2131297026;

    public static final int drawer_msg_cache_tv = 2131297027;

    public static final int drawer_msg_email = 2131297028;

    public static final int drawer_msg_email_size_img = 2131297029;

    public static final int drawer_msg_email_tv = 2131297030;

    public static final int drawer_my_devices = 2131297031;

    public static final int drawer_my_devices_img = 2131297032;

    public static final int drawer_my_devices_tv = 2131297033;

    public static final int drawer_mydevice_img = 2131297034;

    public static final int drawer_notify_mute = 2131297035;

    public static final int drawer_notify_mute_img = 2131297036;

    public static final int drawer_notify_mute_tv = 2131297037;

    public static final int drawer_ors = 2131297038;

    public static final int drawer_ors_img = 2131297039;

    public static final int drawer_ors_tv = 2131297040;

    public static final int drawer_reset_password = 2131297041;

    public static final int drawer_reset_password_img = 2131297042;

    public static final int drawer_reset_password_tv = 2131297043;

    public static final int drawer_scan = 2131297044;

    public static final int drawer_scan_layout = 2131297045;

    public static final int drawer_support = 2131297046;

    public static final int drawer_support_img = 2131297047;

    public static final int drawer_support_tv = 2131297048;

    public static final int drawer_top_bg = 2131297049;

    public static final int drawer_up = 2131297050;

    public static final int drawer_up_img = 2131297051;

    public static final int drawer_up_tv = 2131297052;

    public static final int drawer_user_logout = 2131297053;

    public static final int drawer_user_logout_img = 2131297054;

    public static final int drawer_user_logout_tv = 2131297055;

    public static final int dropdown_menu = 2131297056;

    public static final int duration = 2131297057;

    public static final int duration_tv = 2131297058;

    public static final int easeIn = 2131297059;

    public static final int easeInOut = 2131297060;

    public static final int easeOut = 2131297061;

    public static final int edit_query = 2131297062;

    public static final int edit_text = 2131297063;

    public static final int edit_views = 2131297064;

    public static final int edit_views_2 = 2131297065;

    public static final int elastic = 2131297066;

    public static final int email = 2131297067;

    public static final int email_psw_et = 2131297068;

    public static final int email_r = 2131297069;

    public static final int end = 2131297070;

    public static final int endToStart = 2131297071;

    public static final int end_padder = 2131297072;

    public static final int enterAlways = 2131297073;

    public static final int enterAlwaysCollapsed = 2131297074;

    public static final int et_feedback = 2131297075;

    public static final int event_footer_tv = 2131297076;

    public static final int event_month_last = 2131297077;

    public static final int event_month_last2 = 2131297078;

    public static final int event_month_next = 2131297079;

    public static final int event_month_next2 = 2131297080;

    public static final int exchange = 2131297081;

    public static final int exchange_layout = 2131297082;

    public static final int exchange_views = 2131297083;

    public static final int exitUntilCollapsed = 2131297084;

    public static final int exit_btn = 2131297085;

    public static final int expand_activities_button = 2131297086;

    public static final int expanded_menu = 2131297087;

    public static final int expiry_clock = 2131297088;

    public static final int expiry_sale_time = 2131297089;

    public static final int expiry_time = 2131297090;

    public static final int explain_icon = 2131297091;

    public static final int explain_icon2 = 2131297092;

    public static final int f_header = 2131297093;

    public static final int facebook_login = 2131297094;

    public static final int fade = 2131297095;

    public static final int feedback_send = 2131297096;

    /**
     * fill, 2131297097, is unrelated in value to FILL, 2131296267. The two differ by 830 because
     * all uppercase-initial names sort before any lowercase name.
     */
    public static final int fill = 2131297097;

    public static final int fill_horizontal = 2131297098;

    public static final int fill_vertical = 2131297099;

    public static final int filled = 2131297100;

    public static final int firmware_ver = 2131297101;

    public static final int fitCenter = 2131297102;

    public static final int fitToContents = 2131297103;

    public static final int fitXY = 2131297104;

    public static final int fixed = 2131297105;

    public static final int fl_adplaceholder = 2131297106;

    public static final int fl_holder = 2131297107;

    public static final int fl_img = 2131297108;

    public static final int flip = 2131297109;

    public static final int floating = 2131297110;

    public static final int forever = 2131297111;

    public static final int fragment_container_view_tag = 2131297112;

    public static final int frame_layout = 2131297113;

    public static final int free_cycle_layout = 2131297114;

    public static final int full_back_icon = 2131297115;

    public static final int full_back_layout = 2131297116;

    public static final int full_delete_icon = 2131297117;

    public static final int full_save_icon = 2131297118;

    public static final int full_save_layout = 2131297119;

    public static final int full_screen = 2131297120;

    public static final int g_1 = 2131297121;

    public static final int g_2 = 2131297122;

    public static final int g_3 = 2131297123;

    public static final int g_4 = 2131297124;

    public static final int g_survey_z_img1 = 2131297125;

    public static final int g_survey_z_img2 = 2131297126;

    public static final int g_survey_z_layout1 = 2131297127;

    public static final int g_survey_z_layout2 = 2131297128;

    public static final int g_survey_z_txt1 = 2131297129;

    public static final int g_survey_z_txt2 = 2131297130;

    public static final int get_picture_views = 2131297131;

    public static final int ghost_view = 2131297132;

    public static final int ghost_view_holder = 2131297133;

    public static final int glide_custom_view_target_tag = 2131297134;

    public static final int go_find_password = 2131297135;

    public static final int go_login = 2131297136;

    public static final int go_login_register_tv = 2131297137;

    public static final int go_login_tv = 2131297138;

    public static final int go_purchase_img6 = 2131297139;

    public static final int go_purchase_ly3 = 2131297140;

    public static final int go_purchase_ly4 = 2131297141;

    public static final int go_purchase_ly5 = 2131297142;

    public static final int go_purchase_ly6 = 2131297143;

    public static final int go_register = 2131297144;

    public static final int go_scan_cd_key = 2131297145;

    public static final int go_scan_cd_key_views = 2131297146;

    public static final int gone = 2131297147;

    public static final int goods_views = 2131297148;

    public static final int goods_views_level_1 = 2131297149;

    public static final int goods_views_level_1_img = 2131297150;

    public static final int goods_views_level_2 = 2131297151;

    public static final int goods_views_level_2_img = 2131297152;

    public static final int goods_views_level_3 = 2131297153;

    public static final int goods_views_level_3_img = 2131297154;

    public static final int googleMaterial2 = 2131297155;

    public static final int google_login = 2131297156;

    public static final int google_play_views = 2131297157;

    public static final int google_service_views = 2131297158;

    public static final int google_wallet_classic = 2131297159;

    public static final int google_wallet_grayscale = 2131297160;

    public static final int google_wallet_monochrome = 2131297161;

    public static final int graph = 2131297162;

    public static final int graph_wrap = 2131297163;

    public static final int grayscale = 2131297164;

    public static final int gridView = 2131297165;

    public static final int group_divider = 2131297166;

    public static final int grouping = 2131297167;

    public static final int groups = 2131297168;

    public static final int guard_position_divider = 2131297169;

    public static final int guard_position_img = 2131297170;

    public static final int guard_position_mode = 2131297171;

    public static final int guard_position_switch = 2131297172;

    public static final int guard_position_switch_views = 2131297173;

    public static final int guard_position_views = 2131297174;

    public static final int guideline = 2131297175;

    public static final int hang_on = 2131297176;

    public static final int hang_up = 2131297177;

    public static final int has_download = 2131297178;

    public static final int header_title = 2131297179;

    public static final int header_view = 2131297180;

    public static final int hideable = 2131297181;

    public static final int history_purchase_content = 2131297182;

    public static final int history_purchase_title = 2131297183;

    public static final int hold_to_talk = 2131297184;

    public static final int hold_to_talk_tips = 2131297185;

    public static final int holo_dark = 2131297186;

    public static final int holo_light = 2131297187;

    public static final int home = 2131297188;

    public static final int homeAsUp = 2131297189;

    public static final int honorRequest = 2131297190;

    public static final int horizontal = 2131297191;

    public static final int hourTextView = 2131297192;

    public static final int hourTextView1 = 2131297193;

    public static final int human_content = 2131297194;

    public static final int human_img = 2131297195;

    public static final int human_layout = 2131297196;

    public static final int human_txt_layout = 2131297197;

    public static final int humanoid_tracking = 2131297198;

    public static final int hybrid = 2131297199;

    public static final int icloud_all_layout = 2131297200;

    public static final int icloud_cycle_txt = 2131297201;

    public static final int icloud_cycle_vip_layout5 = 2131297202;

    public static final int icloud_cycle_vip_txt = 2131297203;

    public static final int icloud_cycle_vip_txt1 = 2131297204;

    public static final int icloud_cycle_vip_txt2 = 2131297205;

    public static final int icloud_cycle_vip_txt3 = 2131297206;

    public static final int icloud_cycle_vip_txt4 = 2131297207;

    public static final int icloud_cycle_vip_txt5 = 2131297208;

    public static final int icloud_free_layout = 2131297209;

    public static final int icloud_free_title_txt = 2131297210;

    public static final int icloud_free_txt = 2131297211;

    public static final int icloud_history_layout = 2131297212;

    public static final int icloud_service_all_layout = 2131297213;

    public static final int icloud_service_layout = 2131297214;

    public static final int icloud_storage_layout = 2131297215;

    public static final int icloud_titlte_txt1 = 2131297216;

    public static final int icloud_titlte_txt2 = 2131297217;

    public static final int icon = 2131297218;

    public static final int icon_group = 2131297219;

    public static final int icon_image_view = 2131297220;

    public static final int icon_only = 2131297221;

    public static final int icon_views = 2131297222;

    public static final int id_detection_name_edit = 2131297223;

    public static final int id_et = 2131297224;

    public static final int id_et_email = 2131297225;

    public static final int id_et_email_login = 2131297226;

    public static final int id_et_email_login_hint = 2131297227;

    public static final int id_et_email_register_hint = 2131297228;

    public static final int id_et_password_c = 2131297229;

    public static final int id_et_password_f = 2131297230;

    public static final int id_et_password_f_hint = 2131297231;

    public static final int id_et_password_register_hint = 2131297232;

    public static final int id_login_password = 2131297233;

    public static final int id_login_password_hint = 2131297234;

    public static final int id_login_password_sw = 2131297235;

    public static final int id_login_username_del = 2131297236;

    public static final int id_modify_password_sw1 = 2131297237;

    public static final int id_modify_password_sw2 = 2131297238;

    public static final int id_modify_password_sw3 = 2131297239;

    public static final int id_name_icon = 2131297240;

    public static final int id_rl = 2131297241;

    public static final int id_rl_login = 2131297242;

    public static final int id_rl_login_views = 2131297243;

    public static final int id_server = 2131297244;

    public static final int ifRoom = 2131297245;

    public static final int ignore = 2131297246;

    public static final int ignoreRequest = 2131297247;

    public static final int image = 2131297248;

    public static final int img = 2131297249;

    public static final int img_arrow = 2131297250;

    public static final int img_google_play = 2131297251;

    public static final int img_google_service = 2131297252;

    public static final int img_router = 2131297253;

    public static final int include = 2131297254;

    public static final int increment_layout = 2131297255;

    public static final int indicator_layout = 2131297256;

    public static final int info = 2131297257;

    public static final int info_layout = 2131297258;

    public static final int info_model = 2131297259;

    public static final int info_rate = 2131297260;

    public static final int info_view_time = 2131297261;

    public static final int info_views = 2131297262;

    public static final int input_cd_key = 2131297263;

    public static final int input_wifi_clear_btn = 2131297264;

    public static final int input_wifi_d_name_et = 2131297265;

    public static final int input_wifi_d_name_tv = 2131297266;

    public static final int input_wifi_list_btn = 2131297267;

    public static final int input_wifi_next = 2131297268;

    public static final int input_wifi_select_name = 2131297269;

    public static final int input_wifi_w_name_et = 2131297270;

    public static final int input_wifi_w_name_rl = 2131297271;

    public static final int input_wifi_w_name_tv = 2131297272;

    public static final int input_wifi_w_psw_btn = 2131297273;

    public static final int input_wifi_w_psw_et = 2131297274;

    public static final int input_wifi_w_psw_tv = 2131297275;

    public static final int input_wifi_w_pwd_tv = 2131297276;

    public static final int invisible = 2131297277;

    public static final int inward = 2131297278;

    public static final int is_hot_tag = 2131297279;

    public static final int is_owner = 2131297280;

    public static final int italic = 2131297281;

    public static final int item = 2131297282;

    public static final int item_battery = 2131297283;

    public static final int item_battery2 = 2131297284;

    public static final int item_battery_txt = 2131297285;

    public static final int item_battery_txt2 = 2131297286;

    public static final int item_battery_warn = 2131297287;

    public static final int item_cloud = 2131297288;

    public static final int item_device_add = 2131297289;

    public static final int item_device_pm_on = 2131297290;

    public static final int item_device_pm_on_t1 = 2131297291;

    public static final int item_device_pm_on_t2 = 2131297292;

    public static final int item_device_pm_on_views = 2131297293;

    public static final int item_history_go = 2131297294;

    public static final int item_history_layout = 2131297295;

    public static final int item_led_time_tv = 2131297296;

    public static final int item_left_layout = 2131297297;

    public static final int item_line_f_img = 2131297298;

    public static final int item_line_layout = 2131297299;

    public static final int item_model_selection = 2131297300;

    public static final int item_more = 2131297301;

    public static final int item_more_views = 2131297302;

    public static final int item_online_help = 2131297303;

    public static final int item_online_help_imgs = 2131297304;

    public static final int item_person_img = 2131297305;

    public static final int item_purchase_bt3 = 2131297306;

    public static final int item_purchase_cycle_num = 2131297307;

    public static final int item_purchase_cycle_num5 = 2131297308;

    public static final int item_purchase_cycle_txt = 2131297309;

    public static final int item_purchase_cycle_txt5 = 2131297310;

    public static final int item_purchase_img4 = 2131297311;

    public static final int item_purchase_img5 = 2131297312;

    public static final int item_purchase_ly4 = 2131297313;

    public static final int item_purchase_sale_top = 2131297314;

    public static final int item_purchase_sb_l = 2131297315;

    public static final int item_select_device = 2131297316;

    public static final int item_set_layout = 2131297317;

    public static final int item_set_led = 2131297318;

    public static final int item_title = 2131297319;

    public static final int item_title_name = 2131297320;

    public static final int item_touch_helper_previous_elevation = 2131297321;

    public static final int item_views = 2131297322;

    public static final int item_wifi = 2131297323;

    public static final int items_views = 2131297324;

    public static final int iv_account = 2131297325;

    public static final int iv_ads_close = 2131297326;

    public static final int iv_back = 2131297327;

    public static final int iv_battery = 2131297328;

    public static final int iv_bg = 2131297329;

    public static final int iv_child_device = 2131297330;

    public static final int iv_child_name = 2131297331;

    public static final int iv_close = 2131297332;

    public static final int iv_cover_two = 2131297333;

    public static final int iv_day = 2131297334;

    public static final int iv_def_doorbell = 2131297335;

    public static final int iv_h5_close = 2131297336;

    public static final int iv_network_error = 2131297337;

    public static final int iv_recycle = 2131297338;

    public static final int iv_type = 2131297339;

    public static final int jpeg_img = 2131297340;

    public static final int jpeg_layout = 2131297341;

    public static final int jumpToEnd = 2131297342;

    public static final int jumpToStart = 2131297343;

    public static final int jump_to_offline_pay = 2131297344;

    public static final int jump_to_unregister = 2131297345;

    public static final int jump_to_user = 2131297346;

    public static final int labelGroup = 2131297347;

    public static final int labeled = 2131297348;

    public static final int largeLabel = 2131297349;

    public static final int last_charge_layout = 2131297350;

    public static final int last_charge_tv = 2131297351;

    public static final int layout = 2131297352;

    public static final int layout_battery_root = 2131297353;

    public static final int layout_category_1 = 2131297354;

    public static final int layout_category_2 = 2131297355;

    public static final int layout_device_config_root = 2131297356;

    public static final int layout_device_mition_root = 2131297357;

    public static final int layout_family_bucket_root = 2131297358;

    public static final int layout_item_root = 2131297359;

    public static final int layout_net_work_error_root = 2131297360;

    public static final int layout_title = 2131297361;

    public static final int layout_top = 2131297362;

    public static final int led_bg_im = 2131297363;

    public static final int led_blinking_1 = 2131297364;

    public static final int led_blinking_2 = 2131297365;

    public static final int led_mode_level_1 = 2131297366;

    public static final int led_mode_level_1_img = 2131297367;

    public static final int led_mode_level_2 = 2131297368;

    public static final int led_mode_level_2_img = 2131297369;

    public static final int led_mode_level_3 = 2131297370;

    public static final int led_mode_level_3_img = 2131297371;

    public static final int led_mode_level_4 = 2131297372;

    public static final int led_mode_level_4_img = 2131297373;

    public static final int led_mode_level_auto = 2131297374;

    public static final int led_mode_level_auto_img = 2131297375;

    public static final int led_mode_level_views = 2131297376;

    public static final int led_mode_switch = 2131297377;

    public static final int led_switch_im = 2131297378;

    public static final int left = 2131297379;

    public static final int leftToRight = 2131297380;

    public static final int left_icon = 2131297381;

    public static final int light = 2131297382;

    public static final int light_content_layout = 2131297383;

    public static final int light_sens_bar = 2131297384;

    public static final int light_sensing_layout = 2131297385;

    public static final int light_sensing_rotation_layout = 2131297386;

    public static final int light_sensing_switch = 2131297387;

    public static final int light_sensing_view = 2131297388;

    public static final int light_title_layout = 2131297389;

    public static final int light_txt_layout1 = 2131297390;

    public static final int line = 2131297391;

    public static final int line1 = 2131297392;

    public static final int line3 = 2131297393;

    public static final int line_left = 2131297394;

    public static final int line_right = 2131297395;

    public static final int linear = 2131297396;

    public static final int linear_ble_container = 2131297397;

    public static final int linear_container = 2131297398;

    public static final int listMode = 2131297399;

    public static final int list_item = 2131297400;

    public static final int list_view = 2131297401;

    public static final int live_actions_views = 2131297402;

    public static final int live_view = 2131297403;

    public static final int live_view_answer = 2131297404;

    public static final int live_view_answer_land = 2131297405;

    public static final int live_view_answer_tilt_tv = 2131297406;

    public static final int live_view_answer_views = 2131297407;

    public static final int live_view_dot = 2131297408;

    public static final int live_view_dot_land = 2131297409;

    public static final int live_view_dot_view = 2131297410;

    public static final int live_view_hang_up = 2131297411;

    public static final int live_view_his = 2131297412;

    public static final int live_view_his_land = 2131297413;

    public static final int live_view_his_tv = 2131297414;

    public static final int live_view_his_views = 2131297415;

    public static final int live_view_led = 2131297416;

    public static final int live_view_led_land = 2131297417;

    public static final int live_view_led_off = 2131297418;

    public static final int live_view_led_text = 2131297419;

    public static final int live_view_led_views = 2131297420;

    public static final int live_view_pan_tilt = 2131297421;

    public static final int live_view_pan_tilt_tv = 2131297422;

    public static final int live_view_pan_tilt_views = 2131297423;

    public static final int live_view_record = 2131297424;

    public static final int live_view_remote_land = 2131297425;

    public static final int live_view_screenshot = 2131297426;

    public static final int live_view_screenshot_land = 2131297427;

    public static final int live_view_screenshot_tv = 2131297428;

    public static final int live_view_screenshot_views = 2131297429;

    public static final int live_view_voice = 2131297430;

    public static final int live_view_voice_land = 2131297431;

    public static final int live_view_voice_record_land = 2131297432;

    public static final int live_view_voice_record_land_views = 2131297433;

    public static final int live_view_voice_text = 2131297434;

    public static final int live_view_voice_views = 2131297435;

    public static final int ll_main = 2131297436;

    public static final int ll_root = 2131297437;

    public static final int loading = 2131297438;

    public static final int loading_mask = 2131297439;

    public static final int log = 2131297440;

    public static final int login_psw_rl = 2131297441;

    public static final int login_psw_rl_views = 2131297442;

    public static final int logo = 2131297443;

    public static final int logo_image = 2131297444;

    public static final int logo_layout = 2131297445;

    public static final int logo_only = 2131297446;

    /**
     * mTitle sits between logo_only and main because uppercase 'T' sorts below lowercase 'a'. So
     * mTitle is 2131297447 and main is 2131297448.
     */
    public static final int mTitle = 2131297447;

    public static final int main = 2131297448;

    public static final int main_battery_img = 2131297449;

    public static final int main_battery_tv = 2131297450;

    public static final int main_device = 2131297451;

    public static final int main_device_img = 2131297452;

    public static final int main_info_views = 2131297453;

    public static final int main_layout = 2131297454;

    public static final int main_notify = 2131297455;

    public static final int main_notify_door = 2131297456;

    public static final int main_notify_door2 = 2131297457;

    public static final int main_notify_door_tip = 2131297458;

    public static final int main_notify_motion = 2131297459;

    public static final int main_notify_motion_divider = 2131297460;

    public static final int main_notify_motion_tip = 2131297461;

    public static final int main_notify_switch = 2131297462;

    public static final int main_notify_tip = 2131297463;

    public static final int main_notify_views = 2131297464;

    public static final int main_scroll = 2131297465;

    public static final int main_sd_card_tip = 2131297466;

    public static final int main_sd_card_value = 2131297467;

    public static final int main_switch_img = 2131297468;

    public static final int main_switch_views = 2131297469;

    public static final int main_title_layout = 2131297470;

    public static final int main_wifi_status_tip = 2131297471;

    public static final int main_wifi_status_value = 2131297472;

    public static final int masked = 2131297473;

    public static final int match_parent = 2131297474;

    public static final int material = 2131297475;

    public static final int material_clock_display = 2131297476;

    public static final int material_clock_face = 2131297477;

    public static final int material_clock_hand = 2131297478;

    public static final int material_clock_period_am_button = 2131297479;

    public static final int material_clock_period_pm_button = 2131297480;

    public static final int material_clock_period_toggle = 2131297481;

    public static final int material_hour_text_input = 2131297482;

    public static final int material_hour_tv = 2131297483;

    public static final int material_label = 2131297484;

    public static final int material_minute_text_input = 2131297485;

    public static final int material_minute_tv = 2131297486;

    public static final int material_textinput_timepicker = 2131297487;

    public static final int material_timepicker_cancel_button = 2131297488;

    public static final int material_timepicker_container = 2131297489;

    public static final int material_timepicker_edit_text = 2131297490;

    public static final int material_timepicker_mode_button = 2131297491;

    public static final int material_timepicker_ok_button = 2131297492;

    public static final int material_timepicker_view = 2131297493;

    public static final int material_value_index = 2131297494;

    /**
     * mbridgeAttached, mbridgeClicked and mbridgeDetached (2131297495 to 2131297497) come before
     * every mbridge_ name, because uppercase letters sort below the underscore.
     */
    public static final int mbridgeAttached = 2131297495;

    public static final int mbridgeClicked = 2131297496;

    public static final int mbridgeDetached = 2131297497;

    public static final int mbridge_animation_click_view = 2131297498;

    public static final int mbridge_bottom_finger_bg = 2131297499;

    public static final int mbridge_bottom_icon_iv = 2131297500;

    public static final int mbridge_bottom_item_rl = 2131297501;

    public static final int mbridge_bottom_iv = 2131297502;

    public static final int mbridge_bottom_play_bg = 2131297503;

    public static final int mbridge_bottom_ration = 2131297504;

    public static final int mbridge_bottom_title_tv = 2131297505;

    public static final int mbridge_bt_container = 2131297506;

    public static final int mbridge_bt_container_root = 2131297507;

    public static final int mbridge_center_view = 2131297508;

    public static final int mbridge_choice_frl = 2131297509;

    public static final int mbridge_choice_one_countdown_tv = 2131297510;

    public static final int mbridge_cta_layout = 2131297511;

    public static final int mbridge_ec_layout_center = 2131297512;

    public static final int mbridge_ec_layout_top = 2131297513;

    public static final int mbridge_full_animation_content = 2131297514;

    public static final int mbridge_full_animation_player = 2131297515;

    public static final int mbridge_full_iv_close = 2131297516;

    public static final int mbridge_full_pb_loading = 2131297517;

    public static final int mbridge_full_player_parent = 2131297518;

    public static final int mbridge_full_rl_close = 2131297519;

    public static final int mbridge_full_rl_playcontainer = 2131297520;

    public static final int mbridge_full_tv_display_content = 2131297521;

    public static final int mbridge_full_tv_display_description = 2131297522;

    public static final int mbridge_full_tv_display_icon = 2131297523;

    public static final int mbridge_full_tv_display_title = 2131297524;

    public static final int mbridge_full_tv_feeds_star = 2131297525;

    public static final int mbridge_full_tv_install = 2131297526;

    public static final int mbridge_interstitial_pb = 2131297527;

    public static final int mbridge_iv_adbanner = 2131297528;

    public static final int mbridge_iv_adbanner_bg = 2131297529;

    public static final int mbridge_iv_appicon = 2131297530;

    public static final int mbridge_iv_close = 2131297531;

    public static final int mbridge_iv_flag = 2131297532;

    public static final int mbridge_iv_icon = 2131297533;

    public static final int mbridge_iv_iconbg = 2131297534;

    public static final int mbridge_iv_link = 2131297535;

    public static final int mbridge_iv_logo = 2131297536;

    public static final int mbridge_iv_pause = 2131297537;

    public static final int mbridge_iv_play = 2131297538;

    public static final int mbridge_iv_playend_pic = 2131297539;

    public static final int mbridge_iv_sound = 2131297540;

    public static final int mbridge_iv_sound_animation = 2131297541;

    public static final int mbridge_iv_vastclose = 2131297542;

    public static final int mbridge_iv_vastok = 2131297543;

    public static final int mbridge_layout_bottomLayout = 2131297544;

    public static final int mbridge_ll_loading = 2131297545;

    public static final int mbridge_ll_playerview_container = 2131297546;

    public static final int mbridge_lv_desc_tv = 2131297547;

    public static final int mbridge_lv_icon_iv = 2131297548;

    public static final int mbridge_lv_item_rl = 2131297549;

    public static final int mbridge_lv_iv = 2131297550;

    public static final int mbridge_lv_iv_bg = 2131297551;

    public static final int mbridge_lv_iv_burl = 2131297552;

    public static final int mbridge_lv_iv_cover = 2131297553;

    public static final int mbridge_lv_sv_starlevel = 2131297554;

    public static final int mbridge_lv_title_tv = 2131297555;

    public static final int mbridge_lv_tv_install = 2131297556;

    public static final int mbridge_more_offer_ll_item = 2131297557;

    public static final int mbridge_moreoffer_hls = 2131297558;

    public static final int mbridge_my_big_img = 2131297559;

    public static final int mbridge_native_ec_controller = 2131297560;

    public static final int mbridge_native_ec_layer_layout = 2131297561;

    public static final int mbridge_native_ec_layout = 2131297562;

    public static final int mbridge_native_endcard_feed_btn = 2131297563;

    public static final int mbridge_native_order_camp_controller = 2131297564;

    public static final int mbridge_native_order_camp_feed_btn = 2131297565;

    public static final int mbridge_native_pb = 2131297566;

    public static final int mbridge_native_rl_root = 2131297567;

    public static final int mbridge_nativex_webview_layout = 2131297568;

    public static final int mbridge_nativex_webview_layout_webview = 2131297569;

    public static final int mbridge_order_view_h_lv = 2131297570;

    public static final int mbridge_order_view_iv_close = 2131297571;

    public static final int mbridge_order_view_lv = 2131297572;

    public static final int mbridge_order_viewed_tv = 2131297573;

    public static final int mbridge_playercommon_ll_loading = 2131297574;

    public static final int mbridge_playercommon_ll_sur_container = 2131297575;

    public static final int mbridge_playercommon_rl_root = 2131297576;

    public static final int mbridge_progress = 2131297577;

    public static final int mbridge_progressBar = 2131297578;

    public static final int mbridge_progressBar1 = 2131297579;

    public static final int mbridge_reward_bottom_layout = 2131297580;

    public static final int mbridge_reward_bottom_widget = 2131297581;

    public static final int mbridge_reward_choice_one_like_iv = 2131297582;

    public static final int mbridge_reward_click_tv = 2131297583;

    public static final int mbridge_reward_cta_layout = 2131297584;

    public static final int mbridge_reward_desc_tv = 2131297585;

    public static final int mbridge_reward_end_card_item_iv = 2131297586;

    public static final int mbridge_reward_end_card_item_title_tv = 2131297587;

    public static final int mbridge_reward_end_card_like_tv = 2131297588;

    public static final int mbridge_reward_end_card_more_offer_rl = 2131297589;

    public static final int mbridge_reward_end_card_offer_title_rl = 2131297590;

    public static final int mbridge_reward_header_layout = 2131297591;

    public static final int mbridge_reward_icon_riv = 2131297592;

    public static final int mbridge_reward_logo_iv = 2131297593;

    public static final int mbridge_reward_popview = 2131297594;

    public static final int mbridge_reward_root_container = 2131297595;

    public static final int mbridge_reward_scale_webview_layout = 2131297596;

    public static final int mbridge_reward_segment_progressbar = 2131297597;

    public static final int mbridge_reward_stars_mllv = 2131297598;

    public static final int mbridge_reward_title_tv = 2131297599;

    public static final int mbridge_rl_content = 2131297600;

    public static final int mbridge_rl_mediaview_root = 2131297601;

    public static final int mbridge_rl_playing_close = 2131297602;

    public static final int mbridge_sound_switch = 2131297603;

    public static final int mbridge_splash_feedback = 2131297604;

    public static final int mbridge_splash_iv_foregroundimage = 2131297605;

    public static final int mbridge_splash_iv_icon = 2131297606;

    public static final int mbridge_splash_iv_image = 2131297607;

    public static final int mbridge_splash_iv_image_bg = 2131297608;

    public static final int mbridge_splash_iv_link = 2131297609;

    public static final int mbridge_splash_landscape_foreground = 2131297610;

    public static final int mbridge_splash_layout_appinfo = 2131297611;

    public static final int mbridge_splash_layout_foreground = 2131297612;

    public static final int mbridge_splash_topcontroller = 2131297613;

    public static final int mbridge_splash_tv_adcircle = 2131297614;

    public static final int mbridge_splash_tv_adrect = 2131297615;

    public static final int mbridge_splash_tv_app_desc = 2131297616;

    public static final int mbridge_splash_tv_appinfo = 2131297617;

    public static final int mbridge_splash_tv_click = 2131297618;

    public static final int mbridge_splash_tv_permission = 2131297619;

    public static final int mbridge_splash_tv_privacy = 2131297620;

    public static final int mbridge_splash_tv_skip = 2131297621;

    public static final int mbridge_splash_tv_title = 2131297622;

    public static final int mbridge_sv_starlevel = 2131297623;

    public static final int mbridge_tag_icon = 2131297624;

    public static final int mbridge_tag_title = 2131297625;

    public static final int mbridge_temp_container = 2131297626;

    public static final int mbridge_textView = 2131297627;

    public static final int mbridge_text_layout = 2131297628;

    public static final int mbridge_textureview = 2131297629;

    public static final int mbridge_title_layout = 2131297630;

    public static final int mbridge_top_control = 2131297631;

    public static final int mbridge_top_finger_bg = 2131297632;

    public static final int mbridge_top_icon_iv = 2131297633;

    public static final int mbridge_top_item_rl = 2131297634;

    public static final int mbridge_top_iv = 2131297635;

    public static final int mbridge_top_play_bg = 2131297636;

    public static final int mbridge_top_ration = 2131297637;

    public static final int mbridge_top_title_tv = 2131297638;

    public static final int mbridge_tv_appdesc = 2131297639;

    public static final int mbridge_tv_apptitle = 2131297640;

    public static final int mbridge_tv_count = 2131297641;

    public static final int mbridge_tv_cta = 2131297642;

    public static final int mbridge_tv_desc = 2131297643;

    public static final int mbridge_tv_flag = 2131297644;

    public static final int mbridge_tv_install = 2131297645;

    public static final int mbridge_tv_number = 2131297646;

    public static final int mbridge_tv_number_layout = 2131297647;

    public static final int mbridge_tv_reward_status = 2131297648;

    public static final int mbridge_tv_title = 2131297649;

    public static final int mbridge_tv_vasttag = 2131297650;

    public static final int mbridge_tv_vasttitle = 2131297651;

    public static final int mbridge_vec_btn = 2131297652;

    public static final int mbridge_vec_iv_close = 2131297653;

    public static final int mbridge_vec_iv_icon = 2131297654;

    public static final int mbridge_vec_tv_desc = 2131297655;

    public static final int mbridge_vec_tv_title = 2131297656;

    public static final int mbridge_vfpv = 2131297657;

    public static final int mbridge_vfpv_fl = 2131297658;

    public static final int mbridge_video_common_alertview_cancel_button = 2131297659;

    public static final int mbridge_video_common_alertview_confirm_button = 2131297660;

    public static final int mbridge_video_common_alertview_contentview = 2131297661;

    public static final int mbridge_video_common_alertview_contentview_scrollview = 2131297662;

    public static final int mbridge_video_common_alertview_private_action_button = 2131297663;

    public static final int mbridge_video_common_alertview_titleview = 2131297664;

    public static final int mbridge_video_progress_bar = 2131297665;

    public static final int mbridge_video_templete_container = 2131297666;

    public static final int mbridge_video_templete_progressbar = 2131297667;

    public static final int mbridge_video_templete_videoview = 2131297668;

    public static final int mbridge_video_templete_webview_parent = 2131297669;

    public static final int mbridge_videoview_bg = 2131297670;

    public static final int mbridge_view_cover = 2131297671;

    public static final int mbridge_viewgroup_ctaroot = 2131297672;

    public static final int mbridge_windwv_close = 2131297673;

    public static final int mbridge_windwv_content_rl = 2131297674;

    public static final int me_device_item2 = 2131297675;

    public static final int media_actions = 2131297676;

    public static final int media_item_view_container = 2131297677;

    public static final int media_view_container = 2131297678;

    public static final int meet_device_gridview = 2131297679;

    public static final int meet_device_img1 = 2131297680;

    public static final int meet_device_img2 = 2131297681;

    public static final int meet_device_img3 = 2131297682;

    public static final int meet_device_img4 = 2131297683;

    public static final int meet_device_img5 = 2131297684;

    public static final int meet_device_img6 = 2131297685;

    public static final int meet_device_msg = 2131297686;

    public static final int meet_device_msg_b = 2131297687;

    public static final int meet_device_page = 2131297688;

    public static final int meet_device_title = 2131297689;

    public static final int message = 2131297690;

    public static final int message_layout = 2131297691;

    public static final int message_scrollView = 2131297692;

    public static final int middle = 2131297693;

    public static final int minTextView = 2131297694;

    public static final int minTextView1 = 2131297695;

    public static final int mini = 2131297696;

    public static final int mirror = 2131297697;

    public static final int mode_infos = 2131297698;

    public static final int model_selection_item1 = 2131297699;

    public static final int model_selection_item2 = 2131297700;

    public static final int model_selection_page = 2131297701;

    public static final int modify_password = 2131297702;

    public static final int modify_psw_rl1 = 2131297703;

    public static final int modify_psw_rl2 = 2131297704;

    public static final int modify_psw_rl3 = 2131297705;

    public static final int monochrome = 2131297706;

    public static final int month_grid = 2131297707;

    public static final int month_navigation_bar = 2131297708;

    public static final int month_navigation_fragment_toggle = 2131297709;

    public static final int month_navigation_next = 2131297710;

    public static final int month_navigation_previous = 2131297711;

    public static final int month_title = 2131297712;

    public static final int more_select_layout = 2131297713;

    public static final int motion_alert_views = 2131297714;

    public static final int motion_base = 2131297715;

    public static final int motion_detection_views = 2131297716;

    public static final int motion_mode = 2131297717;

    public static final int motion_mode_divider = 2131297718;

    public static final int motion_mode_views = 2131297719;

    public static final int motion_setting_views = 2131297720;

    public static final int motion_tip_img = 2131297721;

    public static final int msecTextView = 2131297722;

    public static final int mtrl_anchor_parent = 2131297723;

    public static final int mtrl_calendar_day_selector_frame = 2131297724;

    public static final int mtrl_calendar_days_of_week = 2131297725;

    public static final int mtrl_calendar_frame = 2131297726;

    public static final int mtrl_calendar_main_pane = 2131297727;

    public static final int mtrl_calendar_months = 2131297728;

    public static final int mtrl_calendar_selection_frame = 2131297729;

    public static final int mtrl_calendar_text_input_frame = 2131297730;

    public static final int mtrl_calendar_year_selector_frame = 2131297731;

    public static final int mtrl_card_checked_layer_id = 2131297732;

    public static final int mtrl_child_content_container = 2131297733;

    public static final int mtrl_internal_children_alpha_tag = 2131297734;

    public static final int mtrl_motion_snapshot_view = 2131297735;

    public static final int mtrl_picker_fullscreen = 2131297736;

    public static final int mtrl_picker_header = 2131297737;

    public static final int mtrl_picker_header_selection_text = 2131297738;

    public static final int mtrl_picker_header_title_and_selection = 2131297739;

    public static final int mtrl_picker_header_toggle = 2131297740;

    public static final int mtrl_picker_text_input_date = 2131297741;

    public static final int mtrl_picker_text_input_range_end = 2131297742;

    public static final int mtrl_picker_text_input_range_start = 2131297743;

    public static final int mtrl_picker_title_text = 2131297744;

    public static final int mtrl_view_tag_bottom_padding = 2131297745;

    public static final int multiply = 2131297746;

    public static final int my_jpeg_zoom_layout = 2131297747;

    public static final int my_toolbar = 2131297748;

    public static final int my_zoom_layout = 2131297749;

    public static final int name = 2131297750;

    public static final int native_item_ad_layout = 2131297751;

    public static final int navigation = 2131297752;

    public static final int navigation_advertise = 2131297753;

    public static final int navigation_advertise_img = 2131297754;

    public static final int navigation_advertise_num = 2131297755;

    public static final int navigation_advertise_tv = 2131297756;

    public static final int navigation_advertise_views = 2131297757;

    public static final int navigation_advertise_views_inner = 2131297758;

    public static final int navigation_chart_image = 2131297759;

    public static final int navigation_chart_num = 2131297760;

    public static final int navigation_chart_tv = 2131297761;

    public static final int navigation_chart_views = 2131297762;

    public static final int navigation_chart_views_inner = 2131297763;

    public static final int navigation_device_image = 2131297764;

    public static final int navigation_device_views = 2131297765;

    public static final int navigation_device_views_inner = 2131297766;

    public static final int navigation_evaluation = 2131297767;

    public static final int navigation_evaluation_img = 2131297768;

    public static final int navigation_evaluation_num = 2131297769;

    public static final int navigation_evaluation_tv = 2131297770;

    public static final int navigation_evaluation_views = 2131297771;

    public static final int navigation_evaluation_views_inner = 2131297772;

    public static final int navigation_header_container = 2131297773;

    public static final int navigation_layout = 2131297774;

    public static final int navigation_me_image = 2131297775;

    public static final int navigation_me_views = 2131297776;

    public static final int navigation_me_views_inner = 2131297777;

    public static final int navigation_satisfaction = 2131297778;

    public static final int navigation_satisfaction_img = 2131297779;

    public static final int navigation_satisfaction_num = 2131297780;

    public static final int navigation_satisfaction_tv = 2131297781;

    public static final int navigation_satisfaction_views = 2131297782;

    public static final int navigation_satisfaction_views_inner = 2131297783;

    public static final int navigation_service = 2131297784;

    public static final int navigation_service_img = 2131297785;

    public static final int navigation_service_num = 2131297786;

    public static final int navigation_service_tv = 2131297787;

    public static final int navigation_service_views = 2131297788;

    public static final int navigation_service_views_inner = 2131297789;

    public static final int navigation_sp_image = 2131297790;

    public static final int navigation_sp_tv = 2131297791;

    public static final int navigation_sp_views = 2131297792;

    public static final int navigation_sp_views_inner = 2131297793;

    public static final int navigation_views = 2131297794;

    public static final int net_info_wifi_address_img = 2131297795;

    public static final int net_info_wifi_address_value = 2131297796;

    public static final int net_info_wifi_change_img = 2131297797;

    public static final int net_info_wifi_change_views = 2131297798;

    public static final int net_info_wifi_check_img = 2131297799;

    public static final int net_info_wifi_check_views = 2131297800;

    public static final int net_info_wifi_name_img = 2131297801;

    public static final int net_info_wifi_name_value = 2131297802;

    public static final int net_info_wifi_speed_img = 2131297803;

    public static final int net_info_wifi_speed_views = 2131297804;

    public static final int net_info_wifi_status_img = 2131297805;

    public static final int net_info_wifi_status_value = 2131297806;

    public static final int net_speed_img = 2131297807;

    public static final int net_speed_img_tips = 2131297808;

    public static final int net_speed_l_img = 2131297809;

    public static final int net_speed_pb = 2131297810;

    public static final int net_speed_tv = 2131297811;

    public static final int net_speed_tv_l = 2131297812;

    public static final int net_speed_tv_upload = 2131297813;

    public static final int net_speed_tv_upload_l = 2131297814;

    public static final int net_speed_views_l = 2131297815;

    public static final int net_status1_tv = 2131297816;

    public static final int net_status2_tv = 2131297817;

    public static final int net_status_img = 2131297818;

    public static final int net_status_rooter = 2131297819;

    public static final int net_wifi_bluetooth_progress_tv = 2131297820;

    public static final int net_wifi_page = 2131297821;

    public static final int network_rl = 2131297822;

    public static final int never = 2131297823;

    public static final int new_psw_1 = 2131297824;

    public static final int new_psw_2 = 2131297825;

    public static final int new_version_info = 2131297826;

    public static final int nicespinner_screen = 2131297827;

    public static final int nn_mode = 2131297828;

    public static final int nn_mode_divider = 2131297829;

    public static final int nn_mode_views = 2131297830;

    /**
     * noScroll (2131297831) precedes no_google_play_service_views (2131297832) because uppercase
     * 'S' (83) is below the underscore (95).
     */
    public static final int noScroll = 2131297831;

    public static final int no_google_play_service_views = 2131297832;

    public static final int none = 2131297833;

    public static final int normal = 2131297834;

    public static final int not_support_wifi_tips = 2131297835;

    public static final int note_layout = 2131297836;

    public static final int note_layout2 = 2131297837;

    public static final int note_layout3 = 2131297838;

    public static final int notification_background = 2131297839;

    public static final int notification_human_check_views = 2131297840;

    public static final int notification_img_check = 2131297841;

    public static final int notification_img_h_line = 2131297842;

    public static final int notification_img_human_check = 2131297843;

    public static final int notification_img_title = 2131297844;

    public static final int notification_img_v_line = 2131297845;

    public static final int notification_main_column = 2131297846;

    public static final int notification_main_column_container = 2131297847;

    public static final int notification_pic_img = 2131297848;

    public static final int notification_pic_tips = 2131297849;

    public static final int notification_pic_views = 2131297850;

    public static final int notification_text_check = 2131297851;

    public static final int notification_text_img = 2131297852;

    public static final int notification_text_tips = 2131297853;

    public static final int notification_text_title = 2131297854;

    public static final int notification_text_v_line = 2131297855;

    public static final int notification_text_views = 2131297856;

    public static final int notification_type_select = 2131297857;

    public static final int notification_video_check = 2131297858;

    public static final int notification_video_h_line = 2131297859;

    public static final int notification_video_h_switch_tips = 2131297860;

    public static final int notification_video_human_check = 2131297861;

    public static final int notification_video_img = 2131297862;

    public static final int notification_video_tips = 2131297863;

    public static final int notification_video_title = 2131297864;

    public static final int notification_video_v_line = 2131297865;

    public static final int notification_video_views = 2131297866;

    public static final int notifications_badge = 2131297867;

    public static final int notify_bg_layout = 2131297868;

    public static final int notify_switch_img = 2131297869;

    public static final int notify_switch_layout = 2131297870;

    public static final int notify_switch_txt = 2131297871;

    public static final int notify_tab_bg = 2131297872;

    public static final int notify_tab_img = 2131297873;

    public static final int notify_tab_layout = 2131297874;

    public static final int notify_tip_img = 2131297875;

    public static final int num_rl = 2131297876;

    public static final int number = 2131297877;

    public static final int off = 2131297878;

    public static final int offline_battery_image = 2131297879;

    public static final int offline_dialog_advertiser_name = 2131297880;

    public static final int offline_dialog_image = 2131297881;

    public static final int offline_dialog_text = 2131297882;

    public static final int offline_image = 2131297883;

    public static final int offline_layout = 2131297884;

    public static final int on = 2131297885;

    public static final int onAttachStateChangeListener = 2131297886;

    public static final int onDateChanged = 2131297887;

    public static final int onTouch = 2131297888;

    public static final int online_help_layout = 2131297889;

    public static final int online_help_tv = 2131297890;

    public static final int online_help_views = 2131297891;

    public static final int online_help_views2 = 2131297892;

    public static final int online_purchase_conten_layout = 2131297893;

    public static final int online_purchase_conten_layout_fs = 2131297894;

    public static final int online_purchase_content = 2131297895;

    public static final int online_purchase_content_buy = 2131297896;

    public static final int online_purchase_content_buy_fs = 2131297897;

    public static final int online_purchase_content_fs = 2131297898;

    public static final int online_purchase_f = 2131297899;

    public static final int open_wifi_next = 2131297900;

    public static final int open_wifi_scan = 2131297901;

    public static final int open_wifi_tip = 2131297902;

    public static final int open_wifi_tip_2 = 2131297903;

    public static final int open_wifi_tip_battery_cam = 2131297904;

    public static final int open_wifi_tip_battery_cam2 = 2131297905;

    public static final int open_wifi_tip_battery_cam2_2 = 2131297906;

    public static final int open_wifi_tip_battery_cam3 = 2131297907;

    public static final int open_wifi_tip_battery_cam3_3 = 2131297908;

    public static final int open_wifi_tip_battery_cam_2 = 2131297909;

    public static final int open_wifi_tip_battery_cam_views = 2131297910;

    public static final int open_wifi_tip_battery_cam_views_2 = 2131297911;

    public static final int open_wifi_tip_battery_cam_views_3 = 2131297912;

    public static final int operate_device_b01_1_page = 2131297913;

    public static final int operate_device_b01_2_page = 2131297914;

    public static final int operate_device_listview = 2131297915;

    public static final int operate_title_layout = 2131297916;

    public static final int operate_title_layout_b01_1 = 2131297917;

    public static final int operate_title_layout_b01_2 = 2131297918;

    public static final int operate_txt_layout = 2131297919;

    public static final int oprate_bluetooth_page = 2131297920;

    public static final int oprate_device_list_page = 2131297921;

    public static final int oprate_device_msg = 2131297922;

    public static final int oprate_device_page = 2131297923;

    public static final int options_view = 2131297924;

    public static final int ota_upgrade_btn = 2131297925;

    public static final int ota_upgrade_complete_views = 2131297926;

    public static final int ota_upgrade_download_pro = 2131297927;

    public static final int ota_upgrade_download_result = 2131297928;

    public static final int ota_upgrade_download_tv = 2131297929;

    public static final int ota_upgrade_result_img = 2131297930;

    public static final int ota_upgrade_status_tips = 2131297931;

    public static final int ota_upgrade_status_top = 2131297932;

    public static final int ota_upgrade_status_unzip = 2131297933;

    public static final int ota_upgrade_status_update = 2131297934;

    public static final int ota_upgrade_status_views_download = 2131297935;

    public static final int ota_upgrade_step_views = 2131297936;

    public static final int ota_upgrade_unzip_pro = 2131297937;

    public static final int ota_upgrade_unzip_result = 2131297938;

    public static final int ota_upgrade_unzip_tv = 2131297939;

    public static final int ota_upgrade_update_pro = 2131297940;

    public static final int ota_upgrade_update_result = 2131297941;

    public static final int ota_upgrade_update_tv = 2131297942;

    public static final int other = 2131297943;

    public static final int outline = 2131297944;

    public static final int outward = 2131297945;

    public static final int owner_label = 2131297946;

    public static final int p2p_server = 2131297947;

    public static final int packed = 2131297948;

    public static final int pannel_view = 2131297949;

    public static final int parallax = 2131297950;

    public static final int param_ring_volume_title = 2131297951;

    public static final int param_ring_volume_value = 2131297952;

    public static final int param_sensitivity_title = 2131297953;

    public static final int parent = 2131297954;

    public static final int parentPanel = 2131297955;

    public static final int parentRelative = 2131297956;

    public static final int parent_matrix = 2131297957;

    public static final int password_toggle = 2131297958;

    public static final int path = 2131297959;

    public static final int pathRelative = 2131297960;

    public static final int peekHeight = 2131297961;

    public static final int penson_layout = 2131297962;

    public static final int percent = 2131297963;

    public static final int picSwitch = 2131297964;

    public static final int pin = 2131297965;

    public static final int pir_exception_tips = 2131297966;

    public static final int pir_tx = 2131297967;

    public static final int plan_price_detail = 2131297968;

    public static final int plan_price_detail_2 = 2131297969;

    public static final int plan_price_detail_3 = 2131297970;

    public static final int plan_price_detail_fs = 2131297971;

    public static final int plan_price_detail_fs2 = 2131297972;

    public static final int plan_price_ly_fs = 2131297973;

    public static final int plan_price_ly_fs2 = 2131297974;

    public static final int plan_title_lt = 2131297975;

    public static final int plan_title_lt_2 = 2131297976;

    public static final int plan_title_lt_3 = 2131297977;

    public static final int plan_title_txt = 2131297978;

    public static final int plan_title_txt_2 = 2131297979;

    public static final int plan_title_txt_3 = 2131297980;

    public static final int plan_title_txt_fs = 2131297981;

    public static final int plan_title_txt_fs2 = 2131297982;

    public static final int play_again = 2131297983;

    public static final int play_back_5 = 2131297984;

    public static final int play_default = 2131297985;

    public static final int play_default2 = 2131297986;

    public static final int play_default2_img = 2131297987;

    public static final int play_default_img = 2131297988;

    public static final int play_font_5 = 2131297989;

    public static final int play_pause = 2131297990;

    public static final int play_sine = 2131297991;

    public static final int play_surface = 2131297992;

    public static final int play_surface2 = 2131297993;

    public static final int play_surface_channel2 = 2131297994;

    public static final int play_surface_channel3 = 2131297995;

    public static final int play_surface_views = 2131297996;

    public static final int play_views = 2131297997;

    public static final int play_views2 = 2131297998;

    public static final int polygon_img = 2131297999;

    /**
     * position is 2131298000, exactly 1000 above drawer_devices_order at 2131297000. That confirms
     * the values step by one with no gaps or repeats through this stretch.
     */
    public static final int position = 2131298000;

    public static final int postLayout = 2131298001;

    public static final int preview_resolution = 2131298002;

    public static final int preview_resolution_l = 2131298003;

    public static final int price_layout = 2131298004;

    public static final int price_layout2 = 2131298005;

    public static final int price_layout3 = 2131298006;

    public static final int privacy_policy = 2131298007;

    public static final int privacy_policy_txt = 2131298008;

    public static final int pro_app_img = 2131298009;

    public static final int pro_app_value = 2131298010;

    public static final int pro_battery_level_img = 2131298011;

    public static final int pro_battery_level_value = 2131298012;

    public static final int pro_device_num_copy_tv = 2131298013;

    public static final int pro_device_num_img = 2131298014;

    public static final int pro_device_num_l = 2131298015;

    public static final int pro_device_num_value = 2131298016;

    public static final int pro_device_sn_views = 2131298017;

    public static final int pro_edit_name_img = 2131298018;

    public static final int pro_edit_name_views = 2131298019;

    public static final int pro_firmware_img = 2131298020;

    public static final int pro_firmware_value = 2131298021;

    public static final int pro_firmware_ver_tips = 2131298022;

    public static final int pro_firmware_ver_views = 2131298023;

    public static final int pro_format_sdcard_img = 2131298024;

    public static final int pro_format_sdcard_views = 2131298025;

    public static final int pro_mcu_img = 2131298026;

    public static final int pro_mcu_value = 2131298027;

    public static final int pro_mcu_ver_tips = 2131298028;

    public static final int pro_mcu_ver_views = 2131298029;

    public static final int pro_night_lam_img = 2131298030;

    public static final int pro_night_lam_views = 2131298031;

    public static final int pro_record_img = 2131298032;

    public static final int pro_record_value = 2131298033;

    public static final int pro_ring_vol_value = 2131298034;

    public static final int pro_sd_card_remain_img = 2131298035;

    public static final int pro_sd_card_remain_value = 2131298036;

    public static final int pro_sd_card_total_img = 2131298037;

    public static final int pro_sd_card_total_value = 2131298038;

    public static final int pro_timezone_value = 2131298039;

    public static final int production = 2131298040;

    public static final int progressBar = 2131298041;

    public static final int progress_bar = 2131298042;

    public static final int progress_circular = 2131298043;

    public static final int progress_content_views = 2131298044;

    public static final int progress_horizontal = 2131298045;

    public static final int progress_tv = 2131298046;

    public static final int progress_upload = 2131298047;

    public static final int progressbar = 2131298048;

    public static final int progressbar_views = 2131298049;

    public static final int promotion_img = 2131298050;

    public static final int promotion_layout = 2131298051;

    public static final int promotion_sw = 2131298052;

    public static final int promotion_tips = 2131298053;

    public static final int promotion_tv = 2131298054;

    public static final int promotion_views = 2131298055;

    public static final int property_scroll = 2131298056;

    public static final int psw_et = 2131298057;

    public static final int purchase_bt = 2131298058;

    public static final int purchase_cloud_btn = 2131298059;

    public static final int purchase_cloud_cycle_value = 2131298060;

    public static final int purchase_delay = 2131298061;

    public static final int purchase_first_month_price = 2131298062;

    public static final int purchase_first_month_price2 = 2131298063;

    public static final int purchase_first_month_price_num = 2131298064;

    public static final int purchase_first_month_price_num2 = 2131298065;

    public static final int purchase_first_price_ly_fs = 2131298066;

    public static final int purchase_first_price_ly_fs2 = 2131298067;

    public static final int purchase_layout = 2131298068;

    public static final int purchase_layout1 = 2131298069;

    public static final int purchase_layout2 = 2131298070;

    public static final int purchase_layout_2 = 2131298071;

    public static final int purchase_layout_3 = 2131298072;

    public static final int purchase_layout_fs = 2131298073;

    public static final int purchase_layout_fs2 = 2131298074;

    public static final int purchase_layout_main = 2131298075;

    public static final int purchase_price = 2131298076;

    public static final int purchase_price1 = 2131298077;

    public static final int purchase_price2 = 2131298078;

    public static final int purchase_price_2 = 2131298079;

    public static final int purchase_price_3 = 2131298080;

    public static final int purchase_price_average = 2131298081;

    public static final int purchase_price_average1 = 2131298082;

    public static final int purchase_price_average2 = 2131298083;

    public static final int purchase_price_average_2 = 2131298084;

    public static final int purchase_price_average_3 = 2131298085;

    public static final int purchase_price_tv = 2131298086;

    public static final int purchase_sale_bt = 2131298087;

    public static final int purchase_sale_title = 2131298088;

    public static final int purchase_sale_txt_fs = 2131298089;

    public static final int purchase_sale_txt_fs2 = 2131298090;

    public static final int purchase_title = 2131298091;

    public static final int purchase_title_2 = 2131298092;

    public static final int purchase_title_3 = 2131298093;

    public static final int purchase_totle_price = 2131298094;

    public static final int purchase_totle_price_2 = 2131298095;

    public static final int purchase_totle_price_3 = 2131298096;

    public static final int purchase_totle_price_ly = 2131298097;

    public static final int purchase_totle_price_ly_2 = 2131298098;

    public static final int purchase_totle_price_ly_3 = 2131298099;

    public static final int purchase_totle_price_tv = 2131298100;

    public static final int purchase_txt_fs = 2131298101;

    public static final int purchase_txt_fs2 = 2131298102;

    public static final int purchase_txt_fs3 = 2131298103;

    public static final int push_notify_content = 2131298104;

    public static final int push_notify_image = 2131298105;

    public static final int push_notify_layout = 2131298106;

    public static final int push_notify_link = 2131298107;

    public static final int push_notify_title = 2131298108;

    public static final int qr_code_page = 2131298109;

    public static final int qr_img = 2131298110;

    public static final int qr_main = 2131298111;

    public static final int qr_to_doorbell_img = 2131298112;

    public static final int qr_to_doorbell_name = 2131298113;

    public static final int qr_to_doorbell_rl = 2131298114;

    public static final int qr_to_doorbell_tips = 2131298115;

    public static final int qr_to_doorbell_tips_tv = 2131298116;

    public static final int qr_views = 2131298117;

    public static final int question_detail_views = 2131298118;

    public static final int radio = 2131298119;

    public static final int range = 2131298120;

    public static final int ratio = 2131298121;

    public static final int rb_delete_videos_group = 2131298122;

    public static final int rb_delete_videos_no = 2131298123;

    public static final int rb_delete_videos_yes = 2131298124;

    public static final int rcv = 2131298125;

    public static final int reason_1 = 2131298126;

    public static final int reason_1_img = 2131298127;

    public static final int reason_1_text = 2131298128;

    public static final int reason_2 = 2131298129;

    public static final int reason_2_img = 2131298130;

    public static final int reason_2_text = 2131298131;

    public static final int reason_3 = 2131298132;

    public static final int reason_4 = 2131298133;

    public static final int reason_5 = 2131298134;

    public static final int reason_6 = 2131298135;

    public static final int reason_img_1 = 2131298136;

    public static final int reason_img_2 = 2131298137;

    public static final int reconnect_btn = 2131298138;

    public static final int reconnect_tips = 2131298139;

    public static final int reconnect_views = 2131298140;

    public static final int rectangles = 2131298141;

    public static final int recycle_view = 2131298142;

    public static final int recycle_view_advertise = 2131298143;

    public static final int recycle_view_appraisal = 2131298144;

    public static final int recycle_view_develop = 2131298145;

    public static final int recycle_view_devices = 2131298146;

    public static final int recycle_view_service = 2131298147;

    public static final int recycle_view_sub_list = 2131298148;

    public static final int recycle_view_to_be_used = 2131298149;

    public static final int recyclerview = 2131298150;

    public static final int recyclerview_bg = 2131298151;

    public static final int red_dot = 2131298152;

    public static final int red_dot_2 = 2131298153;

    public static final int red_dot_bg = 2131298154;

    public static final int redeem_bt = 2131298155;

    public static final int redeem_code_layout = 2131298156;

    public static final int redeemed_layout = 2131298157;

    public static final int regist_layout = 2131298158;

    public static final int remember_me_ck = 2131298159;

    public static final int remote_bg_im = 2131298160;

    public static final int remote_bg_im_land = 2131298161;

    public static final int remote_close_im = 2131298162;

    public static final int remote_d_im = 2131298163;

    public static final int remote_d_im_land = 2131298164;

    public static final int remote_l_im = 2131298165;

    public static final int remote_l_im_land = 2131298166;

    public static final int remote_m_im = 2131298167;

    public static final int remote_m_im_land = 2131298168;

    public static final int remote_middle_im = 2131298169;

    public static final int remote_r_im = 2131298170;

    public static final int remote_r_im_land = 2131298171;

    public static final int remote_u_im = 2131298172;

    public static final int remote_u_im_land = 2131298173;

    public static final int rename_et = 2131298174;

    public static final int repeat = 2131298175;

    public static final int resend_email = 2131298176;

    public static final int resend_time = 2131298177;

    public static final int resend_views = 2131298178;

    public static final int reverseSawtooth = 2131298179;

    public static final int reverse_img = 2131298180;

    public static final int reverse_txt = 2131298181;

    public static final int reverse_video_divider = 2131298182;

    public static final int reverse_video_mode = 2131298183;

    public static final int reverse_video_switch = 2131298184;

    public static final int reverse_video_switch_views = 2131298185;

    public static final int reverse_view = 2131298186;

    public static final int right = 2131298187;

    public static final int rightToLeft = 2131298188;

    public static final int right_icon = 2131298189;

    public static final int right_layout = 2131298190;

    public static final int right_side = 2131298191;

    public static final int ring_divider_tx = 2131298192;

    public static final int ring_divider_tx2 = 2131298193;

    public static final int ring_layout = 2131298194;

    public static final int ring_layout2 = 2131298195;

    public static final int ring_vol_views = 2131298196;

    public static final int ring_volume_img = 2131298197;

    public static final int ring_volume_l_img = 2131298198;

    public static final int ring_volume_lt = 2131298199;

    public static final int ring_volume_r_img = 2131298200;

    public static final int ring_volume_sb = 2131298201;

    public static final int ring_volume_txt = 2131298202;

    public static final int ring_volume_views = 2131298203;

    public static final int rl_account = 2131298204;

    public static final int rl_login = 2131298205;

    public static final int rl_pir_setting = 2131298206;

    public static final int rl_pir_setting_img = 2131298207;

    public static final int rl_register = 2131298208;

    public static final int rl_share = 2131298209;

    public static final int rl_share_img = 2131298210;

    public static final int rl_share_pir_redeem = 2131298211;

    public static final int rocker_view = 2131298212;

    public static final int rocker_view_land = 2131298213;

    public static final int root_view = 2131298214;

    public static final int rooter_view = 2131298215;

    public static final int round_layout1 = 2131298216;

    public static final int round_layout2 = 2131298217;

    public static final int round_layout3 = 2131298218;

    public static final int rounded = 2131298219;

    public static final int row_index_key = 2131298220;

    public static final int rssi = 2131298221;

    public static final int rv_detection = 2131298222;

    public static final int rv_device_properties = 2131298223;

    public static final int rv_left = 2131298224;

    public static final int rv_right = 2131298225;

    public static final int sandbox = 2131298226;

    public static final int satellite = 2131298227;

    public static final int satisfaction_survey_layout = 2131298228;

    public static final int satisfaction_survey_star1 = 2131298229;

    public static final int satisfaction_survey_star2 = 2131298230;

    public static final int satisfaction_survey_star3 = 2131298231;

    public static final int satisfaction_survey_star4 = 2131298232;

    public static final int satisfaction_survey_star5 = 2131298233;

    public static final int save_non_transition_alpha = 2131298234;

    public static final int save_overlay_view = 2131298235;

    public static final int save_time = 2131298236;

    public static final int saving = 2131298237;

    public static final int sawtooth = 2131298238;

    public static final int scale = 2131298239;

    public static final int scale_layout = 2131298240;

    public static final int scale_view = 2131298241;

    public static final int scale_view_end_tips = 2131298242;

    public static final int scale_view_start_tips = 2131298243;

    public static final int scale_view_tips = 2131298244;

    public static final int scale_view_title = 2131298245;

    public static final int scale_views = 2131298246;

    public static final int scanListView = 2131298247;

    public static final int scan_qr_title_closed = 2131298248;

    public static final int scan_qr_title_rl = 2131298249;

    public static final int scan_views = 2131298250;

    public static final int screen = 2131298251;

    public static final int scroll = 2131298252;

    public static final int scrollIndicatorDown = 2131298253;

    public static final int scrollIndicatorUp = 2131298254;

    public static final int scrollView = 2131298255;

    public static final int scroll_container = 2131298256;

    public static final int scrollable = 2131298257;

    public static final int sd_card_remain_views = 2131298258;

    public static final int sd_card_total_views = 2131298259;

    public static final int search_badge = 2131298260;

    public static final int search_bar = 2131298261;

    public static final int search_button = 2131298262;

    public static final int search_close_btn = 2131298263;

    public static final int search_edit_frame = 2131298264;

    public static final int search_go_btn = 2131298265;

    public static final int search_mag_icon = 2131298266;

    public static final int search_plate = 2131298267;

    public static final int search_src_text = 2131298268;

    public static final int search_voice_btn = 2131298269;

    public static final int secTextView = 2131298270;

    public static final int secTextView1 = 2131298271;

    public static final int seek_bar = 2131298272;

    public static final int seek_bar_indicator = 2131298273;

    public static final int seek_bar_tx = 2131298274;

    public static final int seekbar_audio = 2131298275;

    public static final int select_all = 2131298276;

    public static final int select_device_page = 2131298277;

    public static final int select_dialog_listview = 2131298278;

    public static final int select_more_views = 2131298279;

    public static final int select_picture = 2131298280;

    public static final int select_picture_img = 2131298281;

    public static final int select_video = 2131298282;

    public static final int select_video_img = 2131298283;

    public static final int select_video_views = 2131298284;

    public static final int selected = 2131298285;

    public static final int selectionDetails = 2131298286;

    public static final int selection_type = 2131298287;

    public static final int send = 2131298288;

    public static final int send_image = 2131298289;

    public static final int send_image_views = 2131298290;

    public static final int send_msg_views = 2131298291;

    public static final int send_msg_views_main = 2131298292;

    public static final int server_layout = 2131298293;

    public static final int service_day = 2131298294;

    public static final int service_day1 = 2131298295;

    public static final int service_day2 = 2131298296;

    public static final int service_day_2 = 2131298297;

    public static final int service_day_3 = 2131298298;

    public static final int service_day_fs = 2131298299;

    public static final int service_day_fs2 = 2131298300;

    public static final int service_page = 2131298301;

    public static final int service_sale_day = 2131298302;

    public static final int service_sale_days = 2131298303;

    public static final int service_time = 2131298304;

    public static final int service_time_views = 2131298305;

    public static final int service_time_views_level_1 = 2131298306;

    public static final int service_time_views_level_1_img = 2131298307;

    public static final int service_time_views_level_2 = 2131298308;

    public static final int service_time_views_level_2_img = 2131298309;

    public static final int service_time_views_level_3 = 2131298310;

    public static final int service_time_views_level_3_img = 2131298311;

    public static final int service_time_views_level_4 = 2131298312;

    public static final int service_time_views_level_4_img = 2131298313;

    public static final int setting_tips = 2131298314;

    public static final int setting_views = 2131298315;

    public static final int settings_views = 2131298316;

    public static final int shape_bacground = 2131298317;

    public static final int share = 2131298318;

    public static final int share_account_layout = 2131298319;

    public static final int share_device_owner_name = 2131298320;

    public static final int share_email_btn = 2131298321;

    public static final int share_email_btn2 = 2131298322;

    public static final int share_email_et = 2131298323;

    public static final int share_empty_layout = 2131298324;

    public static final int share_layout = 2131298325;

    public static final int share_list = 2131298326;

    public static final int share_list_title = 2131298327;

    public static final int share_num_txt = 2131298328;

    public static final int share_qr_code_btn = 2131298329;

    public static final int share_qr_code_save = 2131298330;

    public static final int share_qrcode_btn = 2131298331;

    public static final int share_scan = 2131298332;

    public static final int share_to_tx = 2131298333;

    public static final int share_transfer_btn = 2131298334;

    public static final int share_transfer_btn2 = 2131298335;

    public static final int shortcut = 2131298336;

    public static final int showCustom = 2131298337;

    public static final int showHome = 2131298338;

    public static final int showTitle = 2131298339;

    public static final int showWhenTouch = 2131298340;

    public static final int sides = 2131298341;

    public static final int sin = 2131298342;

    public static final int single = 2131298343;

    public static final int skipCollapsed = 2131298344;

    public static final int sku_detail = 2131298345;

    public static final int sku_free_day = 2131298346;

    public static final int sku_free_day_layout = 2131298347;

    public static final int sku_history_img = 2131298348;

    public static final int sku_history_layout = 2131298349;

    public static final int sku_name = 2131298350;

    public static final int sku_price = 2131298351;

    public static final int sku_service_img = 2131298352;

    public static final int sku_service_layout = 2131298353;

    public static final int sku_time = 2131298354;

    public static final int slide = 2131298355;

    public static final int smallLabel = 2131298356;

    public static final int snackbar_action = 2131298357;

    public static final int snackbar_text = 2131298358;

    public static final int snap = 2131298359;

    public static final int snapMargins = 2131298360;

    public static final int sort_layout = 2131298361;

    public static final int sound_power_indicator = 2131298362;

    public static final int sound_power_indicator_left = 2131298363;

    public static final int sound_power_indicator_right = 2131298364;

    public static final int spacer = 2131298365;

    public static final int speak_time = 2131298366;

    public static final int speak_time_land = 2131298367;

    public static final int splash_bg = 2131298368;

    public static final int splash_logo = 2131298369;

    public static final int splash_slogan_2 = 2131298370;

    public static final int splash_slogen = 2131298371;

    public static final int spline = 2131298372;

    public static final int split_1 = 2131298373;

    public static final int split_2 = 2131298374;

    public static final int split_action_bar = 2131298375;

    public static final int spread = 2131298376;

    public static final int spread_inside = 2131298377;

    public static final int square = 2131298378;

    public static final int src_atop = 2131298379;

    public static final int src_in = 2131298380;

    public static final int src_over = 2131298381;

    public static final int standard = 2131298382;

    public static final int star_rating_view = 2131298383;

    public static final int start = 2131298384;

    public static final int startHorizontal = 2131298385;

    public static final int startToEnd = 2131298386;

    public static final int startVertical = 2131298387;

    public static final int start_play = 2131298388;

    public static final int staticLayout = 2131298389;

    public static final int staticPostLayout = 2131298390;

    public static final int status = 2131298391;

    public static final int status_bar_latest_event_content = 2131298392;

    public static final int status_tips = 2131298393;

    public static final int status_view = 2131298394;

    public static final int status_views = 2131298395;

    public static final int stop = 2131298396;

    public static final int stop_play = 2131298397;

    public static final int stretch = 2131298398;

    public static final int strict_sandbox = 2131298399;

    public static final int submenuarrow = 2131298400;

    public static final int submit = 2131298401;

    public static final int submit_area = 2131298402;

    public static final int suface_layout = 2131298403;

    public static final int suface_layout2 = 2131298404;

    public static final int support_blue_arrow = 2131298405;

    public static final int support_blue_icon = 2131298406;

    public static final int support_blue_icon_views = 2131298407;

    public static final int support_guid_icon = 2131298408;

    public static final int support_guid_layout = 2131298409;

    public static final int support_tv = 2131298410;

    public static final int support_views = 2131298411;

    public static final int surface_draw_shape = 2131298412;

    public static final int surface_main = 2131298413;

    public static final int survey_bt = 2131298414;

    public static final int survey_close = 2131298415;

    public static final int survey_layout = 2131298416;

    public static final int survey_star1 = 2131298417;

    public static final int survey_star2 = 2131298418;

    public static final int survey_star3 = 2131298419;

    public static final int survey_star4 = 2131298420;

    public static final int survey_star5 = 2131298421;

    public static final int survey_z_img1 = 2131298422;

    public static final int survey_z_img2 = 2131298423;

    public static final int survey_z_layout1 = 2131298424;

    public static final int survey_z_layout2 = 2131298425;

    public static final int survey_z_txt1 = 2131298426;

    public static final int survey_z_txt2 = 2131298427;

    public static final int swipe_refresh_layout = 2131298428;

    public static final int swipeview = 2131298429;

    public static final int switch_detection_views = 2131298430;

    public static final int switch_label = 2131298431;

    public static final int switch_label_human = 2131298432;

    public static final int switch_label_txt = 2131298433;

    public static final int switch_total_views = 2131298434;

    public static final int switch_type_views = 2131298435;

    public static final int switch_views = 2131298436;

    public static final int tabMode = 2131298437;

    public static final int tag_accessibility_actions = 2131298438;

    public static final int tag_accessibility_clickable_spans = 2131298439;

    public static final int tag_accessibility_heading = 2131298440;

    public static final int tag_accessibility_pane_title = 2131298441;

    public static final int tag_on_apply_window_listener = 2131298442;

    public static final int tag_on_receive_content_listener = 2131298443;

    public static final int tag_on_receive_content_mime_types = 2131298444;

    public static final int tag_screen_reader_focusable = 2131298445;

    public static final int tag_state_description = 2131298446;

    public static final int tag_transition_group = 2131298447;

    public static final int tag_unhandled_key_event_manager = 2131298448;

    public static final int tag_unhandled_key_listeners = 2131298449;

    public static final int tag_window_insets_animation_callback = 2131298450;

    public static final int take_picture = 2131298451;

    public static final int take_picture_img = 2131298452;

    public static final int talk_action_views = 2131298453;

    public static final int talk_agreen_layout = 2131298454;

    public static final int talk_agreen_no = 2131298455;

    public static final int talk_agreen_yes = 2131298456;

    public static final int talk_copy = 2131298457;

    public static final int talk_delete = 2131298458;

    public static final int talk_image = 2131298459;

    public static final int talk_image_in = 2131298460;

    public static final int talk_image_views = 2131298461;

    public static final int talk_more_select = 2131298462;

    public static final int talk_popu_bg_layout = 2131298463;

    public static final int talk_satisfaction_survey_views = 2131298464;

    public static final int talk_txt = 2131298465;

    public static final int talk_txt_link = 2131298466;

    public static final int talks_date = 2131298467;

    public static final int tcp_server = 2131298468;

    public static final int terrain = 2131298469;

    public static final int test = 2131298470;

    public static final int test_checkbox_android_button_tint = 2131298471;

    public static final int test_checkbox_app_button_tint = 2131298472;

    public static final int test_radiobutton_android_button_tint = 2131298473;

    public static final int test_radiobutton_app_button_tint = 2131298474;

    public static final int text = 2131298475;

    public static final int text2 = 2131298476;

    public static final int textEnd = 2131298477;

    public static final int textSpacerNoButtons = 2131298478;

    public static final int textSpacerNoTitle = 2131298479;

    public static final int textStart = 2131298480;

    public static final int textTop = 2131298481;

    public static final int textWatcher = 2131298482;

    public static final int text_date = 2131298483;

    public static final int text_debug = 2131298484;

    public static final int text_input_end_icon = 2131298485;

    public static final int text_input_error_icon = 2131298486;

    public static final int text_input_start_icon = 2131298487;

    public static final int text_tips = 2131298488;

    public static final int text_view = 2131298489;

    public static final int text_view_spinner = 2131298490;

    public static final int textinput_counter = 2131298491;

    public static final int textinput_error = 2131298492;

    public static final int textinput_helper_text = 2131298493;

    public static final int textinput_placeholder = 2131298494;

    public static final int textinput_prefix_text = 2131298495;

    public static final int textinput_suffix_text = 2131298496;

    public static final int time = 2131298497;

    public static final int timeRuler = 2131298498;

    public static final int time_name = 2131298499;

    public static final int time_tv = 2131298500;

    public static final int time_zone_list = 2131298501;

    public static final int timezone_rl = 2131298502;

    public static final int tips = 2131298503;

    public static final int tips_2 = 2131298504;

    public static final int tips_cloud = 2131298505;

    public static final int tips_content = 2131298506;

    public static final int tips_title = 2131298507;

    public static final int tips_views = 2131298508;

    public static final int title = 2131298509;

    public static final int titleDividerNoCustom = 2131298510;

    public static final int title_img = 2131298511;

    public static final int title_input = 2131298512;

    public static final int title_layout = 2131298513;

    public static final int title_layout_root_bg = 2131298514;

    public static final int title_template = 2131298515;

    public static final int title_text_view = 2131298516;

    public static final int title_tips = 2131298517;

    public static final int title_tips_des = 2131298518;

    public static final int title_tv = 2131298519;

    public static final int title_tx = 2131298520;

    public static final int title_view = 2131298521;

    public static final int title_views = 2131298522;

    public static final int to_login = 2131298523;

    public static final int toggle = 2131298524;

    public static final int top = 2131298525;

    public static final int topPanel = 2131298526;

    public static final int top_action_views = 2131298527;

    public static final int top_ad_go = 2131298528;

    public static final int top_ad_views = 2131298529;

    public static final int top_device_name = 2131298530;

    public static final int top_infos = 2131298531;

    public static final int top_tabs = 2131298532;

    public static final int top_view = 2131298533;

    public static final int top_views = 2131298534;

    public static final int top_views_battery = 2131298535;

    public static final int top_views_battery_btn = 2131298536;

    public static final int top_views_battery_l = 2131298537;

    public static final int top_views_battery_pro = 2131298538;

    public static final int top_views_battery_progressbar = 2131298539;

    public static final int top_views_battery_value = 2131298540;

    public static final int touch_outside = 2131298541;

    public static final int transfer = 2131298542;

    public static final int transfer_btn = 2131298543;

    public static final int transfer_email_et = 2131298544;

    public static final int transfer_et = 2131298545;

    public static final int transfer_views = 2131298546;

    public static final int transitionToEnd = 2131298547;

    public static final int transitionToStart = 2131298548;

    public static final int transition_current_scene = 2131298549;

    public static final int transition_layout_save = 2131298550;

    public static final int transition_position = 2131298551;

    public static final int transition_scene_layoutid_cache = 2131298552;

    public static final int transition_transform = 2131298553;

    public static final int triangle = 2131298554;

    public static final int triangleView = 2131298555;

    public static final int tv_change_network = 2131298556;

    public static final int tv_cloud_middle = 2131298557;

    public static final int tv_cloud_storage = 2131298558;

    public static final int tv_color_night = 2131298559;

    public static final int tv_content = 2131298560;

    public static final int tv_del_account = 2131298561;

    public static final int tv_delete_detection = 2131298562;

    public static final int tv_delivered_count = 2131298563;

    public static final int tv_delivered_title = 2131298564;

    public static final int tv_desc = 2131298565;

    public static final int tv_detection = 2131298566;

    public static final int tv_device_info = 2131298567;

    public static final int tv_device_share = 2131298568;

    public static final int tv_doorbell_volume = 2131298569;

    public static final int tv_download_video = 2131298570;

    public static final int tv_editor = 2131298571;

    public static final int tv_group_name = 2131298572;

    public static final int tv_guard_position = 2131298573;

    public static final int tv_history_events = 2131298574;

    public static final int tv_human = 2131298575;

    public static final int tv_log_out = 2131298576;

    public static final int tv_motion_light = 2131298577;

    public static final int tv_name = 2131298578;

    public static final int tv_recording = 2131298579;

    public static final int tv_reset_pwd = 2131298580;

    public static final int tv_reverse_img = 2131298581;

    public static final int tv_review_video = 2131298582;

    public static final int tv_state = 2131298583;

    public static final int tv_storage_video = 2131298584;

    public static final int tv_subscribe = 2131298585;

    public static final int tv_time = 2131298586;

    public static final int tv_tips_1 = 2131298587;

    public static final int tv_tips_2 = 2131298588;

    public static final int tv_title = 2131298589;

    public static final int tv_to_be_used = 2131298590;

    public static final int tv_track = 2131298591;

    public static final int tv_type = 2131298592;

    public static final int tv_value = 2131298593;

    public static final int tv_visitors_count = 2131298594;

    public static final int tv_visitors_title = 2131298595;

    public static final int tv_volume = 2131298596;

    public static final int twitter_login = 2131298597;

    public static final int type = 2131298598;

    public static final int type_all = 2131298599;

    public static final int type_all_line = 2131298600;

    public static final int type_bugs = 2131298601;

    public static final int type_doorbell = 2131298602;

    public static final int type_doorbell_line = 2131298603;

    public static final int type_doorbell_views = 2131298604;

    public static final int type_edit_condition = 2131298605;

    public static final int type_feedback = 2131298606;

    public static final int type_img = 2131298607;

    public static final int type_img2 = 2131298608;

    public static final int type_issue = 2131298609;

    public static final int type_phone = 2131298610;

    public static final int type_phone_line = 2131298611;

    public static final int type_pir = 2131298612;

    public static final int type_pir_line = 2131298613;

    public static final int type_pir_views = 2131298614;

    public static final int type_views = 2131298615;

    public static final int unchecked = 2131298616;

    public static final int uniform = 2131298617;

    public static final int unlabeled = 2131298618;

    public static final int unread_events_count = 2131298619;

    public static final int unread_events_no_card = 2131298620;

    public static final int up = 2131298621;

    public static final int update_app_btn = 2131298622;

    public static final int update_btn = 2131298623;

    public static final int update_cloud_device_btn = 2131298624;

    public static final int updating = 2131298625;

    public static final int updating_bg = 2131298626;

    public static final int upgrade_btn = 2131298627;

    public static final int upgrade_ck_tips = 2131298628;

    public static final int upgrade_give_up = 2131298629;

    public static final int upgrade_now = 2131298630;

    public static final int upgrade_tv_action = 2131298631;

    public static final int upgrade_tv_tips = 2131298632;

    public static final int upload_tips_tv = 2131298633;

    public static final int useLogo = 2131298634;

    public static final int user_account_logout = 2131298635;

    public static final int user_agreement = 2131298636;

    public static final int user_agreement_cb = 2131298637;

    public static final int user_agreement_layout = 2131298638;

    public static final int user_agreement_txt = 2131298639;

    public static final int user_agreement_view = 2131298640;

    public static final int user_login_agreement = 2131298641;

    public static final int user_login_agreement_cb = 2131298642;

    public static final int user_login_agreement_view = 2131298643;

    public static final int user_name_logo = 2131298644;

    public static final int user_name_tv = 2131298645;

    public static final int user_names = 2131298646;

    public static final int username_tv = 2131298647;

    public static final int uuid = 2131298648;

    public static final int value_str = 2131298649;

    public static final int version = 2131298650;

    public static final int version_tv = 2131298651;

    public static final int vertical = 2131298652;

    public static final int vf_main_image = 2131298653;

    public static final int video_count = 2131298654;

    public static final int video_count_views = 2131298655;

    public static final int video_date = 2131298656;

    public static final int video_layout = 2131298657;

    public static final int video_view = 2131298658;

    public static final int view_divider = 2131298659;

    public static final int view_offset_helper = 2131298660;

    public static final int view_pager = 2131298661;

    public static final int view_pager_container = 2131298662;

    public static final int view_tree_lifecycle_owner = 2131298663;

    public static final int views = 2131298664;

    public static final int views_all = 2131298665;

    public static final int views_all_img = 2131298666;

    public static final int views_all_tv = 2131298667;

    public static final int views_battery = 2131298668;

    public static final int views_doorbell = 2131298669;

    public static final int views_doorbell_img = 2131298670;

    public static final int views_doorbell_tv = 2131298671;

    public static final int views_live_view = 2131298672;

    public static final int views_live_view_img = 2131298673;

    public static final int views_live_view_tv = 2131298674;

    public static final int views_motion = 2131298675;

    public static final int views_motion_img = 2131298676;

    public static final int views_motion_tv = 2131298677;

    public static final int visible = 2131298678;

    public static final int visible_removing_fragment_view_tag = 2131298679;

    public static final int visitors_layout = 2131298680;

    public static final int voice_views = 2131298681;

    public static final int volume_icon = 2131298682;

    public static final int volume_sb = 2131298683;

    public static final int volume_tips = 2131298684;

    public static final int volume_value = 2131298685;

    public static final int wait_img = 2131298686;

    public static final int wait_text = 2131298687;

    public static final int wait_views = 2131298688;

    public static final int wakeup_count = 2131298689;

    public static final int webView2 = 2131298690;

    public static final int web_chart_view = 2131298691;

    public static final int web_layout = 2131298692;

    public static final int web_sp_view = 2131298693;

    public static final int web_view = 2131298694;

    public static final int webview = 2131298695;

    public static final int welcome_msg = 2131298696;

    public static final int welcome_view_bye = 2131298697;

    public static final int welcome_view_confirm = 2131298698;

    public static final int wide = 2131298699;

    public static final int wifi_config_img1 = 2131298700;

    public static final int wifi_config_img2 = 2131298701;

    public static final int wifi_config_img2_2 = 2131298702;

    public static final int wifi_config_img3 = 2131298703;

    public static final int wifi_config_img4 = 2131298704;

    public static final int wifi_config_img4_2 = 2131298705;

    public static final int wifi_config_img5 = 2131298706;

    public static final int wifi_img = 2131298707;

    public static final int wifi_info_sv = 2131298708;

    public static final int wifi_item = 2131298709;

    public static final int wifi_layout = 2131298710;

    public static final int wifi_list = 2131298711;

    public static final int wifi_list_title = 2131298712;

    public static final int wifi_name = 2131298713;

    public static final int wifi_name_tv = 2131298714;

    public static final int wifi_name_value = 2131298715;

    public static final int wifi_password = 2131298716;

    public static final int wifi_password_value = 2131298717;

    public static final int wifi_single_l = 2131298718;

    public static final int wifi_ssid = 2131298719;

    public static final int wifi_txt = 2131298720;

    public static final int wifi_views = 2131298721;

    public static final int withText = 2131298722;

    public static final int withinBounds = 2131298723;

    public static final int wrap = 2131298724;

    public static final int wrap_content = 2131298725;

    public static final int zero_corner_chip = 2131298726;

    public static final int zone_view = 2131298727;

    public static final int zxing_back_button = 2131298728;

    public static final int zxing_barcode_scanner = 2131298729;

    public static final int zxing_barcode_surface = 2131298730;

    public static final int zxing_camera_error = 2131298731;

    public static final int zxing_decode = 2131298732;

    public static final int zxing_decode_failed = 2131298733;

    public static final int zxing_decode_succeeded = 2131298734;

    public static final int zxing_possible_result_points = 2131298735;

    public static final int zxing_prewiew_size_ready = 2131298736;

    public static final int zxing_status_view = 2131298737;

    /**
     * The highest value, 2131298738. It is ALT plus 2482, so the table holds 2483 distinct ids in
     * one unbroken range.
     */
    public static final int zxing_viewfinder_view = 2131298738;

    /**
     * Private and empty, so no code outside the class can create an instance. The fields are read
     * only as R$id.name.
     */
    private R$id() {
    }
}
