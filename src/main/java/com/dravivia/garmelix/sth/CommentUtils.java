/*
 * Static helpers shared across the app: they show the modal sign-out and network-error dialogs,
 * format times and durations, turn packed battery values and signal readings into drawable
 * resource ids, convert between byte arrays, bit strings and integers, and walk, size and delete
 * directory trees. Exit and networkError keep their dialogs and a cooldown timestamp in static
 * fields, so that state persists for the process and is shared by every caller.
 * getWiFiPasswordFromProperty and saveWiFiPasswordToProperty share one JSON object stored under
 * the "WIFI_CONFIGS" preference. getIntFromNBits chains getBit, bitToByte and byteToInt.
 * getWifiSSID falls back through getNetworkInfo and then getSSIDByNetworkId when the primary
 * lookup yields nothing.
 */
package com.dravivia.garmelix.sth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the single instance field, every member is static, so the dialog references and the
 * timestamp below are shared across all screens for the life of the process.
 */
public class CommentUtils {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    private String Key = "0123456789abcdef";

    /**
     * Holds the dialog most recently shown by Exit, so other code can reach it while it is up.
     */
    public static AlertDialog alertDialog;
    /**
     * Set to true once Exit has shown its dialog and back to false only when its OK button is
     * pressed, so callers can avoid stacking a second sign-out dialog.
     */
    public static boolean isExitDialogShow = false;
    /**
     * Time in milliseconds at which the network-error dialog was last closed with OK. It starts at
     * 0, so the first networkError call is never held back by the 8-second cooldown.
     */
    private static long networkErrorShowTime = 0l;

