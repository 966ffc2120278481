/*
 * Appends pipe-separated log lines to one file per user per day under the app's private files
 * directory. formatLogLine stamps a line, and getLogFile resolves the day's file and creates it if
 * it is missing. writeLog puts the session's user-agent string in front of a line and appends it,
 * skipping empty lines and swallowing I/O errors.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.garmelix.doorbell.DoorbellApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    public static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd",Locale.US);
    public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss",Locale.US);
    public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS",Locale.US);

    public static String formatLogLine(String tag,int severity, String msg) {
        // Tags containing this marker produce an empty line, and writeLog discards empty lines
        // without writing them.
        if(tag.contains("app_update_property"))
            return "";
        // For example, tag "Net", severity 3 and msg "ok" give "<yyyy-MM-dd-HH:mm:ss>|Net|3|ok".
        return  DATE_TIME_FORMAT.format(new Date())+"|"+tag+"|"+severity + "|" + msg;
    }

    public static File getLogFile(Context context) {
        String logPath = context.getFilesDir().getPath() + ApiUrls.appLogPath;
        // The day in the name starts a new file each day, so user u gets "u_yyyyMMdd.log".
        String fileName = DoorbellApplication.loginUsername +"_"+DAY_FORMAT.format(new Date()) + ".log";
        File logFile  = new File(logPath+fileName);

        //判断文件是否存在
        if(!logFile.exists()){
            try {
                //创建新的空文件
                logFile.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }

        return logFile;
    }

    /** 写日志到本地存储*/
    public static void writeLog(Context context,String logString) {
        try{
            if (TextUtils.isEmpty(logString)) {
                return;
            }

            File logFile = getLogFile(context);

            if(logFile == null)
                return;

            String data = DoorbellApplication.userAgentInfo +"|"+logString;

            //立即写入
            FileOutputStream stream = new FileOutputStream(logFile,true);
            try {
                stream.write((data + "\n").getBytes());
                stream.flush();
            } finally {
                stream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
