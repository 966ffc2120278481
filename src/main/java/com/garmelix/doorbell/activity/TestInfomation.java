/*
 * Fills a diagnostics screen once in onCreate with connection and build details: a fixed API host
 * label, the command socket host with its port and login state, the P2P server's IP with its port,
 * the apk uuid, whether debug logging is enabled, and the version name with its code. Values are
 * read only once, so later changes are not shown until the screen is opened again.
 */
package com.garmelix.doorbell.activity;

import app.command.CommandSocketClient;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;

public class TestInfomation extends BaseActivity {

    @BindView(R.id.id_server)
    TextView idServer;

    @BindView(R.id.tcp_server)
    TextView tcpServer;

    @BindView(R.id.p2p_server)
    TextView p2pServer;

    @BindView(R.id.uuid)
    TextView uuid;

    @BindView(R.id.log)
    TextView log;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_right)
    ImageButton btnRight;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.version_tv)
    TextView vt;


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.test_info);
        ButterKnife.bind(this);
        title.setText("测试信息");
        btnLeft.setVisibility(View.VISIBLE);
        // onCreate already runs on the UI thread, so this runnable runs at once rather than being
        // queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                idServer.setText("https://api.v2.service.example(" + "正式域名" + ")");
                // The port shown is 8891 when useTlsSocket is set and 8890 otherwise, followed by a
                // connected or disconnected label taken from loggedIn.
                tcpServer.setText(CommandSocketClient.host + ":" + (DoorbellApplication.useTlsSocket ? 8891 : 8890) + "(" + (CommandSocketClient.loggedIn ? "已连接" : "未连接") + ")");
                // The P2P server's IP and port are joined with a colon.
                p2pServer.setText(ApiUrls.p2pServerIp + ":" + ApiUrls.p2pServerPort);
                uuid.setText(DoorbellApplication.apkUuid);
                log.setText(DebugLog.DEBUG_ENABLED ? "打开" : "关闭");
                // Shown as the version name followed by the version code in parentheses.
                vt.setText(DoorbellApplication.appVersionName + "(" + DoorbellApplication.apkVersionCode + ")");
            }
        });
    }
}
