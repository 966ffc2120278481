/*
 * Keeps one TCP command connection to a server: it sends queued JSON commands and turns the
 * server's JSON replies and pushes into broadcasts, started activities and stored preferences.
 * initCMDConnect starts a CreateCommandSocketThread, which connects through getSocketInstance and
 * logs in. That thread then loops every 10 ms, writing at most one queued MsgInfo and polling the
 * input stream. parserReceiverDataToJson joins TCP fragments into whole objects for parserJSON.
 * parserJSON first fires the callback of the last sent message whose cmd matches, then dispatches
 * on cmd. reStartConnect reconnects, while onDestroy stops the loop and drops the singleton.
 */
package com.dravivia.garmelix.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnline;
import com.dravivia.garmelix.activity.HistoricalVideosForPlayOnlineJs2;
import com.dravivia.garmelix.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.garmelix.activity.IncomingTelegram;
import com.dravivia.garmelix.activity.LiveView;
import com.dravivia.garmelix.activity.LiveViewForAMBADevice;
import com.dravivia.garmelix.activity.LiveViewForArgus;
import com.dravivia.garmelix.activity.LiveViewForPanTiltDevice;
import com.dravivia.garmelix.activity.LiveViewForTwoWayIntercom;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMDCommunication {
    final String TAG = ">>>:TAG_Communication";
    /**
     * Connect timeout in milliseconds for Socket.connect: 3 * 1000 = 3000 ms, so each failed
     * attempt in getSocketInstance can take up to 3 s before its 1 s pause.
     */
    public final static int timeOut = 3 * 1000;
    /**
     * Target host and port, read when a socket thread connects; static, so they keep their values
     * across onDestroy and a new instance. An empty address makes getSocketInstance return null at
     * once, and the socket thread then leaves its loop on the first pass.
     */
    public static String dstAddress;
    public static int dstPort;
    /**
     * Sequence number for heartbeat answers: reset to 0 by each new socket thread and
     * pre-incremented on every server heartbeat, so the first answer on a connection carries 1.
     */
    public static int CmdSN = 0;
    /**
     * Outgoing commands. The queue is unbounded, so put in addCommands does not wait for space.
     * The socket thread takes one per loop pass, and reStartConnect and onDestroy clear it,
     * dropping anything not yet written.
     */
    private BlockingQueue<MsgInfo> cmdMessageQueue = new LinkedBlockingQueue<>();
    /**
     * A message whose write threw IOException. After the next successful login reply it is put
     * back on the queue and this field is cleared, so at most one failed command is carried across
     * a reconnect.
     */
    MsgInfo mCurrentCMDWhenDisconnect = null;
    /**
     * The live command socket, replaced under lock by each new socket thread and closed and nulled
     * by reStartConnect and onDestroy; the loop ends when it finds it null or closed.
     */
    public Socket cmdSocket;
    /**
     * True until the loop sees an open socket and again once it sees it gone; the heartbeat timer
     * task only sends while this is false.
     */
    boolean connectionHasClosed = true;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance;
     * onDestroy sets it back to null so the next getInstance builds a new one.
     */
    static volatile CMDCommunication cmdCommunication = null;
    /**
     * Static, so the context given to setContext stays after onDestroy and is used by the next
     * instance as well; the loop and parserJSON use it to send broadcasts, start activities and
     * read preferences.
     */
    static Context mContext;

    /**
     * Cleared only by onDestroy. That ends the socket loop at its next pass and stops further
     * attempts in getSocketInstance. A new instance from getInstance starts with it true again.
     */
    boolean commandSocketThreadRunning = true;
    /**
     * Login attempts left for the current connection; each socket thread resets it to 15, and each
     * failed login reply decrements it before deciding whether to log in again.
     */
    private int mLoginRetryCount = 30;

    /**
     * Writes the static field shared by every instance, so the last caller's context is the one
     * used.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Set true by a successful login reply and false by a logout reply or onDestroy; a failed
     * connect or reStartConnect leaves it unchanged.
     */
    public static boolean isConnected = false;
    /**
     * Wall-clock milliseconds of the latest message counted as life from the server. It is set at
     * a successful login, on server heartbeats and in most dispatch branches. A failed login,
     * kickout, led-info and logout do not set it.
     */
    public static long lastTimeReceiveHeartbeat = 0;

    public CMDCommunication() {

    }

    /**
     * Double-checked locking: the unlocked test skips the monitor once an instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one.
     */
    public static CMDCommunication getInstance() {
        if (cmdCommunication == null) {
            synchronized (CMDCommunication.class) {
                if (cmdCommunication == null)
                    cmdCommunication = new CMDCommunication();
            }
        }
        return cmdCommunication;
    }

    /**
     * Start time of the latest socket thread; the login reply branch logs the time elapsed since
     * it.
     */
    long cmdTime = 0;
    // Shared by every connect, so a reconnect waits while an earlier thread still swaps the socket.
    final ReentrantLock lock = new ReentrantLock();

    /**
     * Starts a new socket thread unless a context is set and its stored session_id is empty; with
     * no context the thread starts anyway. The sre text only goes into the log. Each call starts
     * another thread, which closes whatever socket is current before opening its own.
     */
    public void initCMDConnect(String sre) {
        if (mContext != null) {
            String email = PreferencesUtils.getValue(mContext, "session_id", "");
            if (TextUtils.isEmpty(email)) {
                return;
            }
        }

        // Held only around start(); if the new thread reaches its own lock() first, it waits here
        // until the unlock below.
        lock.lock();

        new CreateCommandSocketThread().start();

        LogUtil.d("====", "___{\"cmd\":\"login\" " + "开启命令收发线程=" + sre);

        lock.unlock();
    }

    /**
     * Received text that did not yet parse as JSON; it is put in front of the next chunk, and
     * reStartConnect and onDestroy clear it.
     */
    String unProcessStr = null;

    /**
     * Splits the joined text at each "}{" and restores the braces the split removed before parsing
     * each piece. Example: with no leftover, the chunk {"a":1}{"b":2}{"c" gives pieces {"a":1},
     * {"b":2} and {"c"; the last fails and is kept. The next chunk :3} then makes {"c":3}, which
     * parses in the single-object branch.
     */
    private void parserReceiverDataToJson(byte[] bytes) {
        LogUtil.i(this.TAG, "收到的数据，parserReceiverDataToJson=" + new String(bytes));

        String newStr = new String(bytes);

        // TextUtils.isEmpty treats null and an empty string alike, so an empty leftover adds
        // nothing.
        if (!TextUtils.isEmpty(unProcessStr)) {
            newStr = unProcessStr + newStr;
        }

        // With no boundary the whole text is one object or the start of one, handled by the else
        // branch.
        if (newStr.contains("}{")) {
            String[] strArr = newStr.split("\\}\\{");
            if (strArr != null && strArr.length > 0) {

                for (int i = 0; i < strArr.length; i++) {
                    String str = null;
                    // The first piece lost only its closing brace in the split, the last only its
                    // opening one, and the middle pieces both.
                    if (i == 0) {
                        str = strArr[i] + "}";
                    } else if (i == strArr.length - 1) {
                        str = "{" + strArr[i];
                    } else {
                        str = "{" + strArr[i] + "}";
                    }

                    //解析JSON
                    try {
                        JSONObject json = new JSONObject(str);
                        parserJSON(json);
                        // A later piece that parses clears a leftover set by an earlier failing
                        // piece, so only a failing last piece survives as unProcessStr.
                        unProcessStr = null;
                    } catch (JSONException e) {
                        unProcessStr = str;
                        LogUtil.i(TAG, "parserReceiverDataToJson: " + "unProcessStr=" + unProcessStr + "__ex=" + e.getMessage());
                    }
                }
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(newStr);
                unProcessStr = null;
                parserJSON(jsonObject);
            } catch (JSONException e) {
                // Incomplete text is kept whole and retried with the next chunk appended.
                unProcessStr = newStr;
            }
        }
    }

    /**
     * Synchronized so concurrent callers rebuild a missing queue only once. If put is interrupted
     * the exception is only printed and the message is not queued.
     */
    public synchronized void addCommands(MsgInfo msgInfo) {
        if (cmdMessageQueue == null) {
            cmdMessageQueue = new LinkedBlockingQueue<MsgInfo>();
        }
        try {
            cmdMessageQueue.put(msgInfo); //把一个元素压入队列，如果容量已经达到上限，则阻塞直到有空间为止
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One connection's lifetime: connect, log in, then loop sending and polling until the socket
     * is gone or onDestroy stops it. Each instance works on the outer object's shared fields,
     * including cmdSocket, the queue and the pending-message fields.
     */
    public class CreateCommandSocketThread extends Thread {
        @Override
        public void run() {
            cmdTime = System.currentTimeMillis();

            // Holding the lock while closing the old socket and opening the new one keeps two
            // threads from swapping cmdSocket at once; getSocketInstance may keep retrying for a
            // long time while the lock is held.
            lock.lock();

            // Each new connection gets 15 login attempts, not the field's starting 30.
            mLoginRetryCount = 15;

            if (cmdSocket != null && !cmdSocket.isClosed()) {
                try {
                    cmdSocket.close();
                    cmdSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Blocks here until a connect succeeds, the attempts run out or onDestroy stops the
            // retries.
            cmdSocket = CMDCommunication.this.getSocketInstance(dstAddress, dstPort);

            lock.unlock();

            // A new connection restarts heartbeat numbering, so its first heartbeat answer carries
            // 1.
            CmdSN = 0;

            // With a stored session, sends a login through AddCMDUtils and reports the app token
            // to the server. With no session the thread ends here and the loop never runs. With no
            // context both steps are skipped and the loop runs without a login.
            if (mContext != null) {
                String email = PreferencesUtils.getValue(mContext, "session_id", "");
                if (!TextUtils.isEmpty(email)) {
                    AddCMDUtils.Login(PreferencesUtils.getValue(mContext, "login_username", ""), PreferencesUtils.getValue(mContext, "PUSH_TOKEN", ""), CommentUtils.getLanguage(), null);
                    RequestManager.Companion.getInstance().reportAPPTokenAndName(mContext, (i, s) -> {
                        return null;
                    });
                } else {
                    return;
                }
            }

            // Each pass exits if stopped or the socket is gone. Otherwise it sends at most one
            // queued command, polls for input and sleeps 10 ms. One thread thus serves both
            // directions without a blocking read.
            while (true) {
                if (commandSocketThreadRunning) {
                    // A null socket means getSocketInstance got an empty address or was stopped; a
                    // closed one means reStartConnect or onDestroy closed it. Stopping the
                    // heartbeat and clearing isBegainRestart here lets a later reStartConnect
                    // proceed.
                    if (cmdSocket == null || cmdSocket.isClosed()) {
                        stopTaskForHeartbeat();
                        LogUtil.i(TAG, "cmdSocket已经断了,取消heartbeat定时发送");

                        connectionHasClosed = true;
                        isBegainRestart = false;

                        break;
                    }

                    // Lets the heartbeat timer task send on this connection.
                    connectionHasClosed = false;

                    // isBegainRestart is set by reStartConnect, so the first pass with a live
                    // socket after a restart broadcasts a session check once and then clears the
                    // flag to allow the next restart.
                    if (isBegainRestart) {
                        Intent it = new Intent("TO_CHECK_SESSION_ACTION");
                        mContext.sendBroadcast(it);
                    }

                    isBegainRestart = false;

                    if (!cmdMessageQueue.isEmpty()) {

                        try {

                            // currentMsg is nulled at the end of every pass, so this takes a fresh
                            // message each time; take can only wait if the queue was emptied since
                            // the isEmpty check.
                            if (currentMsg == null) {
                                currentMsg = (MsgInfo) cmdMessageQueue.take();
                            }

                            // A new writer wraps the socket stream on every send and flush pushes
                            // the text out at once, so nothing stays buffered between passes.
                            writer = new BufferedWriter(new OutputStreamWriter(
                                    cmdSocket.getOutputStream()));
                            String cmd = currentMsg.getMsgContent();

                            LogUtil.i(TAG, "发送的数据,ip=" + dstAddress + "__port=" + dstPort + "___"
                                    + cmd);

                            writer.write(cmd);
                            writer.flush();
                            // Recorded after a successful write so parserJSON can hand the
                            // matching reply to this message's callback. A later send replaces it,
                            // so only the latest sent message can receive its callback.
                            mSentMsg = currentMsg;

                        } catch (IOException e) {
                            // A failed write keeps the message for re-sending after the next
                            // successful login instead of losing it.
                            mCurrentCMDWhenDisconnect = currentMsg;
                            e.printStackTrace();
                        } catch (InterruptedException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        currentMsg = null;
                    }

                    receiveData();

                    try {
                        sleep(10); //线程暂停10ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }

        /**
         * Reads only when available() reports bytes, so the loop does not wait for input. At most
         * 4096 bytes are read per pass, and Arrays.copyOf trims the array to the count actually
         * read: 150 bytes read gives a 150-byte array. Longer messages arrive over several passes
         * and are joined by parserReceiverDataToJson.
         */
        private void receiveData() {
            try {
                inputStream = cmdSocket.getInputStream();
                if (inputStream.available() > 0) {
                    byte[] b = new byte[1024 * 4];

                    int len = inputStream.read(b);
                    // End of stream: nothing is parsed on this pass.
                    if (len == -1) {
                        return;
                    }

                    parserReceiverDataToJson(Arrays.copyOf(b, len));
                }
            } catch (IOException e) {
                LogUtil.d(TAG, "receiveData," + e.getMessage());

                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    InputStream inputStream;
    BufferedWriter writer;
    /**
     * Message being written in the current pass; nulled at the end of each pass.
     */
    private MsgInfo currentMsg;
    /**
     * Last message written successfully, waiting for a reply with the same cmd; parserJSON clears
     * it when that reply arrives.
     */
    private MsgInfo mSentMsg;

    /**
     * Blocking way of receiving one object: each read is appended to recDatas and the whole text
     * is parsed again. While it is not valid JSON the method calls itself for more bytes. It
     * yields null when a read reaches end of stream or throws, and each level passes its result to
     * parserJSON before returning.
     */
    private JSONObject getReData(StringBuilder recDatas, InputStream
            in, byte[] b) {
        int len1;
        JSONObject jsonObject = null;

        try {
            len1 = in.read(b);
            if (len1 != -1) {
                String recData = new String(b, 0, len1);
                LogUtil.i(this.TAG, "收到的数据=" + recData);
                recDatas.append(recData);
                try {
                    jsonObject = new JSONObject(recDatas.toString());
                } catch (JSONException e) {
                    jsonObject = getReData(recDatas, in, b);
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        parserJSON(jsonObject);

        return jsonObject;
    }

    /**
     * Runs on the socket thread. The pending sent message's callback gets the reply first if their
     * cmd values match; then an if-else chain on cmd, and sometimes msg_type, does the built-in
     * handling. The first matching branch wins, so the order of tests matters. Any exception, such
     * as a missing required key, ends handling of that message in the final catch, while
     * broadcasts that branch already sent stay sent.
     */
    private void parserJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.i(CMDCommunication.this.TAG, "收到的数据=" + jsonObject.toString());

            if (jsonObject != null) {
                try {
                    // Copied to a local because the socket thread may replace mSentMsg meanwhile;
                    // clearing the field before the call makes one reply fire the callback once. A
                    // reply with no cmd throws in get, which is caught so the dispatch below still
                    // runs.
                    MsgInfo sentMsg = mSentMsg;
                    if (sentMsg != null && sentMsg.getCMDCallback() != null) {
                        if (jsonObject.get("cmd").equals(sentMsg.getCmd())) {
                            mSentMsg = null;
                            sentMsg.getCMDCallback().callBack(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (jsonObject.has("cmd") && "login".equals(jsonObject.getString("cmd"))) {

                    LogUtil.d("init time", "cmdTime=" + (System.currentTimeMillis() - cmdTime));

                    //err_no: 0代表成功，小于0代表失败
                    int errNo = -1;
                    // err_no defaults to -1, so a login reply without it counts as a failure.
                    if (jsonObject.has("err_no")) {
                        errNo = jsonObject.getInt("err_no");
                    }

                    if (errNo >= 0) {
                        // The timestamp is refreshed before the receive-heartbeat task starts, so
                        // that task begins from the time of this login.
                        lastTimeReceiveHeartbeat = System.currentTimeMillis();
                        DoorbellApplication.startTaskForReceiveHeartbeat();

                        startTaskForHeartbeat();
                        isConnected = true;

                        LogUtil.d(">>>wakeup", "hasSendWakeUpForAMBA=" + (!DoorbellApplication.hasSendWakeUpForAMBA));
                        // The wake-up is sent only while DoorbellApplication.hasSendWakeUpForAMBA
                        // is false.
                        if (!DoorbellApplication.hasSendWakeUpForAMBA) {
                            DoorbellApplication.sendWakeUpForAMBA();
                        }

                        DoorbellApplication.stopCheckNetworkTask();

                        Intent intent = new Intent("ACTION_TO_SEND_PING");
                        mContext.sendBroadcast(intent);

                        mContext.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));

                        // Each devices entry needs state, udid and mode. A missing key throws, is
                        // caught just below, and skips the device broadcast but not the rest of
                        // the login handling. An empty array sends nothing.
                        if (jsonObject.has("devices")) {

                            try {
                                JSONArray jsonArr = jsonObject.getJSONArray("devices");

                                if (jsonArr.length() > 0) {
                                    ArrayList<Device> arrs = new ArrayList<>();
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        Device device = new Device();
                                        device.setStatus(jsonArr.getJSONObject(i).getInt("state"));
                                        device.setSn(jsonArr.getJSONObject(i).getString("udid"));
                                        device.setMode(jsonArr.getJSONObject(i).getInt("mode"));
                                        arrs.add(device);
                                    }

                                    Intent intentDevicesState = new Intent();
                                    intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                                    intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                                    mContext.sendBroadcast(intentDevicesState);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Puts back the command whose write failed on the previous connection, so
                        // the loop sends it on the logged-in socket.
                        if (mCurrentCMDWhenDisconnect != null) {
                            cmdMessageQueue.put(mCurrentCMDWhenDisconnect);
                            mCurrentCMDWhenDisconnect = null;
                        }
                    } else {
                        // Sleeps 2 s on the socket thread, so nothing is sent or read meanwhile.
                        // The count starts at 15 per connection and is decremented before the
                        // test. That allows at most 14 re-sends after the first login, 15 attempts
                        // in all; the fifteenth failure leaves it at 0 and no login follows.
                        LogUtil.e(this.TAG, "登录失败，重新登录,errNo" + errNo);

                        Thread.sleep(2000);
                        mLoginRetryCount--;

                        LogUtil.e(this.TAG, "登录失败，重新登录~~~~,errNo" + errNo);

                        String email = PreferencesUtils.getValue(mContext, "session_id", "");
                        if (!TextUtils.isEmpty(email)) {
                            if (mLoginRetryCount > 0) {
                                AddCMDUtils.Login(PreferencesUtils.getValue(mContext, "login_username", ""), PreferencesUtils.getValue(mContext, "PUSH_TOKEN", ""), CommentUtils.getLanguage(), null);
                                RequestManager.Companion.getInstance().reportAPPTokenAndName(mContext, (i, s) -> {
                                    return null;
                                });
                            }
                        }
                    }
                } else if (jsonObject.has("cmd") && "heartbeat".equals(jsonObject.getString("cmd"))) {

                    // A server heartbeat refreshes the timestamp and is answered at once with the
                    // next sequence number.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    AddCMDUtils.heartbeat(++CmdSN);

                } else if (jsonObject.has("msg_type") && "app-notification".equals(jsonObject.getString("msg_type")) && jsonObject.has("cmd") && "kickout-app".equals(jsonObject.getString("cmd"))) {
                    // Kickout also needs msg_type app-notification. After the broadcast, onDestroy
                    // closes the socket, stops the loop and drops the singleton, so no reconnect
                    // follows from this path.
                    Intent intent = new Intent();
                    intent.setAction("TO_KICK_OUT_ACTION");
                    mContext.sendBroadcast(intent);

                    onDestroy();
                } else if (jsonObject.has("msg_type") && "app-notification".equals(jsonObject.getString("msg_type")) && jsonObject.has("cmd") && "web-share-device".equals(jsonObject.getString("cmd"))) {
                    // err_no is required here: getInt throws when it is missing, and no result is
                    // broadcast.
                    Intent intent = new Intent();
                    intent.putExtra("result", jsonObject.getInt("err_no"));
                    intent.setAction("share_result_action");
                    mContext.sendBroadcast(intent);

                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                } else if ("device-properties".equals(jsonObject.getString("cmd")) && jsonObject.has("properties")) {
                    JSONObject propertyJson = jsonObject.getJSONObject("properties");
                    // Only properties that include PIR are stored and broadcast; the whole
                    // properties object is saved under DEVICE_PROPERTIES_ plus the udid, replacing
                    // the copy saved before.
                    if (propertyJson != null && propertyJson.has("PIR")) {
                        Intent it = new Intent(DoorbellApplication.ACTION_UPDATE_DEVICE_PROPERTY);

                        String sn = jsonObject.getString("udid");
                        PreferencesUtils.saveValue(mContext, "DEVICE_PROPERTIES_" + sn, propertyJson.toString());
                        it.putExtra("udid", sn);
                        mContext.sendBroadcast(it);

                        // The rssi value is sent to the server as a decimal string, so -60 becomes
                        // "-60".
                        if (propertyJson.has("rssi")) {
                            int value = propertyJson.getInt("rssi");

                            //将值上传服务器
                            JSONObject jsonLast = new JSONObject();
                            RequestManager.Companion.getInstance().updateProperty(mContext, sn, value + "");
                        }
                    }
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                } else if ("device-info".equals(jsonObject.getString("cmd")) && jsonObject.has("info")) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    // The device's state broadcast goes out first, so it is sent even if reading
                    // info below throws.
                    ArrayList<Device> arrs = new ArrayList<>();
                    Device device = new Device();
                    device.setStatus(jsonObject.getInt("state"));
                    device.setSn(jsonObject.getString("udid"));
                    device.setMode(jsonObject.getInt("mode"));
                    arrs.add(device);

                    Intent intentDevicesState = new Intent();
                    intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                    intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                    mContext.sendBroadcast(intentDevicesState);

                    JSONObject infoJson = jsonObject.getJSONObject("info");


                    // The battery broadcast is built only when info has battery_level. Its TF,
                    // user and counter extras are each added only when their own keys are present.
                    if (infoJson != null && infoJson.has("battery_level")) {

                        String sn = jsonObject.getString("udid");

                        Intent it = new Intent();
                        //TF卡信息
                        int tf_volume = 0, tf_free_space = 0;
                        // Both TF keys must be present. The values written back into infoJson are
                        // the ones saved below, so a -1/-1 report keeps the cached sizes rather
                        // than overwriting them; with no cache both become 0.
                        if (infoJson.has("tf_volume") && infoJson.has("tf_free_space")) {
                            tf_volume = infoJson.getInt("tf_volume");
                            tf_free_space = infoJson.getInt("tf_free_space");
                            if (tf_volume == -1 && tf_free_space == -1) {
                                //说明无sd卡或者出错，使用之前缓存数据
                                DeviceInfo info = PlayJSONAndObject.getDeviceInfoFromXML(mContext, sn);
                                if (info != null) {
                                    tf_volume = info.getTFVolume();
                                    tf_free_space = info.getTFFreeSpace();
                                } else {
                                    tf_volume = 0;
                                    tf_free_space = 0;
                                }
                            }
                            infoJson.put("tf_volume", tf_volume);
                            infoJson.put("tf_free_space", tf_free_space);

                            it.putExtra("tf_volume", tf_volume);
                            it.putExtra("tf_free_space", tf_free_space);
                        }

                        // Saved after the TF substitution and before the required keys below are
                        // read, so the cache is updated even if a later getInt throws.
                        PreferencesUtils.saveValue(mContext, "DEVICE_INFO_" + sn, infoJson.toString());

                        int value = infoJson.getInt("battery_level");
                        it.putExtra("battery_level", value);
                        it.putExtra("udid", sn);


                        // led_day_night, led_mode and ap_nat_type are required. If any is missing,
                        // the outer catch ends handling, so neither the battery broadcast nor the
                        // led_state broadcast is sent.
                        it.putExtra("led_day_night", infoJson.getInt("led_day_night"));
                        it.putExtra("led_mode", infoJson.getInt("led_mode"));
                        it.putExtra("ap_nat_type", infoJson.getInt("ap_nat_type"));
                        if (infoJson.has("mcu_powerup_time")) {
                            it.putExtra("mcu_powerup_time", infoJson.getString("mcu_powerup_time"));
                        }
                        if (infoJson.has("network_status")) {
                            it.putExtra("network_status", infoJson.getString("network_status"));
                        }
                        if (infoJson.has("wakeup_type")) {
                            it.putExtra("wakeup_type", infoJson.getString("wakeup_type"));
                        }
                        if (infoJson.has("stream_speed")) {
                            it.putExtra("stream_speed", infoJson.getString("stream_speed"));
                        }

                        // Each name is cut at its first @ and the names are joined with commas:
                        // ["u1@x","u2"] gives "u1,u2". Any failure here, such as a non-string
                        // entry, is ignored and the extra is left out.
                        try {
                            if (infoJson.has("username")) {
                                if (infoJson.getJSONArray("username") != null) {
                                    JSONArray userJsonArray = infoJson.getJSONArray("username");
                                    if (userJsonArray.length() > 0) {
                                        String userNames = "";
                                        for (int i = 0; i < userJsonArray.length(); i++) {
                                            String name = (String) userJsonArray.get(i);

                                            if (name.contains("@")) {
                                                userNames += name.split("@")[0];
                                            } else {
                                                userNames += name;
                                            }

                                            if (i < userJsonArray.length() - 1) {
                                                userNames += ",";
                                            }
                                        }
                                        it.putExtra("userNames", userNames);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (infoJson.has("wakeup_count")) {
                            int wakeup_count = infoJson.getInt("wakeup_count");

                            it.putExtra("wakeupCount", wakeup_count);
                        }

                        // Both arrays must hold exactly 4 entries. Each reset entry other than -1
                        // is split into its high and low 16 bits and paired with the PIR count at
                        // the same index. For example, 131077 (0x00020005) with PIR 7 becomes "
                        // [2,5,7]". Each group starts with a space, and four -1 entries give an
                        // empty string.
                        if (infoJson.has("reset_counnts") && infoJson.has("pir_counnts")) {
                            JSONArray resetCountsJsonArray = infoJson.getJSONArray("reset_counnts");
                            JSONArray pirCountsJsonArray = infoJson.getJSONArray("pir_counnts");
                            if (null != resetCountsJsonArray && resetCountsJsonArray.length() == 4 && null != pirCountsJsonArray && pirCountsJsonArray.length() == 4) {
                                StringBuffer countBuffer = new StringBuffer();
                                for (int i = 0; i < 4; ++i) {
                                    int resetCount = resetCountsJsonArray.getInt(i);
                                    if (-1 != resetCount) {
                                        int pirCount = pirCountsJsonArray.getInt(i);
                                        countBuffer.append(" " + String.format("[%d,%d,%d]", (resetCount >> 16) & 0xFFFF, resetCount & 0xFFFF, pirCount));
                                    }
                                }

                                it.putExtra("reset_count_pir", countBuffer.toString());
                            }
                        }

                        it.setAction(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL);
                        mContext.sendBroadcast(it);
                    }
                    // Independent of the battery part, so one device-info message can produce both
                    // broadcasts.
                    if (infoJson != null && infoJson.has("led_state")) {

                        String sn = jsonObject.getString("udid");

                        Intent it = new Intent();

                        int value = infoJson.getInt("led_state");
                        it.putExtra("led_status", value);
                        it.putExtra("sn", sn);

                        it.setAction(DoorbellApplication.ACTION_LIVE_UPDATE_DEVICE_LED_STATUS);
                        mContext.sendBroadcast(it);
                    }
                } else if (jsonObject.has("cmd") && "web-led-state".equals(jsonObject.getString("cmd")) && jsonObject.has("led-state") && jsonObject.has("udid")) {
                } else if (jsonObject.has("cmd") && "led-info".equals(jsonObject.getString("cmd")) && jsonObject.has("content") && jsonObject.has("udid")) {
                    // led_status is tested before motor_set, so content holding both only reports
                    // the LED status.
                    JSONObject contentJson = jsonObject.getJSONObject("content");
                    if (contentJson.has("led_status")) {
                        int led_status = contentJson.getInt("led_status");
                        String udid = jsonObject.getString("udid");

                        Intent it = new Intent();

                        it.putExtra("led_status", led_status);
                        it.putExtra("sn", udid);

                        it.setAction(DoorbellApplication.ACTION_GET_UPDATE_DEVICE_LED_STATUS);
                        mContext.sendBroadcast(it);
                    } else if (contentJson.has("motor_set")) {
                        int motor_set = contentJson.getInt("motor_set");
                        String udid = jsonObject.getString("udid");
                        Intent it = new Intent();
                        it.putExtra("motor_set", motor_set);
                        it.putExtra("sn", udid);

                        it.setAction(DoorbellApplication.ACTION_GET_UPDATE_DEVICE_MOTOR_SET);
                        mContext.sendBroadcast(it);
                    }
                } else if (jsonObject.has("cmd") && ("device-state".equals(jsonObject.getString("cmd")) || "device-heartbeat".equals(jsonObject.getString("cmd"))) && jsonObject.has("state")) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    String cmd = jsonObject.getString("cmd");
                    ArrayList<Device> arrs = new ArrayList<>();
                    Device device = new Device();
                    device.setStatus(jsonObject.getInt("state"));
                    device.setSn(jsonObject.getString("udid"));
                    device.setMode(jsonObject.getInt("mode"));
                    arrs.add(device);

                    Intent intentDevicesState = new Intent();
                    intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                    intentDevicesState.putExtra("cmd", cmd);
                    intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                    mContext.sendBroadcast(intentDevicesState);
                } else if (jsonObject.has("cmd") && "preview-start".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    if (jsonObject.has("peer")) {

                        // err_no defaults to 0 here, so a reply without it takes the live-view
                        // path.
                        int errNo = 0;
                        if (jsonObject.has("err_no")) {
                            errNo = jsonObject.getInt("err_no");
                        }
                        String sn = jsonObject.getString("peer");
                        // A negative err_no opens the stored-video screen for the matching known
                        // device, choosing the activity from its oem. When the device list is
                        // non-empty the method returns even if no device matched. With a null or
                        // empty list it falls through to the live-view path.
                        if (errNo < 0) {
                            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                for (Device device : DoorbellApplication.mDevices) {
                                    if (device.getSn().equals(sn)) {
                                        ArrayList<Device> arrs = new ArrayList<>();
                                        arrs.add(device);
                                        Intent intentPlayVideo = new Intent();
                                        intentPlayVideo.putParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES, arrs);
                                        if (DoorbellApplication.isEKENZ20Device(device.getOem()) || DoorbellApplication.isEKENZ20SDevice(device.getOem())) {
                                            intentPlayVideo.setClass(mContext, HistoricalVideosForPlayOnlineJs2.class);
                                        } else if (DoorbellApplication.isPlayFromSDCard(device.getOem())) {
                                            intentPlayVideo.setClass(mContext, HistoricalVideosSupportSDCardPro.class);
                                        } else {
                                            intentPlayVideo.setClass(mContext, HistoricalVideosForPlayOnline.class);
                                        }
                                        mContext.startActivity(intentPlayVideo);

                                        break;
                                    }
                                }
                                return;
                            }
                        }

                        String ip = jsonObject.getString("ip");
                        int videoPort = jsonObject.getInt("video_port");
                        int audioPort = jsonObject.getInt("audio_port");
                        int speakPort = jsonObject.getInt("speak_port");
                        String wakeup_type = DoorbellApplication.mNotificationAction;

                        String area = jsonObject.getString("area");

                        // pk is optional and passed on as an empty string when absent.
                        String pk = "";
                        if (jsonObject.has("pk")) {
                            pk = jsonObject.getString("pk");
                        }

                        // When checkOnePermission returns true, a toast is shown instead of
                        // opening a view. It is posted to the main looper because this code runs
                        // on the socket thread, which has no looper for Toast.
                        if (PermissionUtil.Companion.checkOnePermission(mContext, android.Manifest.permission.RECORD_AUDIO)) {
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show());
                        } else {
                            // A device that needs a newer app version gets the upgrade broadcast
                            // and no live view.
                            if (DoorbellApplication.isDeviceNeedNewAPK(DoorbellApplication.getDeviceBySN(sn), mContext)) {
                                mContext.sendBroadcast(new Intent().setAction("ACTION_NEW_UPGRADE_APP"));

                                return;
                            }
                            Intent intent = new Intent();
                            Device device = DoorbellApplication.getDeviceBySN(sn);

                            // The first matching test picks the screen. isAMBAMonitoringDevice
                            // comes first. Next are devices using the new UI, split into pan-tilt,
                            // intercom or the two oem checks, and the rest. The plain LiveView is
                            // last.
                            if (DoorbellApplication.isAMBAMonitoringDevice(sn)) {
                                intent.setClass(mContext, LiveViewForAMBADevice.class);
                            } else if (DoorbellApplication.isNewLiveViewUI(device)) {
                                if (DoorbellApplication.isPantiltDevice(device.getOem())) {//旋转双向监控
                                    intent.setClass(mContext, LiveViewForPanTiltDevice.class);
                                } else if (device.getIntercom() == 1 || DoorbellApplication.isEKENZ20Device(device.getOem()) || DoorbellApplication.isEKENZ20SDevice(device.getOem()) || DoorbellApplication.isPantiltDevice(device.getOem())) {//双向监控
                                    intent.setClass(mContext, LiveViewForTwoWayIntercom.class);
                                } else {//原LiveView的视频监控
                                    intent.setClass(mContext, LiveViewForArgus.class);
                                }
                            } else {
                                intent.setClass(mContext, LiveView.class);
                            }

                            // The stream endpoints and keys from the reply, plus the wake-up type
                            // recorded in DoorbellApplication, travel to the chosen screen as
                            // extras.
                            intent.putExtra("err_no", errNo);
                            intent.putExtra("sn", sn);
                            intent.putExtra("ip", ip);
                            intent.putExtra("video_port", videoPort);
                            intent.putExtra("audio_port", audioPort);
                            intent.putExtra("speak_port", speakPort);
                            intent.putExtra("wakeup_type", wakeup_type);
                            intent.putExtra("area", area);
                            intent.putExtra("pk", pk);

                            mContext.startActivity(intent);
                        }
                    } else {
                        // Event path: err_no defaults to 0, and -3 later suppresses the foreground
                        // alerts.
                        int errNo = 0;
                        if (jsonObject.has("err_no")) {
                            errNo = jsonObject.getInt("err_no");
                        }
                        // udid, wakeup_type, state and mode are all required; a missing one throws
                        // before anything is broadcast.
                        String sn = jsonObject.getString("udid");
                        String wakeupType = jsonObject.getString("wakeup_type");
                        int state = jsonObject.getInt("state");
                        int mode = jsonObject.getInt("mode");

                        ArrayList<Device> arrs = new ArrayList<>();
                        Device device = new Device();
                        device.setStatus(state);
                        device.setSn(sn);
                        device.setMode(mode);
                        arrs.add(device);

                        Intent intentDevicesState = new Intent();
                        intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                        intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                        mContext.sendBroadcast(intentDevicesState);

                        Intent intentPreviewStart = new Intent("ACTION_DEVICE_STATE_PREVIEW_START");
                        intentPreviewStart.putExtra("sn", sn);
                        mContext.sendBroadcast(intentPreviewStart);

                        // No notification follows while the user is watching this device live or
                        // the incoming screen is showing; the two broadcasts above have still gone
                        // out.
                        Activity activity = ActManager.getActManager().currentActivity();
                        //正在观看该设备的实时画面
                        if (activity != null && (activity instanceof LiveView || activity instanceof LiveViewForArgus
                                || activity instanceof LiveViewForAMBADevice
                                || activity instanceof LiveViewForTwoWayIntercom
                                || activity instanceof LiveViewForPanTiltDevice)
                                && DoorbellApplication.mCurrentLiveDeviceSN.contains(sn)) {
                            return;
                        }
                        if (activity != null && activity instanceof IncomingTelegram) {
                            return;
                        }

                        // A Device with only its sn set is the search key, so the match depends on
                        // what Device.equals compares.
                        Device deviceToFind = new Device();
                        deviceToFind.setSn(sn);
                        if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0
                                && DoorbellApplication.mDevices.indexOf(deviceToFind) >= 0) {
                            // Lowercasing with Locale.US makes "PIR" or "Ring" match the tests
                            // below whatever the device's locale.
                            String type = wakeupType.toLowerCase(Locale.US);

                            //按设备的通知设置过滤
                            int notification = DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(deviceToFind)).getNotification();
                            // notification 0 silences both pir and ring, 1 silences pir only, 2
                            // silences ring only. With 2, for example, a pir event passes and a
                            // ring event stops here. Any type other than ring, wifi or pir is
                            // dropped below.
                            if ("pir".equals(type) && (notification == 0 || notification == 1)) {
                                return;
                            }
                            if ("ring".equals(type) && (notification == 0 || notification == 2)) {
                                return;
                            }
                            if (!"ring".equals(type) && !"wifi".equals(type) && !"pir".equals(type)) {
                                return;
                            }

                            // Continues only while ActManager's resumed count is above its paused
                            // count and never for wifi, so a wifi event passes the filter above
                            // but ends here with no action.
                            if (ActManager.getActManager().getResumed() > ActManager.getActManager().getPaused()
                                    && !"wifi".equals(type)) {
                                // Inside a live or playback screen, a non-pir event becomes an
                                // in-screen event broadcast instead of a new activity, unless
                                // err_no is -3.
                                if (activity != null && (activity instanceof LiveView
                                        || activity instanceof LiveViewForArgus || activity instanceof LiveViewForAMBADevice
                                        || activity instanceof LiveViewForTwoWayIntercom
                                        || activity instanceof LiveViewForPanTiltDevice
                                        || activity instanceof HistoricalVideosForPlayOnline
                                        || activity instanceof HistoricalVideosSupportSDCardPro
                                        || activity instanceof HistoricalVideosForPlayOnlineJs2)
                                        && !TextUtils.isEmpty(wakeupType) && !"pir".equals(type)) {
                                    if (errNo == -3) {
                                        return;
                                    }
                                    Intent intentNewEvent = new Intent("ACTION_NEW_EVENT_BD");
                                    intentNewEvent.putExtra("sn", sn);
                                    intentNewEvent.putExtra("wakeup_type", wakeupType);
                                    mContext.sendBroadcast(intentNewEvent);
                                    return;
                                }

                                // err_no -3 also stops the alerts below when no live or playback
                                // screen is in front.
                                if (errNo == -3) {
                                    return;
                                }

                                // A pir event only raises the no-preview alert, and not at all
                                // while DND_MODE_IS_ON is set.
                                if (!TextUtils.isEmpty(wakeupType) && "pir".equals(type)) {
                                    if (!DoorbellApplication.DND_MODE_IS_ON) {
                                        Intent intentNoPreview = new Intent("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
                                        intentNoPreview.putExtra("sn", sn);
                                        intentNoPreview.putExtra("wakeup_type", wakeupType);
                                        mContext.sendBroadcast(intentNoPreview);
                                    }
                                    return;
                                }

                                // Only ring reaches here, since wifi stopped earlier and pir
                                // returned above. Any open event dialog is told to close before
                                // IncomingTelegram starts for this sn.
                                Intent intentIncoming = new Intent(mContext, IncomingTelegram.class);
                                intentIncoming.putExtra("sn", sn);
                                mContext.sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                                mContext.startActivity(intentIncoming);
                            }
                        }
                    }
                } else if (jsonObject.has("cmd") && "fast-streaming".equals(jsonObject.getString("cmd"))) {
                    // Passes the device's udid on as sn; the message must carry udid or it throws
                    // before the broadcast.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    Intent intentFast = new Intent();

                    String sn = jsonObject.getString("udid");
                    intentFast.putExtra("sn", sn);

                    intentFast.setAction("ACTION_DEVICE_STATE_FAST_STREAMING");
                    mContext.sendBroadcast(intentFast);

                } else if (jsonObject.has("cmd") && "tf-format".equals(jsonObject.getString("cmd")) && jsonObject.has("err_no")) {
                    // err_no is part of the test. A reply with neither err_txt nor info is dropped
                    // without a broadcast, though the timestamp was already refreshed.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (!(jsonObject.has("err_txt")) && !(jsonObject.has("info"))) {
                        return;
                    }
                    Intent intentFormatResult = new Intent();
                    intentFormatResult.setAction(DoorbellApplication.ACTION_FORMAT_SDCARD);
                    intentFormatResult.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(intentFormatResult);

                    int err_no = jsonObject.getInt("err_no");
                    // On success the new TF volume and free space are cached for the udid; info
                    // must then hold both, or getInt throws after the broadcast has gone out.
                    if (err_no == 0 && jsonObject.has("info")) {
                        JSONObject infoJson = jsonObject.getJSONObject("info");

                        PlayJSONAndObject.saveInfoFromNotification(mContext, jsonObject.getString("udid"), infoJson.getInt("tf_volume"), infoJson.getInt("tf_free_space"));
                    }

                } else if (jsonObject.has("cmd") && "set-property".equals(jsonObject.getString("cmd")) && !jsonObject.has("msg_type")) {
                    // A set-property without msg_type is passed on whole; one with msg_type
                    // notification goes to the next branch, and any other msg_type matches
                    // neither.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent intentProperty = new Intent();
                    intentProperty.setAction(DoorbellApplication.ACTION_SET_PROPERTY);
                    intentProperty.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(intentProperty);
                } else if (jsonObject.has("cmd") && "set-property".equals(jsonObject.getString("cmd")) && jsonObject.has("msg_type") && "notification".equals(jsonObject.getString("msg_type"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent intentPropertyFromDevice = new Intent();
                    intentPropertyFromDevice.setAction(DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE);
                    intentPropertyFromDevice.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(intentPropertyFromDevice);

                    // properties may be an object or an array. Both readers below run; the one
                    // that does not fit throws and is ignored.
                    if (!jsonObject.has("properties")) {
                        return;
                    } else {
                        /**
                         * 收到{“cmd”:“set-property”，“msg_type”：“notification”，“udid”：“xx-xxxx”，
                         * “properties”：{“wifi”：“white”}}
                         */

                        try {
                            // A wifi entry in an object is saved for the device; a missing udid or
                            // wifi of another type just skips the save.
                            String deviceID = jsonObject.getString("udid");
                            JSONObject properties = jsonObject.getJSONObject("properties");
                            if (properties.has("wifi")) {
                                String wifi = properties.getString("wifi");
                                PlayJSONAndObject.savePropertiesFromNotification(mContext, deviceID, wifi);
                            }
                        } catch (Exception e) {
                        }


                        try {
                            // The first array entry with category monitor_range and value 0 sends
                            // the broadcast and ends the method; later entries are not read.
                            JSONArray properties = jsonObject.getJSONArray("properties");
                            if (properties != null) {
                                if (properties.length() > 0) {
                                    for (int j = 0; j < properties.length(); j++) {
                                        JSONObject propertiesObject = properties.getJSONObject(j);
                                        if (propertiesObject.has("category") && propertiesObject.has("value")) {
                                            int value = propertiesObject.getInt("value");
                                            String category = propertiesObject.getString("category");
                                            if (value == 0 && category.toString().equals("monitor_range")) {
                                                Intent it = new Intent();
                                                it.setAction(DoorbellApplication.ACTION_SET_PROPERTY_MONITOR_RANGE);
                                                mContext.sendBroadcast(it);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (jsonObject.has("cmd") && "save-property".equals(jsonObject.getString("cmd")) && !jsonObject.has("msg_type")) {
                    // Like set-property without msg_type, the whole reply goes out as a string
                    // extra for the receiver to parse.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent intentSaveProperty = new Intent();
                    intentSaveProperty.setAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
                    intentSaveProperty.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(intentSaveProperty);
                } else if (jsonObject.has("cmd") && "ota-download".equals(jsonObject.getString("cmd")) && jsonObject.has("mode")) {

                    // The test requires mode; the message must also carry udid, or the broadcast
                    // is not sent.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    Intent it = new Intent();
                    it.setAction(DoorbellApplication.ACTION_UPGRADE_START);
                    it.putExtra("udid", jsonObject.getString("udid"));
                    it.putExtra("mode", jsonObject.getInt("mode"));

                    mContext.sendBroadcast(it);
                } else if (jsonObject.has("cmd") && "ota-state".equals(jsonObject.getString("cmd"))) {
                    // Each progress message is also turned into a device-state broadcast tagged
                    // ota-state, carrying udid and mode, before the progress itself is handled.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    ArrayList<Device> arrs = new ArrayList<>();
                    Device device = new Device();
                    device.setStatus(jsonObject.getInt("state"));
                    device.setSn(jsonObject.getString("udid"));
                    device.setMode(jsonObject.getInt("mode"));
                    arrs.add(device);

                    Intent intentDevicesState = new Intent();
                    intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                    intentDevicesState.putExtra("cmd", "ota-state");
                    intentDevicesState.putExtra("udid", jsonObject.getString("udid"));
                    intentDevicesState.putExtra("mode", jsonObject.getInt("mode"));
                    intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                    mContext.sendBroadcast(intentDevicesState);

                    Intent it = new Intent();
                    it.setAction(DoorbellApplication.ACTION_UPGRADE_PROGRESS);
                    // err_no is required: if it is missing, the state broadcast above is already
                    // out but no progress broadcast follows.
                    it.putExtra("err_no", jsonObject.getInt("err_no"));

                    if (jsonObject.has("content")) {
                        JSONObject jsonContent = jsonObject.getJSONObject("content");

                        int state = jsonContent.getInt("state");
                        int progress = jsonContent.getInt("progress");

                        it.putExtra("state", state);
                        it.putExtra("progress", progress);
                        it.putExtra("udid", jsonObject.getString("udid"));

                        // A content state of 16 or 18 also sends ACTION_UPGRADE_SUCCESS and calls
                        // otaFlagUpgrading with 0 for the Device built above, which holds only
                        // state, udid and mode. The progress broadcast still follows.
                        if (state == 16 || state == 18) {
                            if (mContext != null) {
                                Intent itSuccess = new Intent(DoorbellApplication.ACTION_UPGRADE_SUCCESS);
                                itSuccess.putExtra("udid", jsonObject.getString("udid"));
                                mContext.sendBroadcast(itSuccess);

                                RequestManager.Companion.getInstance().otaFlagUpgrading(mContext, device, 0, (i, s) -> {
                                    return null;
                                });
                            }
                        }
                    }

                    mContext.sendBroadcast(it);
                } else if (jsonObject.has("cmd") && "device-speak-start".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    // Handled only when err_no is present; udid, app and is_speaking are then
                    // required, and the stop branch below has the same rule.
                    if (jsonObject.has("err_no")) {
                        int err_no = jsonObject.getInt("err_no");
                        Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_START");
                        intent.putExtra("err_no", err_no);
                        intent.putExtra("udid", jsonObject.getString("udid"));
                        intent.putExtra("app", jsonObject.getString("app"));
                        intent.putExtra("is_speaking", jsonObject.getInt("is_speaking"));
                        mContext.sendBroadcast(intent);
                    }
                } else if (jsonObject.has("cmd") && "device-speak-stop".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (jsonObject.has("err_no")) {
                        int err_no = jsonObject.getInt("err_no");

                        Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_STOP");
                        intent.putExtra("err_no", err_no);
                        intent.putExtra("udid", jsonObject.getString("udid"));
                        intent.putExtra("app", jsonObject.getString("app"));
                        intent.putExtra("is_speaking", jsonObject.getInt("is_speaking"));
                        mContext.sendBroadcast(intent);
                    }
                } else if (jsonObject.has("cmd") && "speak-start".equals(jsonObject.getString("cmd"))) {
                    // err_txt is passed on only when present and not empty.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (jsonObject.has("err_no")) {
                        int err_no = jsonObject.getInt("err_no");

                        Intent intent = new Intent("ACTION_DEVICE_SPEAK_START");
                        intent.putExtra("err_no", err_no);

                        if (jsonObject.has("err_txt")) {
                            if (!TextUtils.isEmpty(jsonObject.optString("err_txt")))
                                intent.putExtra("err_txt", jsonObject.optString("err_txt"));
                        }
                        mContext.sendBroadcast(intent);
                    }
                } else if (jsonObject.has("cmd") && "speak-finish".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (jsonObject.has("err_no")) {
                        int err_no = jsonObject.getInt("err_no");

                        Intent intent = new Intent("ACTION_DEVICE_SPEAK_FINISH");
                        intent.putExtra("err_no", err_no);
                        mContext.sendBroadcast(intent);
                    }
                } else if (jsonObject.has("cmd") && "devices-state".equals(jsonObject.getString("cmd"))) {
                    // The list goes out tagged device-state, so receivers handle it like single
                    // device-state messages. A null or empty devices array sends nothing.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (jsonObject.has("devices")) {
                        JSONArray jsonArr = jsonObject.getJSONArray("devices");

                        if (jsonArr != null && jsonArr.length() > 0) {
                            ArrayList<Device> arrs = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonDevice = jsonArr.getJSONObject(i);
                                Device device = new Device();
                                device.setStatus(jsonDevice.getInt("state"));
                                device.setSn(jsonDevice.getString("udid"));
                                device.setMode(jsonDevice.getInt("mode"));

                                arrs.add(device);
                            }

                            Intent intentDevicesState = new Intent();
                            intentDevicesState.setAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
                            intentDevicesState.putExtra("cmd", "device-state");
                            intentDevicesState.putParcelableArrayListExtra("devices", arrs);
                            mContext.sendBroadcast(intentDevicesState);
                        }
                    }
                } else if (jsonObject.has("cmd") && "wakeup".equals(jsonObject.getString("cmd"))) {
                    // err_no defaults to 0, so a reply without it counts as success and must carry
                    // peer, ip, area and the three ports. Any other err_no broadcasts only err_no.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    int err_no = 0;
                    if (jsonObject.has("err_no")) {
                        err_no = jsonObject.getInt("err_no");
                    }

                    Intent intentDevicesState = new Intent("ACTION_DEVICE_STATE_WAKEUP");
                    intentDevicesState.putExtra("err_no", err_no);

                    if (err_no == 0) {
                        String sn = jsonObject.getString("peer");
                        String ip = jsonObject.getString("ip");
                        String area = jsonObject.getString("area");
                        int videoPort = jsonObject.getInt("video_port");
                        int audioPort = jsonObject.getInt("audio_port");
                        int speakPort = jsonObject.getInt("speak_port");
                        String pk = "";
                        if (jsonObject.has("pk")) {
                            pk = jsonObject.getString("pk");
                        }

                        intentDevicesState.putExtra("peer", sn);
                        intentDevicesState.putExtra("ip", ip);
                        intentDevicesState.putExtra("area", area);
                        intentDevicesState.putExtra("video_port", videoPort);
                        intentDevicesState.putExtra("audio_port", audioPort);
                        intentDevicesState.putExtra("speak_port", speakPort);
                        intentDevicesState.putExtra("pk", pk);
                    }
                    mContext.sendBroadcast(intentDevicesState);
                } else if (jsonObject.has("cmd") && "preview-finish".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent intent = new Intent("ACTION_DEVICE_STATE_PREVIEW_FINISH");
                    mContext.sendBroadcast(intent);
                } else if (jsonObject.has("cmd") && "web-register-device".equals(jsonObject.getString("cmd"))) {
                    // The device id arrives as dev_id and is passed on under the udid extra.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    if (jsonObject.has("err_no")) {
                        int err_no = jsonObject.getInt("err_no");
                        String udid = jsonObject.getString("dev_id");

                        Intent intent = new Intent(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES);
                        intent.putExtra("err_no", err_no);
                        intent.putExtra("udid", udid);
                        mContext.sendBroadcast(intent);
                    }
                } else if (jsonObject.has("cmd") && "ping".equals(jsonObject.getString("cmd"))) {
                    // A ping only refreshes the timestamp.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                } else if (jsonObject.has("cmd") && "logout".equals(jsonObject.getString("cmd"))) {
                    // A logout only clears isConnected; the socket, loop and heartbeat timer keep
                    // running.
                    isConnected = false;
                } else if (jsonObject.has("cmd") && "rdsession-no-device".equals(jsonObject.getString("cmd"))) {

                    LogUtil.i(this.TAG, "rdsession-no-device=" + jsonObject.toString());

                    // Both this and web-remove-device broadcast only when udid is present; the
                    // timestamp is refreshed either way.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    if (jsonObject.has("udid")) {
                        String deviceUDID = jsonObject.getString("udid");

                        Intent it = new Intent("ACTION_DEVICE_RDSESSION_NO_DEVICE");
                        it.putExtra("udid", deviceUDID);
                        mContext.sendBroadcast(it);
                    }
                } else if (jsonObject.has("cmd") && "web-remove-device".equals(jsonObject.getString("cmd"))) {

                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    if (jsonObject.has("udid")) {
                        String deviceUDID = jsonObject.getString("udid");

                        Intent it = new Intent("ACTION_DEVICE_HAS_BEEN_DELETED");
                        it.putExtra("udid", deviceUDID);
                        mContext.sendBroadcast(it);
                    }
                } else if (jsonObject.has("cmd") && "web-email-share-device".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    Intent it = new Intent("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
                    mContext.sendBroadcast(it);
                } else if (jsonObject.has("cmd") && "list-files".equals(jsonObject.getString("cmd"))) {
                    // list-files and cloudFile-download forward the whole reply as a string extra.
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent listFileIntent = new Intent(DoorbellApplication.ACTION_RECEIVE_LIST_FILES);
                    listFileIntent.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(listFileIntent);
                } else if (jsonObject.has("cmd") && "cloudFile-download".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();
                    Intent cloudFileDownload = new Intent(DoorbellApplication.ACTION_RECEIVE_CLOUD_FILE_DOWNLOAD);
                    cloudFileDownload.putExtra("result", jsonObject.toString());
                    mContext.sendBroadcast(cloudFileDownload);
                } else if (jsonObject.has("cmd") && "delete-files".equals(jsonObject.getString("cmd"))) {
                    lastTimeReceiveHeartbeat = System.currentTimeMillis();

                    Intent deleteFileResultIntent = new Intent(DoorbellApplication.ACTION_DELETE_FILE_RESULT);
                    // err_no is required; without it nothing is broadcast.
                    deleteFileResultIntent.putExtra("err_no", jsonObject.getInt("err_no"));
                    mContext.sendBroadcast(deleteFileResultIntent);
                }
            } catch (Exception e) {
                // Catches every exception from the dispatch, so one bad message does not end the
                // socket thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the caller until a connect succeeds, the attempts run out, or onDestroy clears
     * commandSocketThreadRunning. Up to 10000 attempts run, each with a 3000 ms timeout and a 1000
     * ms pause after failure, so at worst about 10000 × 4 s, roughly 11 hours. It returns null for
     * an empty address or a running flag already false. Once attempts have run, it returns the
     * last Socket created.
     */
    public Socket getSocketInstance(final String address, final int port) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Socket socket = null;

        // Start time for the elapsed-time log at the end.
        cmdSocketTime = System.currentTimeMillis();

        int reRequestTime = 10000;
        while (reRequestTime > 0 && commandSocketThreadRunning) {
            try {

                InetSocketAddress socketAddr = new InetSocketAddress(
                        address, port);
                LogUtil.i(TAG, "address=" + address + "___port=" + port);

                socket = new Socket();
                socket.connect(socketAddr, timeOut);

                // Keep-alive is set only after a connect succeeded.
                socket.setKeepAlive(true);

                // Zero ends the loop with the connected socket in hand.
                reRequestTime = 0;
            } catch (Exception e) {
                reRequestTime--;
                try {
                    // The 1 s pause keeps a refused connection from spinning; an interrupt only
                    // logs, and the next attempt follows.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    LogUtil.e(TAG, "getSocketInstance InterruptedException");
                }

                LogUtil.e(TAG, "getSocketInstance Exception");
            }
        }

        if (socket == null) {
            LogUtil.i(TAG, "网络链接失败");
        }

        LogUtil.d("init time", "cmdSocketTime=" + (System.currentTimeMillis() - cmdSocketTime));

        return socket;
    }

    long cmdSocketTime = 0;

    /**
     * Set by startTaskForHeartbeat and cancelled and nulled by stopTaskForHeartbeat, together with
     * the task below.
     */
    private Timer timerForHeartbeat;
    private TimerTask taskForHeartbeat;

    /**
     * Builds a new Timer on each call, and each successful login reply calls it. The task first
     * runs 1 s after scheduling and then every 10 s, sending a heartbeat only while the loop runs
     * and the connection is open.
     */
    public void startTaskForHeartbeat() {

        timerForHeartbeat = new Timer();
        taskForHeartbeat = new TimerTask() {
            @Override
            public void run() {
                if (commandSocketThreadRunning && !connectionHasClosed) {
                    AddCMDUtils.heartbeatForTimer();
                }
            }
        };

        timerForHeartbeat.schedule(taskForHeartbeat, 1000,
                10000);

        LogUtil.i(TAG, "startTaskForHeartbeat");
    }

    /**
     * Cancels the timer and its task and nulls both, so a second call finds nothing and only logs.
     */
    public void stopTaskForHeartbeat() {

        if (timerForHeartbeat != null) {
            timerForHeartbeat.cancel();
            timerForHeartbeat = null;
        }

        if (taskForHeartbeat != null) {
            taskForHeartbeat.cancel();
            taskForHeartbeat = null;
        }

        LogUtil.i(TAG, "stopTaskForHeartbeat");
    }

    /**
     * Guard for reStartConnect: set when a restart begins and cleared by the socket thread on its
     * first live pass, by its loop exit on a missing socket, or by onDestroy.
     */
    boolean isBegainRestart = false;

    /**
     * Ignored while a restart is in progress. Otherwise it reports the failure, drops the fragment
     * buffer and queued commands, stops the heartbeat and closes the socket, then starts a new
     * socket thread. A command whose write failed is kept in mCurrentCMDWhenDisconnect, so the
     * queue clear does not drop it.
     */
    public void reStartConnect() {
        LogUtil.d(">>>@@@", "1_isBegainRestart=" + isBegainRestart);
        if (isBegainRestart) {
            return;
        }

        if (mContext != null) {
            Intent intent = new Intent("ACTION_CMD_SOCKET_CONNECT_FAIL");
            mContext.sendBroadcast(intent);
        }

        // Set before closing and reconnecting, so a second call arriving meanwhile returns at the
        // guard.
        isBegainRestart = true;

        unProcessStr = null;
        stopTaskForHeartbeat();

        if (cmdMessageQueue != null) {
            cmdMessageQueue.clear();
        }

        if (cmdSocket != null) {
            try {
                cmdSocket.close();
                cmdSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d(">>>@@@", "2_isBegainRestart=" + isBegainRestart);
        // The text is only a label for initCMDConnect's log.
        initCMDConnect("CMD 1020");
    }

    /**
     * Full shutdown: besides the cleanup reStartConnect does, it clears isConnected, stops the
     * loop and any connect retries, and nulls the singleton. Static fields such as mContext,
     * dstAddress, dstPort, CmdSN and lastTimeReceiveHeartbeat keep their values for the next
     * instance.
     */
    public void onDestroy() {
        unProcessStr = null;
        stopTaskForHeartbeat();

        if (cmdMessageQueue != null) {
            cmdMessageQueue.clear();
        }

        isConnected = false;

        if (cmdSocket != null) {
            try {
                cmdSocket.close();
                LogUtil.d(TAG, "cmdSocket.close()");
                cmdSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set after the socket is closed; a socket thread still inside getSocketInstance stops at
        // its next attempt check, and a looping one leaves at its next pass.
        commandSocketThreadRunning = false;
        isBegainRestart = false;
        // The next getInstance builds a new object whose commandSocketThreadRunning starts true
        // again.
        cmdCommunication = null;
    }
}
