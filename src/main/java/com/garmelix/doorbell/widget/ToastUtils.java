/*
 * Static helpers for a doorbell app, with all state kept in static fields: one shared Toast that
 * each show call cancels and replaces, a Timer that resends a wake-up command to one device every
 * three seconds until stopped, a cached MIUI check, and the last click time used to debounce taps.
 * A record saved in preferences counts as expired by comparing its stored Expiration with the
 * current UTC epoch seconds. Byte payloads are XORed with a fixed repeating key, optionally behind
 * a 12-byte header whose first byte marks it. The rest convert units, strings and JSON chat
 * extras, shrink images, and map device types and locales to resources or codes, and the short
 * methods near the end forward to these.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.command.DeviceCommands;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RedeemConfig;
import com.garmelix.onlinehelp.bean.Talk;

import talk.CloudStorageCard;
import talk.TalkRichText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToastUtils {
    /**
     * Filled from build.prop only on devices below Android O, and only by checkIsMiui; it stays
     * empty if that read fails.
     */
    private static Properties buildProps = new Properties();
    /**
     * Time of the previous isClickAllowed call, in epoch milliseconds; zero before the first call,
     * so the first call is always allowed.
     */
    private static long lastClickTime;
    /**
     * Null until checkIsMiui runs once; after that it caches the answer for the life of the
     * process.
     */
    private static Boolean isMiui;
    /**
     * Must be set before showDebugMessage is called; if it is null, that method fails inside its
     * own try block and writes nothing.
     */
    static Activity currentActivity;
    private static String logFolder = "/EKENlog";
    /**
     * Written to by showDebugMessage only while it is non-null.
     */
    private static FileOutputStream logStream = null;

    /**
     * Updates lastClickTime on every call, rejected ones included, so a rapid run of taps keeps
     * being rejected until a 200 ms gap occurs.
     */
    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD >= 200;   //双击点击的间隔不能小于200，小于这个数默认为一次点击
    }

    /**
     * The preference key is the device serial, endpoint and source id joined with no separator,
     * and its value is a JSON object whose Expiration is epoch seconds; a missing key, a missing
     * field or unparsable JSON all count as expired. Example: Expiration 1000 with nowUtcSeconds
     * 1000 gives 0, which is not above 0, so the record is still valid; at 1001 it is expired.
     */
    public static boolean isRecordExpired(HistoricalMsg historicalMsg,Context mcontext){
        long expirationTime = 0;
        String endpoint = historicalMsg.getEndpoint();
        String id = historicalMsg.getDeviceSn() + endpoint + historicalMsg.getOssFromId();
        String tempfileurl = PreferenceUtils.getString(mcontext, id, "");
        try {
            JSONObject object = new JSONObject(tempfileurl);
            if(object.has("Expiration")){
                expirationTime = object.getLong("Expiration");
            }


        } catch (JSONException e) {
            expirationTime = 0;
        }

        if(expirationTime == 0){
            return  true;
        }else{
            if(nowUtcSeconds() - expirationTime > 0){
                return true;
            }else{
                return false;
            }
        }
    }

    public static boolean isUrl(String url){
        String httpPattern  = "^https?://.*$";
        if(Pattern.matches(httpPattern,url)){
            return  true;
        }else{
            return  false;
        }

    }

    /**
     * Below Android O it reads the system build.prop file and looks for the MIUI version key; from
     * O on it calls the hidden SystemProperties.get through reflection and treats a non-empty
     * value as MIUI. Any reflection failure gives false, and a failed file read leaves buildProps
     * empty, which also gives false.
     */
    static boolean checkIsMiui() {
        if (isMiui != null) {
            return isMiui;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                buildProps.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            isMiui = buildProps.containsKey("ro.miui.ui.version.name");
        } else {
            try {  //8.0获取systemPropertie里miux版本 判断是否miux系统
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                Method method_get = spClz.getDeclaredMethod("get", String.class);
                isMiui = !TextUtils.isEmpty((String) method_get.invoke(null, "ro.miui.ui.version.name"));
            } catch (Exception e3) {
                isMiui = false;
            }
        }
        return isMiui;
    }

    /**
     * Shared by both show methods, cancelToast and every alias below, so showing a new message
     * always dismisses the one shown before it.
     */
    public static Toast toast = null;
    /**
     * Holds the current wake-up timer and its task; startWakeupTimer replaces them, and
     * stopWakeupTimer cancels and clears them.
     */
    private static Timer wakeupTimer;
    private static TimerTask wakeupTask;

    /**
     * Exceptions from cancelling the old toast are swallowed so the new one is still shown; time
     * is passed straight to Toast.makeText as its duration.
     */
    public static void showToastById(Context context, int resId, int time) {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e1) {
        }

        toast = Toast.makeText(context, resId, time);
        toast.show();
    }

    public static void showToastText(Context context, String text, int time) {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e1) {
        }
        toast = Toast.makeText(context, text, time);
        toast.show();
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 2.3455 rounds half
     * up to 2.346 instead of being pulled down by binary representation error.
     */
    public static double roundTo3Decimals(double value) {

        BigDecimal bdValue = BigDecimal.valueOf(value);
        bdValue = bdValue.setScale(3, bdValue.ROUND_HALF_UP);  //设置保留三位小数,四舍五入

        return bdValue.doubleValue();
    }

    /**
     * Formats epoch milliseconds as eight digits, year then month then day, in the device's
     * default time zone.
     */
    public static String formatDate(long date) {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyyMMdd");
        return bartDateFormat.format(date);
    }

    /**
     * Hours appear only when at least one hour remains, and each part is padded to two digits.
     * Example: 3725 gives hour 1, minute 2, second 5, so "01:02:05"; 125 gives "02:05"; zero or a
     * negative value gives an empty string.
     */
    public static String formatCountdown(long seconds) {
        String time = "";
        if (seconds <= 0) {
            return "";
        }
        long hour = 0;
        long minute = 0;
        long second = 0;
        hour = seconds / 3600;
        minute = seconds % 3600 / 60;
        second = seconds % 60;
        if (hour > 0) {
            time = hour < 10 ? "0" + hour + ":" : hour + ":";
        }


        time = time + (minute < 10 ? "0" + minute + ":" : minute + ":");
        time = time + (second < 10 ? "0" + second : second);

        return time;
    }

    /**
     * Reads the bits four at a time, most significant first, and emits one lowercase hex digit per
     * group. Example: "10110001" becomes 1011 = 11 = "b" and 0001 = "1", giving "b1". The length
     * must be a multiple of four, or substring throws.
     */
    public static String binaryToHex(String bin) {
        if (bin == null || bin.length() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bin.length(); i += 4) {
            int sum = 0;
            for (int k = 0; k < 4; k++) {
                sum += Integer.parseInt(bin.substring(i + k, i + k + 1)) << (4 - k - 1);
            }

            sb.append(Integer.toHexString(sum));
        }

        return sb.toString();
    }


    /**
     * Inverse of binaryToHex: each hex digit becomes exactly four bits because "0000" is prefixed
     * and only the last four characters are kept. Example: "b1" gives "1011" then "0001", which is
     * "10110001". A non-hex character throws NumberFormatException.
     */
    public static String convertGridHex(String hex) {
        if (hex == null || hex.length() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < hex.length(); ++i) {
            String bin = "0000" + Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
            sb.append(bin.substring(bin.length() - 4));
        }

        return sb.toString();
    }

    public static void hideKeyboard(View v) {
        if (v == null || v.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Focus is requested first, and the forced show is posted 200 ms later on the view's queue so
     * the input method is asked only after the view holds focus.
     */
    public static void showKeyboard(final View v) {
        if (v == null || v.getContext() == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        v.requestFocus();

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * Acts only on the view that currently holds focus; with no focused view, nothing happens.
     */
    public static void hideKeyboardForActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void startRepeatedWakeup(final String sn){
        ToastUtils.startWakeupTimer(sn);
    }


    /**
     * Runs on the Timer's own background thread: the first wake-up goes out after 1 ms and then
     * every 3000 ms until stopRepeatedWakeup is called. The captured sn stays fixed for this
     * timer, so a different device needs a new start call.
     */
    public static void startWakeupTimer(final String sn) {
        //先停止定时器 保证只有一个任务
        stopWakeupTimer();

        wakeupTimer = new Timer();

        wakeupTask = new TimerTask() {
            @Override
            public void run() {
                sendWakeup(sn);
            }
        };
        wakeupTimer.schedule(wakeupTask, 1l, 3*1000);
    }

    private static void sendWakeup(String sn){
        DeviceCommands.sendWakeup(sn);
    }

    /**
     * Cancelling the Timer also discards its scheduled task; both fields are cleared so a later
     * start builds fresh ones.
     */
    private static void  stopWakeupTimer(){
        if (wakeupTimer != null) {
            wakeupTimer.cancel();
            wakeupTimer = null;
        }
        if (wakeupTask != null) {
            wakeupTask.cancel();
            wakeupTask = null;
        }
    }

    public static void stopRepeatedWakeup(){
        ToastUtils.stopWakeupTimer();
    }

    /**
     * Removes the first occurrence of item from the comma-separated list.
     * @param item
     * @param list
     * @return
     */
    public static String removeItem(String item,String list){
        // When list holds a comma that is not its first character, item must not be null. Entries
        // are compared after trimming, but kept entries keep their original spacing; each kept
        // entry is appended behind a comma, and the leading comma is cut off at the end. Example:
        // item "a", list "a,b,a" builds ",b,a" and returns "b,a".
        StringBuffer sb = new StringBuffer();
        if(list != null && list.indexOf(",") > 0){
            String[] strings = list.split(",");
            if(strings != null && strings.length > 0){
                boolean isadded = false;
                for(String s: strings){
                    if(item.trim().equals(s.trim())){
                        if(!isadded){
                            isadded = true;
                        }else{
                            sb.append(",");
                            sb.append(s);
                        }

                    }else{
                        sb.append(",");
                        sb.append(s);
                    }
                }
            }
        }

        String result = "";
        if( sb.length() > 0){
            result = sb.toString();
            if(result.indexOf(",") >= 0){
                result = result.substring(1, result.length());
            }else{
                result = list;
            }
        }else{
            // Reached when nothing was collected, for example a single-entry list: "a" with item "
            // a " returns "", while any other single entry returns list unchanged.
            result = (list != null && item != null && list.trim().equals(item.trim())) ? "" : list;
        }
        return  result;
    }

    /**
     * Each talk with a non-blank reserve field has that field run through both parsers, because it
     * may hold either kind of payload; each talk is then added to the new list as it is.
     */
    public static List<Talk> parseTalks(List<Talk> talks){
        //parse richtext
        List<Talk> resultTalks = new ArrayList<>();
        if(talks != null && talks.size() > 0){
            for(Talk talk : talks){
                if(talk.getReserveB() != null && talk.getReserveB().trim().length() > 0) {
                    //可能是richtext也可能是cloudstoragecard
                    parseRichText(talk.getReserveB());
                    parseCloudStorageCard(talk.getReserveB());
                }
                resultTalks.add(talk);
            }
        }

        return resultTalks;
    }

    /**
     * The string is padded with trailing zeros to eight characters, or nine when it starts with a
     * minus sign, and then split into a left value of four characters (five with the sign) and a
     * right value of four. Example: "12" becomes "12000000", giving 1200.0 and 0.0; "-12" becomes
     * "-12000000", giving -1200.0 and 0.0.
     */
    public static List<Float> parseFloatRange(String str){
        List<Float> ranges = new ArrayList<>();

        StringBuffer sb = new StringBuffer();

        if(str.indexOf("-") == 0) {
            int zeronum = 9 - str.length();
            sb.append(str);
            for (int i = 0; i < zeronum; i++) {
                sb.append("0");
            }
            float rangel = Float.parseFloat(sb.toString().substring(0, 5));
            float ranger = Float.parseFloat(sb.toString().substring(5, 9));
            ranges.add(rangel);
            ranges.add(ranger);
        }else{
            int zeronum = 8 - str.length();
            sb.append(str);
            for (int i = 0; i < zeronum; i++) {
                sb.append("0");
            }

            float rangel = Float.parseFloat(sb.toString().substring(0, 4));
            float ranger = Float.parseFloat(sb.toString().substring(4, 8));
            ranges.add(rangel);
            ranges.add(ranger);

        }

        return ranges;

    }

    /**
     * Returns the zero-padded string built the same way as in parseFloatRange. Example: "123"
     * returns "12300000", and "-5" returns "-50000000".
     */
    public static String padCode(String str){
        StringBuffer sb = new StringBuffer();

        int rangel = 0;
        int ranger = 0;
        if(str.indexOf("-") == 0) {
            int zeronum = 9 - str.length();
            sb.append(str);
            for (int i = 0; i < zeronum; i++) {
                sb.append("0");
            }
            rangel = Integer.parseInt(sb.toString().substring(0, 5))/10000;
            ranger = Integer.parseInt(sb.toString().substring(5, 8))/10000;

        }else{
            int zeronum = 8 - str.length();
            sb.append(str);
            for (int i = 0; i < zeronum; i++) {
                sb.append("0");
            }
            rangel = Integer.parseInt(sb.toString().substring(0, 4))/10000;
            ranger = Integer.parseInt(sb.toString().substring(4, 8))/10000;
        }

        return sb.toString();
    }

    public static int dpToPx(float dp, Resources resources) {
        // The cast truncates toward zero. Example: 1.7 dp at density 2.0 is 3.4 pixels, returned
        // as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,resources.getDisplayMetrics());
    }

    /**
     * The reserve JSON must carry "rich_text", whose value is itself parsed as a JSON object
     * holding title, brief, jump_url and an img array. A missing key stops parsing silently, so
     * fields set before that point stay filled and later ones stay unset. Image URLs are copied
     * only when img has exactly one or two entries.
     */
    public static TalkRichText parseRichText(String rts){
        TalkRichText richText = new TalkRichText();
        try {
            JSONObject reserve = new JSONObject(rts);
            String richTextJson = reserve.getString("rich_text");
            if(richTextJson != null){
                JSONObject jsonObject = new JSONObject(richTextJson);
                richText.setTitle(jsonObject.getString("title"));
                richText.setBrief(jsonObject.getString("brief"));
                richText.setJumpUrl(jsonObject.getString("jump_url"));
                JSONArray jsonArray = jsonObject.getJSONArray("img");
                if(jsonArray != null){
                    if(jsonArray.length() == 1){
                        richText.setImageUrl1(jsonArray.get(0).toString());
                    }else if(jsonArray.length() == 2){
                        richText.setImageUrl1(jsonArray.get(0).toString());
                        richText.setImageUrl2(jsonArray.get(1).toString());
                    }
                }
            }
        } catch (Exception e) {

        }

        return richText;
    }

    /**
     * Same nested layout as parseRichText, under "cloud_storage_card" with id and product_id; on
     * any failure a card filled only up to that point is returned instead of null.
     */
    public static CloudStorageCard parseCloudStorageCard(String rts){
        CloudStorageCard card = new CloudStorageCard();
        try {
            JSONObject reserve = new JSONObject(rts);
            String cardJson = reserve.getString("cloud_storage_card");
            if(cardJson != null){
                JSONObject jsonObject = new JSONObject(cardJson);
                card.setId(jsonObject.getString("id"));
                card.setProductId(jsonObject.getString("product_id"));
            }
        } catch (Exception e) {

        }

        return card;
    }

    /**
     * Parses in the default time zone and locale and returns epoch seconds, not milliseconds; a
     * string that does not match format gives 0.
     */
    public static long parseTimestamp(String tstr,String format){
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            timestamp = sdf.parse(tstr).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * XOR with the key's bytes repeated: byte i uses key[i % key.length], so applying this method
     * twice restores the input.
     */
    public static byte[] bleEncrypt(byte[] data){
        byte[] output = new byte[data.length];
        int len = data.length;

        byte[] key = "jq_Q#`@Ui{&Nx:1HVMrvw$zKT[GX<9Wg".getBytes();

        for(int i=0; i<len; i++) {
            output[i] = (byte) (data[i] ^ key[i % key.length]);
        }

        return output;
    }

    /**
     * The output is a 12-byte header whose first byte is 0x90 and whose other eleven bytes stay
     * zero, followed by the XORed body. Example: a 5-byte input gives 17 bytes, with the body at
     * indexes 12 to 16.
     */
    public static byte[] encodeWithHeader(byte[] data){
        int offset = 12;
        byte[] o1 = new byte[data.length];
        int len = data.length;
        byte[] output = new byte[data.length + offset];

        output[0] = (byte)0x90;

        byte[] key = "jq_Q#`@Ui{&Nx:1HVMrvw$zKT[GX<9Wg".getBytes();

        for(int i=0; i<len; i++) {
            o1[i] = (byte) (data[i] ^ key[i % key.length]);
        }

        System.arraycopy(o1,0,output,offset,o1.length);

        return output;
    }


    /**
     * Only the first byte is checked: if it is 0x90, the 12-byte header is dropped and the rest is
     * XORed back; otherwise the same array is returned untouched. An empty array throws, and a
     * marked array shorter than 12 bytes fails when its body array is created.
     */
    public static byte[] decodeWithHeader(byte[] data){
        if(data[0] == (byte)0x90){
            int offset = 12;
            int len = data.length - offset;

            byte[] key = "jq_Q#`@Ui{&Nx:1HVMrvw$zKT[GX<9Wg".getBytes();

            byte[] input = new byte[len];
            System.arraycopy(data,offset,input,0,len);

            byte[] output = new byte[len];

            for(int i=0; i<len; i++) {
                output[i] = (byte) (input[i] ^ key[i % key.length]);
            }
            return output;
        }else{
            return  data;
        }
    }

    /**
     * The write runs on the current activity's UI thread, each message preceded by a newline; all
     * failures are dropped silently.
     */
    public static void showDebugMessage(final String str){
        try {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (logStream != null) {
                            logStream.write("\n".getBytes());
                            logStream.write(str.getBytes());
                        }

                    } catch (Exception e) {
                        return;
                    }
                }
            });

        }catch (Exception e){
            return;
        }
    }

    /**
     * Formatting the current time and parsing it back with the same UTC zone yields epoch seconds
     * with the milliseconds dropped.
     */
    public static long nowUtcSeconds() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //注：SimpleDateFormat默认为本地时区，在此需要指定时区
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = sdf.format(new Date());
        long timestamp = 0;
        try {
            timestamp = sdf.parse(s).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static String getCpuAbi() {
        return android.os.Build.CPU_ABI;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static void cancelToast(){
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e1) {
        }
    }


    public static int getScreenWidth(Context mcontext) {
        return  mcontext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context mcontext) {
        return  mcontext.getResources().getDisplayMetrics().heightPixels;
    }

    //缩放并压缩图片到800kb以内，保存为临时文件
    public static File compressImage(String filePath){
        final int size = 1024;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //只读边,不读内容
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // hh is the height that keeps the aspect ratio at a width of 1024. Example: 4000x3000
        // takes the first branch and gives (int)(4000 / 1024) = 3; 3000x4000 has hh = 1365.3, so
        // (int)(4000 / 1365.3) = 2; a square image takes neither branch and keeps 1.
        float hh = (float)size * h /w;
        int beSize = 1;
        if (w > h && w > size) {
            //如果宽度大的话根据宽度固定大小缩放
            beSize = (int) (newOpts.outWidth / (float) size);
        } else if (w < h && h > hh) {
            //如果高度高的话根据高度固定大小缩放
            beSize = (int) (newOpts.outHeight / hh);
        }
        if (beSize <= 0) {
            beSize = 1;
        }

        newOpts.inSampleSize = beSize;

        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath,newOpts);

        //压缩好比例大小后再进行质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        int options = 100;
        // Sizes are compared in whole KB because of integer division, so up to 800 KB plus 1023
        // bytes still passes; each retry lowers the quality by 10, starting from 100.
        while (baos.toByteArray().length / 1024 > 800 ) { // 循环判断如果压缩后图片是否大于800kb,大于继续压缩
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        File file = new File(ApiUrls.captureDir + "/temp" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // When the file cannot be opened, the File is still returned, but nothing has been
            // written to it.
            return file;
        }

        // 写进文件
        try {
            out.write(baos.toByteArray());
            out.flush();
            out.close();
        } catch (IOException e) {

        }

        return file;
    }

    /**
     * Piecewise linear: 0 up to 70 maps with slope 3/7 onto 0 to 30, floored at 1, and 70 to 100
     * maps with slope 7/3 onto 30 to 100. Example: 35 gives 15, and 85 gives 30 + 15 * 7 / 3 = 65.
     * Anything outside 0 to 100 returns 0.
     */
    public static float scaleFromPercent(float percent){
        float result = 1;
        if(percent >= 0 && percent < 70){
            result = (percent/7) *3;
            if(result < 1){
                result = 1;
            }
        }

        else if(percent >= 70 && percent <= 100){
            result = 30 + (percent - 70) * 7/3;
            if(result > 100){
                result = 100;
            }
        }

        else {
            result = 0;
        }

        return result;
    }

    /**
     * Inverse of scaleFromPercent: 30 or less multiplies by 7/3 with a floor of 1 (negatives give
     * 1), and above 30 up to 100 gives 70 + 3 * (scale - 30) / 7. Example: 65 gives 70 + (195 -
     * 90) / 7 = 85, and 15 gives 35. Above 100 returns 0.
     */
    public static float percentFromScale(float scale){
        float result = 1;
        if(scale <= 30){
            result = (scale *7) / 3;
            if(result < 1){
                result = 1;
            }
        }

        else if((scale > 30) && scale <= 100){
            result = 70 + ((scale * 3 - 90) / 7);
            if(result > 100){
                result = 100;
            }
        }

        else {
            result = 0;
        }

        return result;
    }


    /**
     * Returns the first entry in the application-wide list whose trimmed product id equals the
     * trimmed argument; with no match, or an empty list, it returns a fresh RedeemConfig, never
     * null. productId must not be null when the list has entries.
     */
    public static RedeemConfig findRedeemConfig(String productId){
        RedeemConfig resultconfig = new RedeemConfig();
        if(DoorbellApplication.redeemConfigList != null && DoorbellApplication.redeemConfigList.size() > 0){
            for(RedeemConfig redeemConfig : DoorbellApplication.redeemConfigList){
                if(redeemConfig.getProductId().trim().equals(productId.trim())){
                    resultconfig = redeemConfig;
                    break;
                }
            }
        }
        return resultconfig;
    }

    /**
     * The type is trimmed, stripped of spaces and lowercased before matching, so "Sport DV"
     * matches "sportdv"; any unknown type gets the bluetooth label.
     */
    public static String getDeviceTypeName(Context context,String deviceType){

        if( deviceType.trim().replace(" ","").toLowerCase().equals("bluetooth")){
            return context.getResources().getString(R.string.blutooth_type);
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("doorbell")){
            return context.getResources().getString(R.string.doorbell_type);
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("monitor")){
            return context.getResources().getString(R.string.battery_type);
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("sportdv")){
            return context.getResources().getString(R.string.camera_type);
        }else{
            return context.getResources().getString(R.string.blutooth_type);
        }
    }

    /**
     * isgray picks the *_default icon and otherwise the *_selected one; an unknown type always
     * gets bluetooth_default, whatever isgray is.
     */
    public static int getDeviceIconRes(String deviceType,boolean isgray){
        if( deviceType.trim().replace(" ","").toLowerCase().equals("bluetooth")){
            if(isgray){
                return R.mipmap.bluetooth_default;
            }else{
                return R.mipmap.bluetooth_selected;
            }
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("doorbell")){
            if(isgray){
                return R.mipmap.doorbell_default;
            }else{
                return R.mipmap.doorbell_selected;
            }
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("monitor")){
            if(isgray){
                return R.mipmap.monitor_default;
            }else{
                return R.mipmap.monitor_selected;
            }
        }else if(deviceType.trim().replace(" ","").toLowerCase().equals("sportdv")){
            if(isgray){
                return R.mipmap.sportdv_default;
            }else{
                return R.mipmap.sportdv_selected;
            }
        }else{
            return R.mipmap.bluetooth_default;
        }
    }

    /**
     * Only the language part of the default locale is used, so every Chinese locale gives "cn"; an
     * empty or unlisted language gives "en".
     */
    public static String getLanguageCode(){
        String languageCode = "";

        String language = Locale.getDefault().getLanguage();

        if(!TextUtils.isEmpty(language)){
            if(language.toLowerCase(Locale.US).equals("zh")){
                languageCode = "cn";
            }else if(language.toLowerCase(Locale.US).equals("de")){
                languageCode = "german";
            }else if(language.toLowerCase(Locale.US).equals("da")){
                languageCode = "danish";
            }else if(language.toLowerCase(Locale.US).equals("nl")){
                languageCode = "dutch";
            }else if(language.toLowerCase(Locale.US).equals("fr")){
                languageCode = "french";
            }else if(language.toLowerCase(Locale.US).equals("ja")){
                languageCode = "japanese";
            }else if(language.toLowerCase(Locale.US).equals("ko")){
                languageCode = "korean";
            }else if(language.toLowerCase(Locale.US).equals("pt")){
                languageCode = "portuguese";
            }else if(language.toLowerCase(Locale.US).equals("ru")){
                languageCode = "russian";
            }else if(language.toLowerCase(Locale.US).equals("es")){
                languageCode = "spanish";
            }else if(language.toLowerCase(Locale.US).equals("tr")){
                languageCode = "turkish";
            }else if(language.toLowerCase(Locale.US).equals("it")){
                languageCode = "italian";
            }else
            {
                languageCode = "en";
            }
        }else{
            languageCode = "en";
        }
        return languageCode;
    }

    public static void logEvent(Activity hostActivity, String param1, String param2) {
    }

    /**
     * Aliases that share the single toast field, so any of them cancels what the others showed;
     * cancelAllToasts ignores its context.
     */
    public static void showToast(Context context, int resId, int time) { showToastById(context, resId, time); }
    public static void showToast(Context context, String text, int time) { showToastText(context, text, time); }
    public static void show(Context context, int resId, int time) { showToastById(context, resId, time); }
    public static void show(Context context, String text, int time) { showToastText(context, text, time); }
    public static void showToastRes(Context context, int resId, int time) { showToastById(context, resId, time); }
    public static void showTextToast(Context context, String text, int time) { showToastText(context, text, time); }
    public static void showText(Context context, String text, int time) { showToastText(context, text, time); }
    public static void cancel() { cancelToast(); }
    public static void cancelAllToasts(Context mcontext) { cancelToast(); }
    public static void dismissHint() { cancelToast(); }

    // Expiry strings of the storage tokens, read the same way as parseTimestamp (seconds)
    public static long parseTimeMillis(String tstr, String format) { return parseTimestamp(tstr, format); }
    public static long dateToMillis(String tstr, String format) { return parseTimestamp(tstr, format); }
    public static long parseDateToMillis(String tstr, String format) { return parseTimestamp(tstr, format); }
    /**
     * All three forward to isRecordExpired, so true also means the record is missing or
     * unreadable.
     */
    public static boolean needsNewOssToken(HistoricalMsg historicalMsg, Context mcontext) { return isRecordExpired(historicalMsg, mcontext); }
    public static boolean needsStsRefresh(HistoricalMsg historicalMsg, Context mcontext) { return isRecordExpired(historicalMsg, mcontext); }
    public static boolean needsOssTokenRefresh(HistoricalMsg historicalMsg, Context mcontext) { return isRecordExpired(historicalMsg, mcontext); }

    /**
     * Same truncating cast as dpToPx; roundPrice uses the same three-place half-up rounding.
     */
    public static int dp2px(float dp, Resources resources) { return dpToPx(dp, resources); }
    public static double roundPrice(double value) { return roundTo3Decimals(value); }

    // Light sensor: device value -> slider position, and slider position -> device value
    public static float toSensorValue(float percent) { return scaleFromPercent(percent); }
    public static float lightLevelToFloat(int level) { return scaleFromPercent(level); }
    public static float lightLevelToValue(int level) { return scaleFromPercent(level); }
    public static float progressToFloat(int scale) { return percentFromScale(scale); }
    public static float progressToValue(int scale) { return percentFromScale(scale); }

    /**
     * The app name and version come from static fields of the application class.
     */
    public static String getDeviceModel() { return getModel(); }
    public static String getSystemVersion() { return getOsVersion(); }
    public static String getAppName() { return DoorbellApplication.brandName; }
    public static String getAppVersion() { return DoorbellApplication.appVersionName; }

    /**
     * Returns the screen height in pixels from the activity's display metrics.
     */
    public static int initTitleBar(Activity activity) { return getScreenHeight(activity); }

    // Leaves full screen: the status bar shows again
    public static void restoreScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reports false when the activity stack gives no top activity or no active network; otherwise
     * it returns whether that network is connected.
     */
    public static boolean isNetworkAvailable() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
