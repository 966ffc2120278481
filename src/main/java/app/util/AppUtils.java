/*
 * Static helpers shared across the app: they map the default locale to short language codes,
 * compute MD5 hex strings and a shift-and-add string hash, and normalize localized decimal text.
 * They also read Wi-Fi state (the current SSID, 2.4 GHz scan results, passwords saved per SSID),
 * convert between ints, bytes and bit strings, pick signal and battery icons from packed level
 * values, format durations, and walk directories to read, measure or delete files. Most methods
 * are independent and keep no state. The exceptions are accountDialog and accountDialogShowing,
 * which showAccountAbnormalDialog sets and its OK handler resets, and the WIFI_CONFIGS preference,
 * a JSON object keyed by SSID that saveWifiConfig writes and getWifiConfig reads. getWifiSsid
 * chains three sources, falling back to getActiveNetworkInfo and then getConfiguredSsid while the
 * result is still empty or the unknown marker.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Holds the dialog most recently shown by showAccountAbnormalDialog; each call replaces it
     * with a new instance.
     */
    public static AlertDialog accountDialog;
    /**
     * True from the moment the account dialog is shown until its OK button is pressed; only the
     * shown code's OK handler sets it back to false.
     */
    public static boolean accountDialogShowing;
    public static AlertDialog pendingDialog;

    /**
     * Maps the default locale's language to a lowercase code: zh gives cn, da gives dk, ja gives
     * jp and ko gives kr, while de, nl, fr, pt, ru, es, tr and it map to themselves. Any other
     * language, or an empty one, gives en. Lowercasing with Locale.US keeps the comparison
     * independent of the user's own casing rules.
     */
    public static String getCountryCode() {
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase(Locale.US).equals("zh")) {
                return "cn";
            }
            if (lang.toLowerCase(Locale.US).equals("de")) {
                return "de";
            }
            if (lang.toLowerCase(Locale.US).equals("da")) {
                return "dk";
            }
            if (lang.toLowerCase(Locale.US).equals("nl")) {
                return "nl";
            }
            if (lang.toLowerCase(Locale.US).equals("fr")) {
                return "fr";
            }
            if (lang.toLowerCase(Locale.US).equals("ja")) {
                return "jp";
            }
            if (lang.toLowerCase(Locale.US).equals("ko")) {
                return "kr";
            }
            if (lang.toLowerCase(Locale.US).equals("pt")) {
                return "pt";
            }
            if (lang.toLowerCase(Locale.US).equals("ru")) {
                return "ru";
            }
            if (lang.toLowerCase(Locale.US).equals("es")) {
                return "es";
            }
            if (lang.toLowerCase(Locale.US).equals("tr")) {
                return "tr";
            }
            if (lang.toLowerCase(Locale.US).equals("it")) {
                return "it";
            }
            return "en";
        }
        return "en";
    }

    /**
     * Returns exactly the getCountryCode value, so for example a Japanese locale yields jp here as
     * well.
     */
    public static String getLanguage() {
        return getCountryCode();
    }

    /**
     * Maps the default language to a lowercase English name, e.g. de gives german and da gives
     * danish; zh gives cn, while it, any unmatched language and an empty language all give en.
     */
    public static String getLanguageName() {
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase(Locale.US).equals("zh")) {
                return "cn";
            }
            if (lang.toLowerCase(Locale.US).equals("de")) {
                return "german";
            }
            if (lang.toLowerCase(Locale.US).equals("da")) {
                return "danish";
            }
            if (lang.toLowerCase(Locale.US).equals("nl")) {
                return "dutch";
            }
            if (lang.toLowerCase(Locale.US).equals("fr")) {
                return "french";
            }
            if (lang.toLowerCase(Locale.US).equals("ja")) {
                return "japanese";
            }
            if (lang.toLowerCase(Locale.US).equals("ko")) {
                return "korean";
            }
            if (lang.toLowerCase(Locale.US).equals("pt")) {
                return "portuguese";
            }
            if (lang.toLowerCase(Locale.US).equals("ru")) {
                return "russian";
            }
            if (lang.toLowerCase(Locale.US).equals("es")) {
                return "spanish";
            }
            if (lang.toLowerCase(Locale.US).equals("tr")) {
                return "turkish";
            }
            if (lang.toLowerCase(Locale.US).equals("it")) {
                return "en";
            }
            return "en";
        }
        return "en";
    }

    /**
     * Hex-encodes the MD5 of content's default-charset bytes and keeps the first prefix
     * characters. The full hex string is always 32 characters, so prefix must lie in 0..32 or
     * substring throws. Returns null only when the MD5 algorithm is unavailable.
     */
    public static String md5Prefix(String content, int prefix) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            StringBuilder buf = new StringBuilder();
            for (byte b : md5.digest()) {
                // A negative byte is lifted into 0..255, e.g. -1 becomes 255, so toHexString gives
                // ff rather than ffffffff.
                int i = b;
                if (b < 0) {
                    i = b + 256;
                }
                // Values below 16 get a leading zero, e.g. 10 gives 0a, keeping every byte exactly
                // two characters wide.
                if (i < 16) {
                    buf.append(0);
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString().substring(0, prefix);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the connectivity service is absent or any exception is raised, so callers
     * null-check instead of catching.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                return connectivityManager.getActiveNetworkInfo();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Extracts every run of digits joined by dots or commas, concatenates the matches, then
     * decides which mark is the decimal separator and returns text that uses a dot for decimals.
     * Non-numeric characters around the matches are dropped.
     */
    public static String normalizeDecimal(String str) {
        Matcher m = Pattern.compile("(\\d+)([\\.|\\,](\\d+))*").matcher(str);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            result.append(m.group());
        }
        String mDecimalText = result.toString().trim();
        int iC = mDecimalText.indexOf(",");
        int iD = mDecimalText.indexOf(".");
        // With both marks present, every mark is removed and a dot is inserted before the last two
        // digits, so 1.234,56 becomes 123456 and then 1234.56.
        if (iC >= 0 && iD >= 0) {
            String mDecimalText2 = mDecimalText.replaceAll(",", "").replaceAll("\\.", "");
            StringBuffer strBuff = new StringBuffer(mDecimalText2);
            strBuff.insert(mDecimalText2.length() - 2, ".");
            return strBuff.toString();
        }
        // Only a comma: exactly two characters after the first comma mean a decimal comma, so 3,50
        // becomes 3.50; any other count is read as thousands grouping and every comma is dropped,
        // so 1,000 becomes 1000.
        if (iC >= 0) {
            String temp = mDecimalText.substring(iC + 1).trim();
            if (temp.length() == 2) {
                mDecimalText = mDecimalText.replaceAll(",", ".");
            } else {
                mDecimalText = mDecimalText.replaceAll(",", "");
            }
            mDecimalText = mDecimalText.toString();
        } else if (iD >= 0) {
            if (mDecimalText.substring(iD + 1).trim().length() == 3) {
                mDecimalText = mDecimalText.replaceAll("\\.", "");
            }
            mDecimalText = mDecimalText.toString();
        } else {
            // No separator at all: the concatenated digit runs are returned as matched, without
            // trimming.
            mDecimalText = result.toString();
        }
        return mDecimalText;
    }

    /**
     * Rewrites the dot-decimal text ordTxt in the separator style of the sample nomTxt. Dots in
     * ordTxt become commas when nomTxt's first comma comes after its first dot (as in 1.234,56),
     * or when nomTxt has only a comma with exactly two characters after it (as in 9,99); then
     * 12.50 becomes 12,50. Every other sample returns ordTxt unchanged.
     */
    public static String fixDecimalSeparator(String ordTxt, String nomTxt) {
        int iC = nomTxt.indexOf(",");
        int iD = nomTxt.indexOf(".");
        if (iC >= 0 && iD >= 0) {
            return iC > iD ? ordTxt.replaceAll("\\.", ",") : ordTxt;
        }
        if (iC < 0) {
            return ordTxt;
        }
        if (nomTxt.substring(iC + 1).trim().length() == 2) {
            return ordTxt.replaceAll("\\.", ",");
        }
        return ordTxt;
    }

    /**
     * Finds the SSID of the current Wi-Fi connection by matching its network id against the saved
     * configurations. The SSID is returned exactly as the configuration stores it, quotes
     * included. When the manager, the list or a match is missing, the literal <unknown ssid> is
     * returned, the same marker that getWifiSsid tests for.
     */
    @SuppressLint("MissingPermission")
    public static String getConfiguredSsid(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int netID = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (configurations != null && configurations.size() > 0) {
                for (WifiConfiguration wifiConfig : configurations) {
                    if (wifiConfig.networkId == netID) {
                        return wifiConfig.SSID;
                    }
                }
            }
        }
        return "<unknown ssid>";
    }

    /**
     * Returns one scan result per SSID, the one with the highest level, limited to frequencies
     * strictly between 2400 and 2500 MHz and to non-empty SSIDs. Deduplication runs before the
     * band filter, so an SSID whose strongest result lies on another band is left out even if a
     * weaker 2.4 GHz result exists.
     */
    @SuppressLint("MissingPermission")
    public static List<ScanResult> get24GhzScanResults(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> result = new ArrayList<>();
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<ScanResult> filteredResults = new ArrayList<>();
            // keep only the strongest result per SSID
            for (ScanResult scanResult : scanResults) {
                int idx = indexOfSsid(filteredResults, scanResult);
                if (idx != -1) {
                    // The strict comparison means that on an equal level the result seen first is
                    // kept.
                    if (filteredResults.get(idx).level < scanResult.level) {
                        // Replacing at the same index keeps the SSIDs in first-seen order.
                        filteredResults.remove(idx);
                        filteredResults.add(idx, scanResult);
                    }
                } else {
                    filteredResults.add(scanResult);
                }
            }
            for (int i = 0; i < filteredResults.size(); i++) {
                String ssid = filteredResults.get(i).SSID;
                int frequency = filteredResults.get(i).frequency;
                // Both bounds are exclusive, e.g. a 2412 MHz result passes and a 5180 MHz result
                // is dropped.
                if (frequency > 2400 && frequency < 2500 && !TextUtils.isEmpty(ssid)) {
                    result.add(filteredResults.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Formats a millisecond count as mm:ss and drops any remainder under a second. Minutes are not
     * wrapped into hours, so 3,725,000 ms gives 62:05, while 9,000 ms takes the short branch and
     * gives 00:09.
     */
    public static String formatMillisMinSec(long millis) {
        StringBuilder builder = new StringBuilder();
        long totalSeconds = millis / 1000;
        if (totalSeconds >= 60) {
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            if (minutes < 10) {
                builder.append("0" + minutes);
            } else {
                builder.append("" + minutes);
            }
            if (seconds < 10) {
                builder.append(":0" + seconds);
            } else {
                builder.append(":" + seconds);
            }
        } else if (totalSeconds < 10) {
            builder.append("00:0" + totalSeconds);
        } else {
            builder.append("00:" + totalSeconds);
        }
        return builder.toString();
    }

    /**
     * Returns the part before the first @, or the whole string when there is no @; null or empty
     * input gives an empty string, and so does input starting with @, because split keeps the
     * leading empty piece.
     */
    public static String getEmailPrefix(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        // The catch covers input made only of @ signs: split then returns an empty array and index
        // 0 throws.
        try {
            return email.split("@")[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns this package's integer versionCode, or 0 when the package manager cannot find the
     * package.
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Starts from the application's default version name so that a lookup failure still returns a
     * value; on success the manifest versionName replaces it.
     */
    public static String getVersionName(Context mContext) {
        String versionName = DoorbellApplication.defaultVersionName;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Parses the WIFI_CONFIGS preference as a JSON object keyed by SSID and returns the password
     * stored for wifiName. An empty name, an unset preference (the empty default does not parse as
     * JSON) or a missing key each end in an empty string.
     */
    public static String getWifiConfig(Context context, String wifiName) {
        if (TextUtils.isEmpty(wifiName)) {
            return "";
        }
        String content = PreferenceUtils.getString(context, "WIFI_CONFIGS", "");
        try {
            JSONObject configs = new JSONObject(content);
            return configs.getString(wifiName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps a signal level to a label. 0 gives a dash, values above -60 give good, -70 and below
     * give weak, and -69 through -60 give medium, e.g. -65 fails both earlier tests and lands on
     * medium.
     */
    public static String getSignalText(int signal, Context context) {
        if (signal == 0) {
            return "-";
        }
        if (signal > -60) {
            return context.getResources().getString(R.string.param_wifi_good);
        }
        if (signal > -60 || signal <= -70) {
            return context.getResources().getString(R.string.param_wifi_weak);
        }
        return context.getResources().getString(R.string.param_wifi_medium);
    }

    /**
     * Finds the current Wi-Fi SSID without quotes, trying up to three sources; it returns an empty
     * string when all fail or anything throws. On API 27 the active network's extra info is
     * returned directly when it is available. On every other level WifiInfo.getSSID is used and
     * unwrapped from its quotes. When the result is still empty or the unknown marker, the active
     * network's extra info is tried, then the saved configuration that matches the current network
     * id.
     */
    public static String getWifiSsid(Activity activity) {
        String ssid = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
                ssid = "";
            } else {
                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                    if (!TextUtils.isEmpty(ssid)) {
                        // Only a quoted name is accepted and stripped; an unquoted value,
                        // including the bracketed unknown marker, becomes empty so the fallbacks
                        // below run.
                        if ((!ssid.startsWith("<") || !ssid.endsWith(">")) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = TextUtils.substring(ssid, 1, ssid.length() - 1);
                        } else {
                            ssid = "";
                        }
                        // A name containing the fixed substring checked here, in any letter case,
                        // is also discarded, which sends control to the fallbacks.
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
            // Second source: the active network's extra info with every double quote removed, used
            // only while that network is connected.
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                NetworkInfo activeInfo = getActiveNetworkInfo(activity);
                if (activeInfo != null && activeInfo.isConnected() && activeInfo.getExtraInfo() != null) {
                    ssid = activeInfo.getExtraInfo().replace("\"", "");
                }
            }
            // Last source: the saved configuration for the current network id; when that lookup
            // also fails, the marker <unknown ssid> itself is returned, since it contains no
            // quotes to remove.
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
                ssid = getConfiguredSsid(activity).replace("\"", "");
            }
        } catch (Exception ex) {
        }
        return ssid;
    }

    /**
     * Writes the low byteNum bytes of i in little-endian order, e.g. 0x01020304 with byteNum 2
     * gives {0x04, 0x03}. For byteNum above 4, Java masks the int shift count to 5 bits, so byte
     * index 4 repeats byte 0.
     */
    public static byte[] intToByteArray(int i, int byteNum) {
        byte[] byteArray = new byte[byteNum];
        for (int ix = 0; ix < byteNum; ix++) {
            byteArray[ix] = (byte) ((i >> (ix * 8)) & 255);
        }
        return byteArray;
    }

    /**
     * Requires word characters, optionally joined by -, +, . or ', before the @, followed by a
     * domain with at least one dot-separated part; matches() demands that the whole string fit the
     * pattern.
     */
    public static boolean isValidEmail(String email) {
        return Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of plainText's default-charset bytes. BigInteger
     * with signum 1 treats the digest as unsigned, and its hex form drops leading zeros, so the
     * loop pads back to 32; a 30-digit result, for example, gets two zeros prepended.
     */
    public static String md5(String plainText) {
        byte[] secretBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            secretBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        String md5code = new BigInteger(1, secretBytes).toString(16);
        int padding = 32 - md5code.length();
        for (int i = 0; i < padding; i++) {
            md5code = "0" + md5code;
        }
        return md5code;
    }

    /**
     * Adds or overwrites the entry for ssid in the WIFI_CONFIGS JSON object and writes the whole
     * object back. When the stored text is unset or is not valid JSON, the save starts from an
     * empty object, so any earlier entries are replaced rather than blocking the write.
     */
    public static void saveWifiConfig(Context context, String ssid, String password) {
        JSONObject configs;
        String content = PreferenceUtils.getString(context, "WIFI_CONFIGS", "");
        try {
            configs = new JSONObject(content);
        } catch (JSONException e) {
            configs = new JSONObject();
        }
        try {
            configs.put(ssid, password);
            PreferenceUtils.putString(context, "WIFI_CONFIGS", configs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shift-and-add hash: each step multiplies by 33 (hash << 5 plus hash) and adds the char,
     * wrapping on int overflow, e.g. "a" gives 5381 * 33 + 97 = 177670. The final mask with
     * Integer.MAX_VALUE clears the sign bit, so the result is never negative, and an empty string
     * returns the seed unchanged.
     */
    public static int hashString(String str) {
        int hash = 5381;
        for (int i = 0; i < str.length(); i++) {
            hash = ((hash << 5) + hash) + str.charAt(i);
        }
        return Integer.MAX_VALUE & hash;
    }

    /**
     * Clears the stored session_id and MASTER values, then shows a dialog whose only exit is OK,
     * which resets accountDialogShowing, dismisses the dialog and passes context to ActivityStack
     * for logoutToRegister. context must be able to host a dialog window, such as an Activity.
     */
    public static void showAccountAbnormalDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.account_abnormal_tips);
        // These values are cleared before the dialog is built, not in the OK handler, so they are
        // already cleared whether or not the user answers.
        PreferenceUtils.putString(context, "session_id", "");
        PreferenceUtils.putInt(context, "MASTER", 0);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.accountDialogShowing = false;
                dialog.dismiss();
                ActivityStack.getInstance().logoutToRegister(context);
            }
        });
        // show() builds and displays the dialog in one call, so the flag and the listeners below
        // are applied to a dialog that is already visible.
        accountDialog = builder.show();
        accountDialogShowing = true;
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming KEYCODE_BACK, together with no cancel on outside touch, leaves OK as
                // the only way out.
                return KeyEvent.KEYCODE_BACK == event.getKeyCode();
            }
        });
    }

    /**
     * Parses a 4- or 8-character bit string into a byte; null or any other length gives 0. With 8
     * characters a leading 1 is read as two's complement, so 11111111 gives 255 - 256 = -1, while
     * a 4-character string always gives 0..15. Any character other than 0 or 1 makes parseInt
     * throw NumberFormatException.
     */
    public static byte binaryStringToByte(String byteAsBinaryString) {
        byte theByte;
        if (byteAsBinaryString == null) {
            return 0;
        }
        int len = byteAsBinaryString.length();
        if (len == 4 || len == 8) {
            if (len == 8) {
                if (byteAsBinaryString.charAt(0) == '0') {
                    theByte = (byte) Integer.parseInt(byteAsBinaryString, 2);
                } else {
                    theByte = (byte) (Integer.parseInt(byteAsBinaryString, 2) - 256);
                }
            } else {
                theByte = (byte) Integer.parseInt(byteAsBinaryString, 2);
            }
            return theByte;
        }
        return 0;
    }

    /**
     * Reads 1 to 4 bytes as an unsigned little-endian value, e.g. {0x34, 0x12} gives 0x1234 =
     * 4660; any other length gives 0. Masking each byte with 255 stops negative bytes from
     * sign-extending.
     */
    public static long bytesToLong(byte[] b) {
        if (b.length == 1) {
            return b[0] & 255;
        }
        if (b.length == 2) {
            return (b[0] & 255) | ((b[1] & 255) << 8);
        }
        if (b.length == 3) {
            return (b[0] & 255) | ((b[1] & 255) << 8) | ((b[2] & 255) << 16);
        }
        if (b.length != 4) {
            return 0L;
        }
        // The top byte is widened to long before the 24-bit shift. Without that, a top byte of 128
        // or more would set the int sign bit, so {0, 0, 0, 0x80} would come out negative instead
        // of 2147483648.
        return (b[0] & 255) | ((b[1] & 255) << 8) | ((b[2] & 255) << 16) | ((long) (b[3] & 255) << 24);
    }

    /**
     * Starts from the framework boolean config_showNavigationBar, looked up by name in the android
     * package, then lets the qemu.hw.mainkeys system property override it: 1 makes the result
     * false, 0 makes it true, and any other value keeps the resource value. SystemProperties is
     * reached by reflection, and when that fails the resource value stands.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        boolean hasNavBar = false;
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            String navBarOverride = (String) systemPropertiesClass.getMethod("get", new Class[]{String.class}).invoke(systemPropertiesClass, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
            return hasNavBar;
        } catch (Exception e) {
            return hasNavBar;
        }
    }

    /**
     * Deletes the files beneath path and recurses into subdirectories, leaving the directories
     * themselves in place. Returns false when path is missing, not a directory, unlistable or
     * empty. Otherwise it returns true only if at least one child was a directory, so a folder
     * holding only files returns false even though its files were deleted.
     */
    public static boolean deleteChildren(String path) {
        File temp = new File(path);
        if (!temp.exists()) {
            return false;
        }
        if (!temp.isDirectory()) {
            return false;
        }
        String[] tempList = temp.list();
        if (tempList == null) {
            return false;
        }
        if (tempList.length < 1) {
            return false;
        }
        boolean flag = false;
        for (int i = 0; i < tempList.length; i++) {
            File child = path.endsWith(File.separator) ? new File(path + tempList[i]) : new File(path + File.separator + tempList[i]);
            if (child.isFile()) {
                child.delete();
            }
            if (child.isDirectory()) {
                // The nested call's return value is ignored; meeting any directory child is enough
                // to set the flag.
                deleteChildren(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Forwards to deleteRecursively; with holding false the contents are removed but path itself
     * stays.
     */
    public static void deleteFolder(String path, boolean holding) {
        deleteRecursively(path, holding);
    }

    /**
     * Depth-first delete: every child is processed with holding true, so everything beneath path
     * goes, and path itself is deleted only when holding is true. A directory is deleted only if
     * it is empty after its children were handled. An empty path is ignored, and any exception,
     * such as listFiles returning null for an unreadable directory, is printed and ends the walk
     * at that level.
     */
    public static void deleteRecursively(String path, boolean holding) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath(), true);
                    }
                }
                if (holding) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks dir recursively and deletes regular files last modified more than 604800000 ms (7
     * days) before the listing at that level; a file changed 8 days ago goes and one changed 6
     * days ago stays. Directories are never deleted, even when emptied.
     */
    public static void deleteOldFiles(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteOldFiles(files[i]);
                } else if (currentTime - files[i].lastModified() > 604800000) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the argument as hh:mm by treating its rounded integer value as a minute count: 125.3
     * gives 125, which divides into 2 hours and 5 minutes, so 02:05; 59.99 rounds up to 60.0 and
     * gives 01:00. Hours are not capped.
     */
    public static String formatHoursMinutes(float hours) {
        // new BigDecimal(float) takes the exact binary value, so 125.3f is slightly above 125.3;
        // UP rounding lifts it to 125.4 before intValue drops the fraction.
        int allMinute = new BigDecimal(hours).setScale(1, RoundingMode.UP).intValue();
        int hour = allMinute / 60;
        int minute = allMinute % 60;
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0" + hour);
        } else {
            builder.append(hour);
        }
        if (minute < 10) {
            builder.append(":0" + minute);
        } else {
            builder.append(":" + minute);
        }
        return builder.toString();
    }

    /**
     * Returns the first 16 hex characters of a random UUID with its hyphens removed; the full
     * 32-character value is printed to standard output first.
     */
    public static String randomId16() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        System.out.println("uuid32=" + uuid);
        if (TextUtils.isEmpty(uuid) || uuid.length() < 16) {
            return "";
        }
        return uuid.substring(0, 16);
    }

    /**
     * Returns the absolute path of the app-private cache directory and logs it through DebugLog on
     * every call.
     */
    public static String getCachePath(Context context) {
        DebugLog.logError("JJJJJJ", "路径：" + context.getCacheDir().getAbsolutePath());
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The narrowing cast keeps only the low 8 bits, e.g. 200 becomes -56 and 256 becomes 0.
     */
    public static byte toByte(int i) {
        return (byte) i;
    }

    /**
     * Splits the packed battery level into bits 8 to 15 (batteryStatus) and the low byte
     * (batteryPercent). With status 0, the percent picks a bucket: exactly 0, 1 to 20, 21 to 30,
     * 31 to 50, 51 to 80, and anything above 80 falls through to the level 5 icon. With a non-zero
     * status the level 6 icon is returned, except that a device for which isDbB03OrQ19 holds and
     * that reports exactly 100 gets the level 5 icon.
     */
    public static int getDeviceBatteryIcon(Device mDevice) {
        int batteryLevel = mDevice.getBatteryLevel();
        int batteryStatus = (batteryLevel >> 8) & 255;
        int batteryPercent = batteryLevel & 255;
        int image = R.mipmap.live_view_battery_6_new_device;
        if (batteryStatus == 0) {
            if (batteryPercent == 0) {
                return R.mipmap.live_view_battery_0_new_device;
            }
            if (batteryPercent > 0 && batteryPercent <= 20) {
                return R.mipmap.live_view_battery_1_new_device2;
            }
            if (20 < batteryPercent && batteryPercent <= 30) {
                return R.mipmap.live_view_battery_2_new_device;
            }
            if (30 < batteryPercent && batteryPercent <= 50) {
                return R.mipmap.live_view_battery_3_new_device;
            }
            if (50 < batteryPercent && batteryPercent <= 80) {
                return R.mipmap.live_view_battery_4_new_device;
            }
        } else if (!DoorbellApplication.isDbB03OrQ19(mDevice.getOem()) || batteryPercent != 100) {
            return image;
        }
        return R.mipmap.live_view_battery_5_new_device;
    }

    /**
     * Same decoding and buckets as getDeviceBatteryIcon, but the level is passed separately and
     * live-view icons are returned; mDevice is read only when the status byte is non-zero.
     * Example: 0x0032 gives status 0 and 50 percent, which lands in the 31 to 50 bucket.
     */
    public static int getLiveBatteryIcon(int batteryLevel, Device mDevice) {
        int battery_t = (batteryLevel >> 8) & 255;
        int battery_s = batteryLevel & 255;
        int battery_image = R.mipmap.live_view_battery_6_new_live;
        if (battery_t == 0) {
            if (battery_s == 0) {
                return R.mipmap.live_view_battery_0_new_live;
            }
            if (battery_s > 0 && battery_s <= 20) {
                return R.mipmap.live_view_battery_1_new_live;
            }
            if (20 < battery_s && battery_s <= 30) {
                return R.mipmap.live_view_battery_2_new_live;
            }
            if (30 < battery_s && battery_s <= 50) {
                return R.mipmap.live_view_battery_3_new_live;
            }
            if (50 < battery_s && battery_s <= 80) {
                return R.mipmap.live_view_battery_4_new_live;
            }
        } else if (!DoorbellApplication.isDbB03OrQ19(mDevice.getOem()) || battery_s != 100) {
            return battery_image;
        }
        return R.mipmap.live_view_battery_5_new_live;
    }

    /**
     * Same decoding and thresholds as getLiveBatteryIcon, returning this method's own resource for
     * each bucket; above 80 percent, or 100 with a non-zero status on a device where isDbB03OrQ19
     * holds, gives battery_device_pro_4.
     */
    public static int getProBatteryIcon(int batteryLevel, Device mDevice) {
        int battery_t = (batteryLevel >> 8) & 255;
        int battery_s = batteryLevel & 255;
        int battery_image = R.mipmap.battery_device_pro_charging;
        if (battery_t == 0) {
            if (battery_s == 0) {
                return R.mipmap.battery_device_pro_0;
            }
            if (battery_s > 0 && battery_s <= 20) {
                return R.mipmap.battery_device_pro_1;
            }
            if (20 < battery_s && battery_s <= 30) {
                return R.mipmap.battery_device_pro_2;
            }
            if (30 < battery_s && battery_s <= 50) {
                return R.mipmap.live_view_battery_2_2;
            }
            if (50 < battery_s && battery_s <= 80) {
                return R.mipmap.battery_device_pro_3;
            }
        } else if (!DoorbellApplication.isDbB03OrQ19(mDevice.getOem()) || battery_s != 100) {
            return battery_image;
        }
        return R.mipmap.battery_device_pro_4;
    }

    /**
     * Builds the eight-character bit string, most significant bit first. The shifts sign-extend a
     * negative byte, but & 1 keeps a single bit, so -1 gives 11111111 and 5 gives 00000101;
     * binaryStringToByte reverses this for 8-character input.
     */
    public static String byteToBinaryString(byte b) {
        StringBuffer buffer = new StringBuffer();
        buffer.append((b >> 7) & 1);
        buffer.append((b >> 6) & 1);
        buffer.append((b >> 5) & 1);
        buffer.append((b >> 4) & 1);
        buffer.append((b >> 3) & 1);
        buffer.append((b >> 2) & 1);
        buffer.append((b >> 1) & 1);
        buffer.append((b >> 0) & 1);
        return buffer.toString();
    }

    /**
     * Removes every number matched by the pattern normalizeDecimal keeps, then any commas left
     * over, so EUR 1.234,56 becomes EUR with its trailing space.
     */
    public static String stripNumbers(String decimalText) {
        return Pattern.compile("(\\d+)([\\.|\\,](\\d+))*").matcher(decimalText).replaceAll("").replaceAll(",", "");
    }

    /**
     * Fixed 4-byte little-endian encoding, equal to intToByteArray(n, 4); bytesToLong reads the
     * result back as unsigned, so -1 comes back as 4294967295.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (255 & n);
        b[1] = (byte) ((n >> 8) & 255);
        b[2] = (byte) ((n >> 16) & 255);
        b[3] = (byte) ((n >> 24) & 255);
        return b;
    }

    /**
     * Forwards to readFileBytes unchanged.
     */
    public static byte[] readFile(String filePath) {
        return readFileBytes(filePath);
    }

    /**
     * Reads a whole file into an array sized from File.length(). It returns null for files longer
     * than Integer.MAX_VALUE, and also when the stream ends before the array is full. A missing
     * file fails before allocation, so null is returned; a read error after allocation returns the
     * partly filled array.
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] buffer = null;
        FileInputStream fi = null;
        try {
            File file = new File(filePath);
            long fileSize = file.length();
            if (fileSize > Integer.MAX_VALUE) {
                return null;
            }
            fi = new FileInputStream(file);
            buffer = new byte[((int) fileSize)];
            int offset = 0;
            while (true) {
                if (offset >= buffer.length) {
                    break;
                }
                // read may return fewer bytes than requested, so offset advances until the array
                // is full or read reports end of stream with -1.
                int numRead = fi.read(buffer, offset, buffer.length - offset);
                if (numRead < 0) {
                    break;
                }
                offset += numRead;
            }
            fi.close();
            if (offset == buffer.length) {
                return buffer;
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e2) {
                }
            }
        }
        return buffer;
    }

    /**
     * Returns the ID of the device's default time zone.
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Whole hours come from the current offset, daylight saving included, divided by 3,600,000 ms
     * with truncation. Minutes come from the text after the first colon of the zone's short
     * daylight display name, such as GMT+05:30, and are added or subtracted by the sign of the
     * hour part, so +05:30 gives 5.5. A name without a colon throws inside the try and leaves just
     * the whole-hour value; an earlier failure leaves 0.
     */
    public static float getTimeZoneOffsetHours() {
        float totalTimeZone = 0.0f;
        try {
            TimeZone tz = TimeZone.getDefault();
            String id = tz.getID();
            DebugLog.logDebug("~~~~:", "getDisplayName id=" + id);
            int tzInt = tz.getOffset(System.currentTimeMillis()) / 3600000;
            String displayName = tz.getDisplayName(true, TimeZone.SHORT);
            DebugLog.logDebug("~~~~:", "time z=" + displayName + "__tzInt=" + tzInt);
            totalTimeZone = tzInt;
            if (!TextUtils.isEmpty(displayName)) {
                String[] timeZoneArray = displayName.split(":");
                float minuteFraction = Float.parseFloat(timeZoneArray[1]) / 60.0f;
                if (tzInt >= 0) {
                    totalTimeZone += minuteFraction;
                } else {
                    totalTimeZone -= minuteFraction;
                }
                DebugLog.logDebug("~~~~:", "time timeForZone1=" + totalTimeZone);
            }
        } catch (Exception e) {
        }
        return totalTimeZone;
    }

    /**
     * Formats seconds as hh:mm ss, each part padded to two digits, with a space rather than a
     * colon before the seconds: 3725 gives 01:02 05. Hours are not wrapped at 24. Below API 26 the
     * result is an empty string.
     */
    public static String formatHms(int timeInSeconds) {
        String mHms = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Duration duration = Duration.ofSeconds((long) timeInSeconds);
                long hours = duration.toHours();
                long minutes = duration.toMinutes() % 60;
                long seconds = duration.getSeconds() % 60;
                mHms = (hours >= 10 ? "" + hours : "0" + hours) + ":" + (minutes >= 10 ? "" + minutes : "0" + minutes) + " " + (seconds >= 10 ? "" + seconds : "0" + seconds);
            }
            return mHms;
        } catch (Exception e) {
            return mHms;
        }
    }

    /**
     * Returns the user-visible release string of the running OS.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Sums the lengths of all regular files beneath file, recursing into subdirectories; a
     * non-directory or unreadable path gives 0 because listFiles returns null. Directory entries
     * add nothing themselves.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                return 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return size;
        }
    }

    /**
     * Returns the path of the primary external storage root on every API level.
     */
    public static String getStoragePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Linear search by SSID equality that returns the first matching index or -1. The list it
     * searches is the deduplicated one being built, so each SSID appears in it at most once.
     */
    private static int indexOfSsid(List<ScanResult> list, ScanResult scanResult) {
        for (int i = 0; i < list.size(); i++) {
            if (scanResult.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Three-step icon from a signal level: 0, or anything above -55, gives icon 3; below -73 gives
     * icon 1; -73 through -55 inclusive gives icon 2. Here 0 counts as the strongest step, whereas
     * getSignalText shows a dash for it.
     */
    public static int getWifiLiveIcon(int level) {
        if (level != 0 && level <= -55) {
            return level < -73 ? R.mipmap.live_wifi_live_view_1 : R.mipmap.live_wifi_live_view_2;
        }
        return R.mipmap.live_wifi_live_view_3;
    }

    /**
     * Same thresholds as getWifiLiveIcon, written as the inverse test and returning the
     * single-view icon set.
     */
    public static int getWifiSingleIcon(int level) {
        if (level == 0 || level > -55) {
            return R.mipmap.live_wifi_single_3;
        }
        return level < -73 ? R.mipmap.live_wifi_single_1 : R.mipmap.live_wifi_single_2;
    }

    /**
     * Returns the low byte of the packed level as a percent, with 255 read as 0. A negative level
     * whose bits 8 to 15 are non-zero also gives 0; -1, for example, has 255 in both bytes.
     */
    public static int getBatteryPercent(int batteryLevel) {
        int mBattery = batteryLevel & 255;
        if (((batteryLevel >> 8) & 255) != 0 && batteryLevel < 0) {
            mBattery = 0;
        }
        if (mBattery == 255) {
            return 0;
        }
        return mBattery;
    }
}