    public static String getUTCTimeStr() {
        // Builds a UTC stamp by moving the local calendar back by the zone and daylight offsets.
        // The result is then rebuilt at minute precision, so the seconds always come out as 00.
        StringBuffer UTCTimeBuffer = new StringBuffer();
        //1、取得本地时间：
        Calendar cal = Calendar.getInstance();
        //2、取得时间偏移量：
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);//  get(Calendar.ZONE_OFFSET)返回的是毫秒
        //3、取得夏令时差：
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        //4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        // Calendar.MONTH counts from 0, so 1 is added to give the month number the "yyyy-MM" parse
        // below expects.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // The numbers are appended without zero padding, for example "-3-7 9:5". The lenient
        // "yyyy-MM-dd HH:mm" parse below still reads such fields, so the missing padding does no
        // harm.
        UTCTimeBuffer.append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute);
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = format.parse(UTCTimeBuffer.toString());
            // The colon and the trailing space in this pattern are placeholders. The replace on
            // the next line turns them into "T" and "Z", giving eight date digits, "T", six time
            // digits and a final "Z".
            @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormatsec = new SimpleDateFormat("yyyyMMdd:HHmmss ");
            String utc = timeFormatsec.format(date);
            utc = utc.replace(":", "T").replace(" ", "Z");
            return utc;
        } catch (ParseException e) {
            e.printStackTrace();
            // Null is returned only if the string built above fails to parse back.
            return null;
        }
    }

    public static float getCurrentTimeZone() {
        // Gives the current zone offset in hours, including half and quarter hours. It starts with
        // the whole hours from getOffset and adds the minutes read from the zone's short display
        // name.
        float timeZone = 0f;
        try {
            TimeZone tz = TimeZone.getDefault();
            LogUtil.d("~~~~:", "getDisplayName id=" + tz.getID());

            // Integer division truncates toward zero: +5:30 gives 5 and -3:30 gives -3. The sign
            // of this whole-hour part then picks the direction in which the minutes are added.
            int tzInt = tz.getOffset(System.currentTimeMillis()) / (3600 * 1000);

            // Asks for the short daylight-time name, for example "GMT+05:30", whose part after the
            // colon holds the minutes.
            String time = tz.getDisplayName(true, TimeZone.SHORT);
            LogUtil.d("~~~~:", "time z=" + time + "__tzInt=" + tzInt);
            timeZone = tzInt;

            if (!TextUtils.isEmpty(time)) {
                String[] split = time.split(":");

                // For "GMT+05:30", split[1] is "30", which gives 0.5. A name without a colon
                // throws ArrayIndexOutOfBoundsException. The catch then returns timeZone, which
                // already holds the whole hours.
                float timeForZone = Float.parseFloat(split[1]) / 60f;
                // Tracing examples: tzInt 5 with 0.5 returns 5.5, and tzInt -3 with 0.5 returns
                // -3.5. The minutes always move the value away from zero.
                float timeForZone1 = tzInt >= 0 ? (tzInt + timeForZone) : (tzInt - timeForZone);
                LogUtil.d("~~~~:", "time timeForZone1=" + timeForZone1);

                return timeForZone1;
            }
            return timeZone;
        } catch (Exception e) {
        }
        return timeZone;
    }

    public static String getCurrentTImeZoneID() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * 检测邮箱是否合法
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        String str = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 从字符串中返回数字或小数
     *
     * @param s
     * @return
     */
    public static String getNumberByString(String s) {
        // Each match is a run of digits followed by any number of separator-and-digits groups. The
        // bracket class accepts ".", "," and also "|" as the separator.
        Pattern pattern = Pattern.compile("(\\d+)([\\.|\\,](\\d+))*");
        Matcher matcher = pattern.matcher(s);
        StringBuffer str = new StringBuffer();
        // Every numeric run in the text is joined without a gap, so "a1b2" yields "12".
        while (matcher.find()) {
            str.append(matcher.group());
        }

        String resultString = str.toString().trim();
        int indexOf = resultString.indexOf(",");
        int indexOf1 = resultString.indexOf(".");
        // With both separators present, the last two digits are treated as decimals: "1.234,56"
        // and "1,234.56" both become "123456" and then "1234.56". The insert index is length minus
        // 2, so at least two digits are needed.
        if (indexOf >= 0 && indexOf1 >= 0) {
            String replace = resultString.replaceAll(",", "");
            replace = replace.replaceAll("\\.", "");
            StringBuffer buffer = new StringBuffer(replace);
            buffer.insert(replace.length() - 2, ".");
            return buffer.toString();
        } else if (indexOf >= 0) {
            // With only a comma, exactly two digits after the first comma make it a decimal point
            // ("12,50" gives "12.50"). Otherwise commas are dropped as thousands separators
            // ("1,234" gives "1234").
            resultString = resultString.substring(indexOf + 1).trim().length() == 2 ? resultString.replaceAll(",", ".") : resultString.replaceAll(",", "");
            return resultString.toString();
        } else if (indexOf1 >= 0) {
            // With only a dot, exactly three digits after it mark it as a thousands separator
            // ("1.234" gives "1234"). Any other count keeps the dot ("12.5" stays "12.5").
            resultString = resultString.substring(indexOf1 + 1).trim().length() == 3 ? resultString.replaceAll("\\.", "") : resultString;
            return resultString.toString();
        }

        // Reached only when no separator was found, so the joined digits are returned as they are.
        return str.toString();
    }

    public static String getReplacePrice(String price, String totalPrice) {
        // Rewrites a dot-decimal price to use a comma when totalPrice shows comma-decimal style.
        // For example, price "9.99" with totalPrice "19,99" returns "9,99".
        int indexOf = totalPrice.indexOf(",");
        int indexOf1 = totalPrice.indexOf(".");
        if (indexOf >= 0 && indexOf1 >= 0) {
            // A comma after the dot, as in "1.234,56", marks comma-decimal style. In "1,234.56"
            // the price is left alone.
            if (indexOf > indexOf1) {
                price = price.replaceAll("\\.", ",");
            }
        } else {
            if (indexOf >= 0) {
                // With only a comma, two trailing digits mean comma-decimal. "1,234" has three, so
                // the price is returned unchanged.
                price = totalPrice.substring(indexOf + 1).trim().length() == 2 ? price.replaceAll("\\.", ",") : price;
            }
        }

        return price;
    }

    public static String getCharByString(String s) {
        Pattern pattern = Pattern.compile("(\\d+)([\\.|\\,](\\d+))*");
        Matcher matcher = pattern.matcher(s);
        // Takes out the same numeric runs that getNumberByString collects, plus any stray commas,
        // leaving the rest. For example, "€1.234,56" gives "€".
        String resultString = matcher.replaceAll("").replaceAll(",", "");
        return resultString;
    }

    /**
     * 弹窗提示
     *
     * @param cont
     */
    public static void Exit(final Context cont) {
        // The sign-out dialog can be closed only with OK, which goes to
        // ActManager.finishAllEndStartSplash with the same context.
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setMessage(R.string.account_abnormal_tips);
        // Both preference values are blanked before the dialog is built, so the stored session is
        // already gone even if the dialog is never acknowledged.
        PreferencesUtils.saveValue(cont, "session_id", "");
        PreferencesUtils.saveValue(cont, "MASTER", "");
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isExitDialogShow = false;
                dialog.dismiss();
                ActManager.getActManager().finishAllEndStartSplash(cont);
            }
        });
        // builder.show() creates and shows the dialog in one step. The flag is raised only after
        // the dialog is up.
        alertDialog = builder.show();
        isExitDialogShow = true;
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every back-key event, down and up alike, so the back key
                // cannot close the dialog. Other keys pass through.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The network-error dialog last created, checked by networkError to avoid showing a second
     * copy.
     */
    public static AlertDialog alertDialogForNetwork;

    public static void networkError(final Context cont) {
        // Three guards in order: no context, a copy already showing, or fewer than 8000 ms since
        // OK last closed one. Each returns without showing anything.
        if (null == cont) {
            return;
        }
        if (null != alertDialogForNetwork && alertDialogForNetwork.isShowing()) {
            return;
        }
        // For example, if OK was pressed at t=10000, calls before t=18000 are ignored. The check
        // is strict, so a call at exactly 18000 shows the dialog.
        if (System.currentTimeMillis() - networkErrorShowTime < 8000l) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setMessage(R.string.net_error);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cooldown clock starts only on OK, not when the dialog appears. The back key
                // and outside touches are blocked below, so OK is the normal way out.
                networkErrorShowTime = System.currentTimeMillis();
                dialog.dismiss();
            }
        });
        // create() followed by show() is needed here so the reference is stored before the
        // outside-touch and key settings are applied.
        alertDialogForNetwork = builder.create();
        alertDialogForNetwork.show();
        alertDialogForNetwork.setCanceledOnTouchOutside(false);
        alertDialogForNetwork.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * 获取APP的版本号、即VersionCode
     *
     * @param mContext
     * @return
     */
    public static int getVersionCode(Context mContext) {
        // Stays 0 if the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取apk名称即VersionName
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Starts from the value held in DoorbellApplication.mCurrentAPKVersionName, which is
        // returned if the package lookup throws.
        String mCurrentAPKVersionName = DoorbellApplication.mCurrentAPKVersionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            mCurrentAPKVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mCurrentAPKVersionName;
    }

    public static String get32UUID() {
        // Removes the four hyphens from a random UUID, giving 32 lowercase hex characters.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return uuid;
    }

    public static String get16UUID() {
        // Returns the first 16 of the 32 hex characters. The full value is also printed to
        // standard output.
        String uuid32 = UUID.randomUUID().toString().replace("-", "");
        System.out.println("uuid32=" + uuid32);
        if (TextUtils.isEmpty(uuid32) || uuid32.length() < 16) {
            return "";
        }
        return uuid32.substring(0, 16);
    }

    public static String getWiFiSignalLevel(int grade, Context context) {
        // A reading of 0 shows as "-" instead of a strength label.
        if (grade == 0) {
            return "-";
        }
        // Readings above -60 are good, -69 to -60 are medium, and -70 and below are weak. For
        // example, -65 gives param_wifi_medium.
        return grade > -60 ? context.getResources().getString(R.string.param_wifi_good) : (grade <= -60 && grade > -70) ? context.getResources().getString(R.string.param_wifi_medium) : context.getResources().getString(R.string.param_wifi_weak);
    }

    /**
     * 获取电量
     *
     * @param batteryLevel
     * @param device
     * @return
     */
    public static int getBatteryLevelForVertical(int batteryLevel, Device device) {
        // batteryLevel packs two bytes: bits 8–15 (v) and bits 0–7 (the level). Only when v is 0
        // is the level mapped to a bucket icon. Otherwise battery_device_pro_charging stays,
        // except in the case below.
        int batteryIcon = R.mipmap.battery_device_pro_charging;
        // For example, 0x0032 gives v=0 and level 50, which falls in the 31–50 bucket. 0x0132
        // gives v=1 and keeps the default icon.
        int v = (batteryLevel >> 8) & 0xFF;
        if (v == 0) {
            int lev = batteryLevel & 0xFF;
            if (lev == 0) {
                batteryIcon = R.mipmap.battery_device_pro_0;
            } else if (lev > 0 && lev <= 20) {
                batteryIcon = R.mipmap.battery_device_pro_1;
            } else if (20 < lev && lev <= 30) {
                batteryIcon = R.mipmap.battery_device_pro_2;
            } else if (30 < lev && lev <= 50) {
                // The 31–50 bucket takes its icon from the live_view set, not from the
                // battery_device_pro set used by the other buckets.
                batteryIcon = R.mipmap.live_view_battery_2_2;
            } else if (50 < lev && lev <= 80) {
                batteryIcon = R.mipmap.battery_device_pro_3;
            } else {
                batteryIcon = R.mipmap.battery_device_pro_4;
            }
        } else if (DoorbellApplication.isBSDDevice(device.getOem()) && (batteryLevel & 0xFF) == 100) {
            batteryIcon = R.mipmap.battery_device_pro_4;
        }
        return batteryIcon;
    }

    /**
     * 获取电量
     *
     * @param batteryLevel
     * @param device
     * @return
     */
    public static int getBatteryLevelForLiveViewActivity(int batteryLevel, Device device) {
        // Uses the same packed format, buckets and isBSDDevice rule as getBatteryLevelForVertical,
        // mapped onto the live_view "_new_live" icons. Its default icon is
        // live_view_battery_6_new_live.
        int batteryIcon = R.mipmap.live_view_battery_6_new_live;
        int v = (batteryLevel >> 8) & 0xFF;
        if (v == 0) {
            int lev = batteryLevel & 0xFF;
            if (lev == 0) {
                batteryIcon = R.mipmap.live_view_battery_0_new_live;
            } else if (lev > 0 && lev <= 20) {
                batteryIcon = R.mipmap.live_view_battery_1_new_live;
            } else if (20 < lev && lev <= 30) {
                batteryIcon = R.mipmap.live_view_battery_2_new_live;
            } else if (30 < lev && lev <= 50) {
                batteryIcon = R.mipmap.live_view_battery_3_new_live;
            } else if (50 < lev && lev <= 80) {
                batteryIcon = R.mipmap.live_view_battery_4_new_live;
            } else {
                batteryIcon = R.mipmap.live_view_battery_5_new_live;
            }
        } else if (DoorbellApplication.isBSDDevice(device.getOem()) && (batteryLevel & 0xFF) == 100) {
            batteryIcon = R.mipmap.live_view_battery_5_new_live;
        }
        return batteryIcon;
    }

    /**
     * 获取电量
     *
     * @param batteryLevel
     * @param device
     * @return
     */
    public static int getBatteryLevelForLiveViewActivityForPanTiltDevice(int batteryLevel, Device device) {
        // Same packed format and buckets for pan-tilt live view. A level above 100 with v=0 falls
        // back to live_view_battery_5_new_live from the non-pan-tilt set.
        int batteryIcon = R.mipmap.live_view_battery_6_pan_tilt_live;
        int v = (batteryLevel >> 8) & 0xFF;
        if (v == 0) {
            int lev = batteryLevel & 0xFF;
            if (lev == 0) {
                batteryIcon = R.mipmap.live_view_battery_0_pan_tilt_live;
            } else if (lev > 0 && lev <= 20) {
                batteryIcon = R.mipmap.live_view_battery_1_pan_tilt_live;
            } else if (20 < lev && lev <= 30) {
                batteryIcon = R.mipmap.live_view_battery_2_pan_tilt_live;
            } else if (30 < lev && lev <= 50) {
                batteryIcon = R.mipmap.live_view_battery_3_pan_tilt_live;
            } else if (50 < lev && lev <= 80) {
                batteryIcon = R.mipmap.live_view_battery_4_pan_tilt_live;
            } else if (80 < lev && lev <= 100) {
                batteryIcon = R.mipmap.live_view_battery_5_pan_tilt_live;
            } else {
                batteryIcon = R.mipmap.live_view_battery_5_new_live;
            }
        } else if (DoorbellApplication.isBSDDevice(device.getOem()) && (batteryLevel & 0xFF) == 100) {
            batteryIcon = R.mipmap.live_view_battery_5_pan_tilt_live;
        }
        return batteryIcon;
    }

    /**
     * 获取电量
     *
     * @param device
     * @return
     */
    public static int getBatteryLevelForDeviceActivity(Device device) {
        // Reads the packed value from the device itself and applies the same buckets and
        // isBSDDevice rule, using the "_new_device" icons.
        int batteryLevel = device.getBatteryLevel();
        int batteryIcon = R.mipmap.live_view_battery_6_new_device;
        int v = (batteryLevel >> 8) & 0xFF;
        if (v == 0) {
            int lev = batteryLevel & 0xFF;
            if (lev == 0) {
                batteryIcon = R.mipmap.live_view_battery_0_new_device;
            } else if (lev > 0 && lev <= 20) {
                batteryIcon = R.mipmap.live_view_battery_1_new_device;
            } else if (20 < lev && lev <= 30) {
                batteryIcon = R.mipmap.live_view_battery_2_new_device;
            } else if (30 < lev && lev <= 50) {
                batteryIcon = R.mipmap.live_view_battery_3_new_device;
            } else if (50 < lev && lev <= 80) {
                batteryIcon = R.mipmap.live_view_battery_4_new_device;
            } else {
                batteryIcon = R.mipmap.live_view_battery_5_new_device;
            }
        } else if (DoorbellApplication.isBSDDevice(device.getOem()) && (batteryLevel & 0xFF) == 100) {
            batteryIcon = R.mipmap.live_view_battery_5_new_device;
        }
        return batteryIcon;
    }

    //big-order
    public static long unsigned4BytesToInt(byte[] buf, int pos) {
        // Reads four bytes starting at pos, most significant first. The caller must ensure that
        // pos+3 is inside buf.
        int firstByte = (0x000000FF & (((int) buf[pos])));
        int secondByte = (0x000000FF & ((int) buf[pos + 1]));
        int thirdByte = (0x000000FF & ((int) buf[pos + 2]));
        int fourthByte = (0x000000FF & ((int) buf[pos + 3]));
        // The shifts overflow into the int sign bit, so the final mask to 0xFFFFFFFFL restores the
        // unsigned value. For example, bytes FF FF FF FF give 4294967295.
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }

    //little-order
    public static int byteArrayToInt(byte[] b) {
        // Reads 1 to 4 bytes least significant first. For example, {0x01, 0x02} gives 0x0201 =
        // 513. Any other length returns 0.
        if (b.length == 1)
            return (b[0] & 0xFF);
        else if (b.length == 2) {
            return b[0] & 0xff | (b[1] & 0xff) << 8;
        } else if (b.length == 3) {
            return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16;
        } else if (b.length == 4) {
            // With 4 bytes and a top byte of 0x80 or more, the result is negative, since it fills
            // all 32 bits of an int.
            return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        }
        return 0;
    }

    //big-order
    public static byte[] longToByteArray(long values) {
        // Writes the value most significant byte first: i=0 takes bits 56–63 and i=7 takes bits
        // 0–7.
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((values >> offset) & 0xff);
        }
        return buffer;
    }

    public static long byteArrayToLong(byte[] b) {
        // Same little-endian reading as byteArrayToInt. The arithmetic is done in int and then
        // widened, so it returns 0 for lengths outside 1–4.
        if (b.length == 1)
            return (b[0] & 0xFF);
        else if (b.length == 2) {
            return b[0] & 0xff | (b[1] & 0xff) << 8;
        } else if (b.length == 3) {
            return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16;
        } else if (b.length == 4) {
            // A 4-byte input with its top bit set is sign-extended when widened to long. For
            // example, {0, 0, 0, (byte) 0x80} returns -2147483648.
            return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
        }
        return 0;
    }

    //big-order
    public static int byteArrayToIntHex(byte[] b) {
        // The big-endian mirror of byteArrayToInt. For example, {0x01, 0x02} gives 0x0102 = 258,
        // and other lengths give 0.
        if (b.length == 1)
            return (b[0] & 0xFF);
        else if (b.length == 2) {
            return (b[1] & 0xff) | (b[0] & 0xff) << 8;
        } else if (b.length == 3) {
            return (b[2] & 0xff) | (b[1] & 0xff) << 8 | (b[0] & 0xff) << 16;
        } else if (b.length == 4) {
            return (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
        }
        return 0;
    }

    /**
     * @param value
     * @param index //需要从数据中截取 从第几位开始（包含第几位）
     * @return
     */
    public static int getIntFromNBits(byte value, int index) {
        // Drops the first index bits of the value's 8-bit string, then zero-pads back so bitToByte
        // sees a length it accepts.
        String binaryStr = getBit(value);
        String prefix = "";
        // Only index 1 and index 3 are padded back to 8 characters. Index 0 already gives 8, index
        // 4 gives the 4-bit case, and any other index yields a length that bitToByte turns into 0.
        if (index == 1) {
            prefix = "0";
        } else if (index == 3) {
            prefix = "000";
        }
        // Example: value 0b10110101 with index 3 gives "10101", padded to "00010101", which is 21.
        // 0xFF with index 1 gives "01111111", which is 127.
        String subBinaryStr = prefix + binaryStr.substring(index);
        return byteToInt(bitToByte(subBinaryStr));
    }

    public static int byteToInt(byte b) {
        // Masking reads the byte as unsigned, so (byte) -1 gives 255.
        return b & 0xFF;
    }

    public static byte intToByte(int x) {
        // Keeps only the low 8 bits. For example, 300 gives 44, and 200 gives -56.
        return (byte) x;
    }

    public static int getBatteryLevel(int batteryLevel) {
        // Uses the same packed format as the other battery helpers. With v=0 the level is
        // bucketed, and anything above 100 keeps battery_icon_4.
        int batteryIcon = R.mipmap.battery_icon_4;
        int v = (batteryLevel >> 8) & 0xFF;
        if (v == 0) {
            int lev = batteryLevel & 0xFF;
            if (lev == 0) {
                batteryIcon = R.mipmap.battery_icon_0;
            } else if (lev > 0 && lev <= 20) {
                batteryIcon = R.mipmap.battery_icon_1;
            } else if (20 < lev && lev <= 30) {
                batteryIcon = R.mipmap.battery_icon_2;
            } else if (30 < lev && lev <= 50) {
                batteryIcon = R.mipmap.live_view_battery_2_2;
            } else if (50 < lev && lev <= 80) {
                batteryIcon = R.mipmap.battery_icon_3;
            } else if (80 < lev && lev <= 100) {
                batteryIcon = R.mipmap.battery_icon_4;
            }

            // Level 100 already falls in the 81–100 bucket, so this check gives the same icon.
            if (lev == 100) {
                batteryIcon = R.mipmap.battery_icon_4;
            }
        } else if ((batteryLevel & 0xFF) != 100) {
            // A non-zero high byte shows battery_icon_charging, unless the level byte is exactly
            // 100, in which case battery_icon_4 remains.
            batteryIcon = R.mipmap.battery_icon_charging;
        }
        return batteryIcon;
    }

    public static int getBatteryLevelStr(int lev) {
        // Returns the low byte as a percentage for any non-negative input, whatever the high byte
        // holds. For example, 0x0164 gives 100.
        int lv = 0;
        int v = (lev >> 8) & 0xFF;
        // A negative input leaves lv at 0: -1 has v=255 and fails lev >= 0.
        if (0 == v || lev >= 0) {
            lv = lev & 0xFF;
        }
        // A low byte of 255 is reported as 0. For example, 0x01FF gives 0.
        return lv == 255 ? 0 : lv;
    }


    public static String getTimeStrByMinute(int minuteTime) {
        // Only 30, 120 and 720 are recognised. Every other value, 0 and negatives included, gives
        // "2H".
        String time = "2H";
        if (minuteTime == 30) {
            time = "30m";
        } else if (minuteTime == 120) {
            time = "2H";
        } else if (minuteTime == 720) {
            time = "12H";
        }
        return time;
    }

    public static int getWiFiLevelForLiveViewActivity(int grade) {
        // Three icons: 0 or above -55 is the strongest, -73 to -55 the middle, and below -73 the
        // weakest. For example, -60 gives live_wifi_live_view_2.
        int wifiIcon = R.mipmap.live_wifi_live_view_1;
        if (grade == 0 || grade > -55) {
            wifiIcon = R.mipmap.live_wifi_live_view_3;
        } else if (grade >= -73) {
            wifiIcon = R.mipmap.live_wifi_live_view_2;
        }
        return wifiIcon;
    }

    public static int getWiFiLevelForLiveViewActivityForPanTiltDevice(int grade) {
        // Same thresholds as getWiFiLevelForLiveViewActivity, using the pan-tilt icons.
        int wifiIcon = R.mipmap.live_wifi_live_view_1_pan_tilt;
        if (grade == 0 || grade > -55) {
            wifiIcon = R.mipmap.live_wifi_live_view_3_pan_tilt;
        } else if (grade >= -73) {
            wifiIcon = R.mipmap.live_wifi_live_view_2_pan_tilt;
        }
        return wifiIcon;
    }

    public static int getWiFiSignalLevel(int grade) {
        // Five icons, with 0 keeping the default wifi_single_3. Above -55 is 4, -64 to -55 stays
        // 3, -73 to -65 is 2, -82 to -74 is 1, and below that is 0.
        int wifiIcon = R.mipmap.wifi_single_3;
        if (grade != 0) {
            if (grade > -55) {
                wifiIcon = R.mipmap.wifi_single_4;
            } else if (grade < -64) {
                if (grade >= -73) {
                    wifiIcon = R.mipmap.wifi_single_2;
                } else if (grade >= -82) {
                    wifiIcon = R.mipmap.wifi_single_1;
                } else {
                    wifiIcon = R.mipmap.wifi_single_0;
                }
            }
        }
        return wifiIcon;
    }

    public static int getWiFiSignalLevelForDeviceItem(int grade) {
        // Same three-level thresholds as the live-view helpers, with 0 counted as strongest.
        int wifiIcon = R.mipmap.live_wifi_item_1;
        if (grade == 0 || grade > -55) {
            wifiIcon = R.mipmap.live_wifi_item_3;
        } else if (grade >= -73) {
            wifiIcon = R.mipmap.live_wifi_item_2;
        }
        return wifiIcon;
    }

    public static int getWiFiSignalLevelForDevicesList(int grade) {
        // Same three-level thresholds, using the device list icons.
        int wifiIcon = R.mipmap.item_wifi_1;
        if (grade == 0 || grade > -55) {
            wifiIcon = R.mipmap.item_wifi_3;
        } else if (grade >= -73) {
            wifiIcon = R.mipmap.item_wifi_2;
        }
        return wifiIcon;
    }

    public static int getWiFiSignalLevelForLiveViewActivity(int grade) {
        // Same three-level thresholds, using the live_wifi_single icons.
        int wifiIcon = R.mipmap.live_wifi_single_1;
        if (grade == 0 || grade > -55) {
            wifiIcon = R.mipmap.live_wifi_single_3;
        } else if (grade >= -73) {
            wifiIcon = R.mipmap.live_wifi_single_2;
        }
        return wifiIcon;
    }


    /**
     * 一个byte是由8个二进制组成.第一位代表正负，00000000~01111111：分别代表0~127，10000000~11111111：分别代表-128~-1。
     * 或者
     * 00000000~01111111:分别代表0~127 10000000~11111111：分别代表128~255
     * 把byte的8个二进制数变为字符串 00000001 00010111 ...
     *
     * @param b
     * @return
     */
    public static String getBit(byte b) {
        // Bit 7 comes first. For example, (byte) 0x17 gives "00010111" and (byte) -1 gives
        // "11111111".
        StringBuffer sb = new StringBuffer();
        sb.append((b >> 7) & 0x1)
                .append((b >> 6) & 0x1)
                .append((b >> 5) & 0x1)
                .append((b >> 4) & 0x1)
                .append((b >> 3) & 0x1)
                .append((b >> 2) & 0x1)
                .append((b >> 1) & 0x1)
                .append((b >> 0) & 0x1);
        return sb.toString();
    }

    /**
     * 二进制字符串 转byte
     */
    public static byte bitToByte(String bit) {
        // Null input, or any length other than 4 or 8, returns 0.
        if (bit == null) {
            return 0;
        }
        int len = bit.length();
        if (len != 4 && len != 8) {
            return 0;
        }
        byte value = 0;
        if (len == 8) {// 8 bit处理
            if (bit.charAt(0) == '0') {// 正数
                value = (byte) Integer.parseInt(bit, 2);
            } else {// 负数
                // An 8-bit string with a leading 1 is read as two's complement. For example,
                // "11111111" gives 255 - 256 = -1.
                value = (byte) (Integer.parseInt(bit, 2) - 256);
            }
        } else {
            // A 4-bit string is always a value from 0 to 15.
            value = (byte) Integer.parseInt(bit, 2);
        }
        return value;

    }

    /**
     * 把一个二进制数组转换为字符串
     */
    public static String binary(byte[] bytes, int radix) {
        // The signum of 1 makes the bytes read as an unsigned magnitude. Leading zeros are
        // dropped, so {0x00, 0x0F} in radix 2 gives "1111".
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    /**
     * 获取SDCard路径
     *
     * @return
     */
    public static String getInnerSDCardPath() {
        // Logs the absolute path, then returns the plain path of the same external storage
        // directory.
        Log.d(">>>:getAbsolutePath", "path=" + Environment.getExternalStorageDirectory().getAbsolutePath());
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getAPPCachePath(Context context) {
        // Returns the app's external cache directory from the context.
        File file = context.getExternalCacheDir();
        return file.getAbsolutePath();
    }

    public static String forTimeToPopularStr(Date date, Context context) {
        long refrenceTimes = date.getTime();
        long nowTimes = new Date().getTime();
        int minutes = date.getMinutes();
        // Formats the date's local hour and minute. Only the minute is zero-padded, so 9:05 comes
        // out as "9:05" and 14:30 as "14:30".
        return minutes < 10 ? (date.getHours() + ":0" + minutes) : (date.getHours() + ":" + minutes);
    }

    public static String getSpeakTimeStr(long speakTime) {
        StringBuilder timeString = new StringBuilder();
        // Takes milliseconds and returns minutes and seconds. For example, 125000 gives "02:05"
        // and 45000 gives "00:45". Sub-second remainders are dropped.
        long totalSec = speakTime / 1000;
        if (totalSec >= 60) {
            // This variable holds whole minutes, and the one named minute below holds the leftover
            // seconds. Past 99 minutes the first field grows beyond two digits.
            long sec = totalSec / 60;
            if (sec < 10) {
                timeString.append("0" + sec + "");
            } else {
                timeString.append(sec + "");
            }
            long minute = totalSec % 60;
            if (minute < 10) {
                timeString.append(":0" + minute + "");
            } else {
                timeString.append(":" + minute + "");
            }
        } else {
            if (totalSec < 10) {
                timeString.append("00:0" + totalSec + "");
            } else {
                timeString.append("00:" + totalSec + "");
            }
        }
        return timeString.toString();
    }


    public static String formillsToDisPlayStr(float seconds) {
        // Builds the BigDecimal from the float's exact binary value, so 59.95f is slightly above
        // 59.95.
        BigDecimal bigDecimal = new BigDecimal(seconds);

        // Rounding up to one decimal, then truncating with intValue, moves a value like 59.95f to
        // 60.0, which displays as "01:00". 61.2 displays as "01:01".
        BigDecimal roundDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_UP);
        int intseconds = roundDecimal.intValue();
        int minutes = intseconds / 60;
        int lastseconds = intseconds % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes < 10) {
            builder.append("0" + minutes);
        } else {
            builder.append("" + minutes);
        }
        if (lastseconds < 10) {
            builder.append(":0" + lastseconds);
        } else {
            builder.append(":" + lastseconds);
        }
        return builder.toString();
    }

    /**
     * 检查当前设备是否有虚拟按键
     *
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar resource when the id exists, then
        // lets the qemu.hw.mainkeys system property override it.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached through reflection. Any failure is swallowed, leaving
            // the resource-based answer.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" forces false and "0" forces true. Any other value, or null, leaves the earlier
            // result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }


    public static int DJBHash(String str) {
        // Starts at 5381 and computes hash*33 + char for each character.
        int hash = 5381;
        for (int i = 0; i < str.length(); i++) {
            // Overflow wraps silently in int arithmetic. For "a" the result is 5381*33 + 97 =
            // 177670.
            hash = ((hash << 5) + hash) + str.charAt(i);
        }
        // Clearing the sign bit keeps the result non-negative, from 0 to 2147483647.
        return (hash & 0x7FFFFFFF);
    }

    /**
     * 获取目录文件大小
     *
     * @param dir
     * @return
     */
    public static long getFolderSize(File dir) {
        // Adds file lengths recursively through subdirectories.
        long size = 0;
        try {
            File[] files = dir.listFiles();
            // listFiles returns null for a non-directory or an unreadable path, so such input
            // counts as 0.
            if (files == null) return 0l;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getFolderSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 清除某个指定目录下七天前的所有文件
     *
     * @param dir
     */
    public static void deleteOverdueFile(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files == null) return;
            // Each recursion level reads its own current time, so deeper levels compare against a
            // slightly later clock.
            long nowTime = System.currentTimeMillis();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteOverdueFile(files[i]);
                } else {
                    // 604800000 ms is 7 × 24 × 3600 × 1000, that is seven days. Only files are
                    // removed; directories stay even when emptied.
                    if (nowTime - files[i].lastModified() > 604800000L) {//只留七天的文件
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某个目录下的所有文件和文件目录
     *
     * @param filePath
     * @param deleteThisPath
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Deletes depth-first. Children are always removed, and the path itself only when
        // deleteThisPath is true, so false empties a directory but keeps it.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {//处理目录
                    File[] files = file.listFiles();
                    // If listFiles returns null, the resulting exception is caught below and
                    // nothing more is deleted at this level.
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {//如果是文件，删除
                        file.delete();
                    } else {//目录
                        // A directory is removed only once it is empty. If any child failed to
                        // delete, the directory stays.
                        if (file.listFiles().length == 0) {//目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 解密
    private static byte[] decrypt(byte[] keyBytes, byte[] encrypted) throws Exception {
        // Decrypts with the given key bytes as an AES key and an IV array of cipher.getBlockSize()
        // bytes left at zero, the same setup encrypt uses, so the two are inverses.
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher;
        cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }

    private static byte[] encrypt(byte[] keyBytes, byte[] src) throws Exception {

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher;

        cipher = Cipher.getInstance("AES");
        // Same key and IV setup as decrypt. Both rethrow any cipher error to the caller.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(src);
    }

    //当前语言
    public static String getLanguage() {
        // Maps the device locale's language to a short code. Some codes differ from the ISO ones:
        // "zh" becomes "cn", "da" "dk", "ja" "jp" and "ko" "kr". Anything unlisted or empty gives
        // "en".
        String language = "en";
        String languageCode = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.toLowerCase(Locale.US).equals("zh")) {
                language = "cn"; //中文
            } else if (languageCode.toLowerCase(Locale.US).equals("de")) {
                language = "de"; //德语
            } else if (languageCode.toLowerCase(Locale.US).equals("da")) {
                language = "dk"; //丹麦
            } else if (languageCode.toLowerCase(Locale.US).equals("nl")) {
                language = "nl"; //荷兰
            } else if (languageCode.toLowerCase(Locale.US).equals("fr")) {
                language = "fr"; //法语
            } else if (languageCode.toLowerCase(Locale.US).equals("ja")) {
                language = "jp"; //日语
            } else if (languageCode.toLowerCase(Locale.US).equals("ko")) {
                language = "kr"; //韩语
            } else if (languageCode.toLowerCase(Locale.US).equals("pt")) {
                language = "pt"; //葡萄牙语
            } else if (languageCode.toLowerCase(Locale.US).equals("ru")) {
                language = "ru"; //俄语
            } else if (languageCode.toLowerCase(Locale.US).equals("es")) {
                language = "es"; //西班牙语
            } else if (languageCode.toLowerCase(Locale.US).equals("tr")) {
                language = "tr"; //土耳其语
            } else if (languageCode.toLowerCase(Locale.US).equals("it")) {
                language = "it"; //意大利语
            }
        }
        return language;
    }

    //当前语言
    public static String getLanguageForAPAddDevice() {
        // Same language detection as getLanguage, but returns lowercase English language names
        // such as "german" or "spanish". Unlisted languages give "en".
        String language = "en";
        String languageCode = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(languageCode)) {
            if (languageCode.toLowerCase(Locale.US).equals("zh")) {
                language = "cn"; //中文
            } else if (languageCode.toLowerCase(Locale.US).equals("de")) {
                language = "german"; //德语
            } else if (languageCode.toLowerCase(Locale.US).equals("da")) {
                language = "danish"; //丹麦
            } else if (languageCode.toLowerCase(Locale.US).equals("nl")) {
                language = "dutch"; //荷兰
            } else if (languageCode.toLowerCase(Locale.US).equals("fr")) {
                language = "french"; //法语
            } else if (languageCode.toLowerCase(Locale.US).equals("ja")) {
                language = "japanese"; //日语
            } else if (languageCode.toLowerCase(Locale.US).equals("ko")) {
                language = "korean"; //韩语
            } else if (languageCode.toLowerCase(Locale.US).equals("pt")) {
                language = "portuguese"; //葡萄牙语
            } else if (languageCode.toLowerCase(Locale.US).equals("ru")) {
                language = "russian"; //俄语
            } else if (languageCode.toLowerCase(Locale.US).equals("es")) {
                language = "spanish"; //西班牙语
            } else if (languageCode.toLowerCase(Locale.US).equals("tr")) {
                language = "turkish"; //土耳其语
            } else if (languageCode.toLowerCase(Locale.US).equals("it")) {
                // Italian is the one listed language that still maps to "en" here.
                language = "en"; //意大利语使用英语
            }
        }
        return language;
    }

    public static String md5(String s) {
        byte[] secretBytes = null;
        try {
            // Hashes the string's bytes in the platform default charset.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            secretBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        // BigInteger drops leading zero nibbles, so the loop pads back to 32 hex digits. A digest
        // starting 0x0a gives "0a...", not "a...".
        String md5code = new BigInteger(1, secretBytes).toString(16);
        int padCount = 32 - md5code.length();
        for (int i = 0; i < padCount; i++) {
            md5code = "0" + md5code;
        }
        return md5code;
    }


    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static boolean delAllFile(String path) {
        // Deletes every file below path, recursing into subdirectories, but keeps all directories.
        // The return is true only when at least one subdirectory was met.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        // A missing path, a plain file, an unlistable directory or an empty one returns false.
        if (null == tempList || tempList.length < 1) return false;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // A child that is a plain file is deleted, and the isDirectory check below then fails
            // for it, since it no longer exists.
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                flag = true;
            }
        }
        return flag;
    }

    public static void delFolder(String folderPath) {
        try {
            File myFilePath = new File(folderPath);
            // The folder, its files and its subfolders are deleted during this call.
            deleteFolderFile(myFilePath.getAbsolutePath(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] getContent(String filePath) {
        byte[] build = null;
        FileInputStream fi = null;
        try {
            File file = new File(filePath);
            // Reads the whole file into one array. A missing file gives length 0, after which
            // FileInputStream throws and null is returned.
            long fileSize = file.length();
            // An array cannot hold more than Integer.MAX_VALUE bytes, so larger files return null
            // before any allocation.
            if (fileSize > Integer.MAX_VALUE) {
                return null;
            }
            fi = new FileInputStream(file);
            build = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the array is
            // full or the stream ends with -1.
            while (offset < build.length && (numRead = fi.read(build, offset, build.length - offset)) >= 0) {
                offset += numRead;
            }
            fi.close();
            // If the stream ended early, the partly filled array is discarded and null is
            // returned. An empty file passes with a zero-length array.
            if (offset != build.length) {
                return null;
            }
            return build;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e2) {
                }
            }
        }
        // Reached only after a caught exception. The finally block has already closed the stream.
        return build;
    }

    public static String getDeviceBrand() {
        // Returns the Build.BRAND string.
        String brand = Build.BRAND;
        return brand;

    }

    public static String getDeviceOSVersion() {
        // Returns the user-visible release string, not the SDK level number.
        String version = Build.VERSION.RELEASE;
        return version;
    }

    public static byte[] getBytesFromRaw(Context mContext, int resId) {
        byte[] temp = null;
        try {
            // Sizes the buffer from available() and fills it with one read call. Any exception
            // leaves temp as it stood and is logged.
            InputStream in = mContext.getResources().openRawResource(resId);// 得到输入流
            temp = new byte[in.available()];
            in.read(temp);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 返回md5码(小写十六进制)的前len位
     *
     * @param password
     * @param len
     * @return
     */
    public static String getMD5(String password, int len) {
        // Lowercase hex of the MD5 digest, cut to its first len characters. len must be between 0
        // and 32, or substring throws.
        try {
            //指定加密方式为MD5
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] result = digest.digest(password.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                // Integer.toHexString gives a single character for values below 16, so a leading
                // "0" keeps each byte at two characters.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString().substring(0, len);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getWiFiPasswordFromProperty(Context mContext, String iPC_WiFiName) {
        // Passwords are kept as one JSON object under "WIFI_CONFIGS", keyed by network name. An
        // empty name returns "" without reading anything.
        if (TextUtils.isEmpty(iPC_WiFiName)) return "";
        String WiFiConfigs = (String) PreferencesUtils.getValue(mContext, "WIFI_CONFIGS", "");
        String password = "";
        try {
            JSONObject payloadJsonObject = new JSONObject(WiFiConfigs);
            // A missing key, or an empty or unparsable stored string, throws JSONException. The
            // caught exception leaves password as "".
            password = payloadJsonObject.getString(iPC_WiFiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }


    public static void saveWiFiPasswordToProperty(Context mContext, String iPC_WiFiName, String password) {
        // Reads the same "WIFI_CONFIGS" object, sets one entry and writes the whole object back.
        String WiFiConfigs = (String) PreferencesUtils.getValue(mContext, "WIFI_CONFIGS", "");
        JSONObject payloadJsonObject;
        try {
            payloadJsonObject = new JSONObject(WiFiConfigs);
        } catch (JSONException e) {
            // If the stored text is empty or unparsable, a fresh object is used, and the earlier
            // content is lost when it is saved.
            payloadJsonObject = new JSONObject();
        }
        try {
            // An existing entry under the same name is replaced. With org.json, a null password
            // removes that entry instead.
            payloadJsonObject.put(iPC_WiFiName, password);

            PreferencesUtils.saveValue(mContext, "WIFI_CONFIGS", payloadJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static String getDateStrByMinute(Activity context, int minuteTime) {
        // The target time is now plus minuteTime minutes. It shows as a "today" or "tomorrow"
        // string followed by HH:mm.
        long currentTimeMillis = System.currentTimeMillis() + minuteTime * 60 * 1000L;
        String dateText = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            Date date = new Date();
            // The current day uses the default locale while the target day uses Locale.US. Both
            // are day-of-month numbers.
            String s1 = new SimpleDateFormat("dd").format(date).toString();
            String d2 = new SimpleDateFormat("dd", Locale.US).format(currentTimeMillis).toString();
            int d1 = Integer.valueOf(s1);
            // The condition below means "today" when the target's day-of-month is not later than
            // today's, with one exception. A target on the 1st while today is later in the month
            // counts as "tomorrow". For example, today 31 and target 1 gives tomorrow, 15 and 15
            // gives today, and 15 and 16 gives tomorrow.
            int day = Integer.valueOf(d2);

            // 目标日期跨到下个月1号时算作明天
            if (day <= d1 && (day != 1 || d1 <= day)) {
                dateText = context.getString(R.string.today_txt) + sdf.format(currentTimeMillis);
            } else {
                dateText = context.getString(R.string.tomorrow_txt) + sdf.format(currentTimeMillis);
            }
        } catch (Exception e) {
        }
        return dateText;
    }

    public static String getWifiSSID(Activity context) {
        String ssid = "";
        try {
            // The range check holds only for O_MR1, so the inner branch always runs on that level.
            // On it the SSID comes from the active network's extra info.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // A connected network with extra info returns at once, with its quotes
                    // removed. Otherwise control falls through to the fallbacks below.
                    if (info.isConnected() && info.getExtraInfo() != null) {
                        return info.getExtraInfo().replace("\"", "");
                    }
                }
            } else {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wm.getConnectionInfo();
                if (null != wifiinfo) {
                    ssid = wifiinfo.getSSID();
                    if (!TextUtils.isEmpty(ssid)) {
                        // An angle-bracketed value such as "<unknown ssid>" is cleared. A quoted
                        // value has its quotes removed, and an unquoted one is cleared as well.
                        if (ssid.startsWith("<") && ssid.endsWith(">")) {
                            ssid = "";
                        } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = TextUtils.substring(ssid, 1, ssid.length() - 1);
                        } else {
                            ssid = "";
                        }
                        // Any name containing "doorbell", in any case, is cleared. The fallbacks
                        // below do not apply this filter.
                        if (!TextUtils.isEmpty(ssid) && ssid.toLowerCase(Locale.US).contains("doorbell")) {
                            ssid = "";
                        }
                    } else {
                        ssid = "";
                    }
                } else {
                    ssid = "";
                }
            }
            // First fallback: the extra info of the active network, with quotes removed.
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                NetworkInfo networkInfo = getNetworkInfo(context);
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    ssid = networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            // Last fallback: the configured network matching the current network id. If none
            // matches, "<unknown ssid>" itself is returned.
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                ssid = getSSIDByNetworkId(context).replace("\"", "");
            }
        } catch (Exception e) {
        }
        return ssid;
    }

    /**
     * 获取当前活动网络的信息
     *
     * @param context
     * @return
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo activeNetworkInfo = null;
        try {
            // Returns null when the service is unavailable, when there is no active network, or
            // when the lookup throws.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) return null;
            activeNetworkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return activeNetworkInfo;
    }

    /**
     * Returned by getSSIDByNetworkId when no configured network matches. getWifiSSID compares
     * against the same text, ignoring case.
     */
    private static final String WIFISSID_UNKNOW = "<unknown ssid>";

    /**
     * 获取当前正在连接的wifi的SSID
     *
     * @param context
     * @return
     */
    private static String getSSIDByNetworkId(Context context) {
        WifiManager cm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != cm) {
            // Walks the saved configurations for the one whose networkId equals the current
            // connection's.
            int networkId = cm.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> localList = cm.getConfiguredNetworks();
            if ((localList != null) && (localList.size() > 0)) {//getConfiguredNetworks的个数可能为0
                Iterator<WifiConfiguration> localIterator = localList.iterator();
                while (localIterator.hasNext()) {
                    WifiConfiguration localWifiConfiguration = localIterator.next();
                    // The SSID is returned as stored, with its quotes if it has any. getWifiSSID
                    // strips them.
                    if (localWifiConfiguration.networkId == networkId) {
                        return localWifiConfiguration.SSID;
                    }
                }
            }
        }
        return WIFISSID_UNKNOW;
    }

    public static String long2GMT(long time) {
        // Formats in an HTTP-date style with English names, for example "Thu, 1 Jan …", always in
        // GMT whatever the device's zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // time is in seconds and is multiplied by 1000 because format expects milliseconds.
        String timeStr = sdf.format(time * 1000);
        return timeStr;
    }

    /**
     * 获取@符号前面的名字
     *
     * @param email
     * @return
     */
    public static String getUserNameNotContainEmail(String email) {
        String userName = "";
        if (TextUtils.isEmpty(email)) return userName;
        try {
            // Takes the text before the first "@": "name@host" gives "name", and "@host" gives "".
            // Text without "@" comes back whole.
            String[] split = email.split("@");
            userName = split[0];
        } catch (Exception e) {
        }
        return userName;
    }

    /**
     * 切割int为len个byte数组，低字节在前
     *
     * @param a
     * @param len
     * @return
     */

    public static byte[] int2Bytes(int a, int len) {
        // Writes the low len bytes, least significant first. For example, int2Bytes(0x01020304, 4)
        // gives {04, 03, 02, 01}.
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Int shift counts wrap modulo 32, so with len above 4 the fifth byte repeats the
            // first.
            b[i] = (byte) ((a >> 8 * i) & 0xff);
        }
        return b;
    }

    public static byte[] IntToByteArray(int n) {
        // Produces the same 4-byte little-endian layout as int2Bytes(n, 4), which byteArrayToInt
        // reads back to n.
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;

    }
}
