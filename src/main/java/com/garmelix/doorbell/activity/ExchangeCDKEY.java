/*
 * Redeem-code screen for a device's cloud storage. The device arrives as the DEVICE_EXTRA
 * parcelable, and a code picked from a service-chat card arrives as CD_KEY and fills the text box.
 * The submit button sends the trimmed code with the device sn through ServerApi. A reply with
 * resultCode 0 shows the success toast and closes the screen; a refusal shows the server's msg;
 * no reply at all shows the network error and leaves the screen open.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.api.ServerApi;

import org.json.JSONObject;

public class ExchangeCDKEY extends BaseActivity {

  TextView title;
  ImageButton btnLeft;
  EditText mCodeET;
  Button mExchangeBT;

  /**
   * Set from the intent in onCreate; its sn goes with every redeem request.
   */
  Device device;

  // 兑换码提交后的服务器响应
  private void handleResponse(final int code, final Object data) {
    // The thread ServerApi calls back on is not the UI thread, so all dialog and toast work is
    // posted.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ProgressDialogs.dismiss();
        // Code 0 carries the whole reply; its own resultCode tells success from refusal.
        if (code == 0) {
          JSONObject jobj = (JSONObject) data;
          if (jobj.optInt("resultCode", -1) == 0) {
            ToastUtils.showToastById(ExchangeCDKEY.this, R.string.cd_key_tips_success, Toast.LENGTH_LONG);
            ExchangeCDKEY.this.finish();
          } else if (!TextUtils.isEmpty(jobj.optString("msg"))) {
            ToastUtils.showToastText(ExchangeCDKEY.this, jobj.optString("msg"), Toast.LENGTH_LONG);
          } else {
            ToastUtils.showToastById(ExchangeCDKEY.this, R.string.cd_key_tips_fail, Toast.LENGTH_LONG);
          }
        } else {
          ToastUtils.showToastById(ExchangeCDKEY.this, R.string.net_error, Toast.LENGTH_LONG);
        }
      }
    });
  }

  void submit() {
    // Trimmed, so a code made only of spaces counts as empty.
    String cdKey = mCodeET.getText().toString().trim();
    if (TextUtils.isEmpty(cdKey)) {
      ToastUtils.showToastById(this, R.string.account_input_code, Toast.LENGTH_LONG);
      return;
    }
    // The dialog shown here is dismissed in handleResponse for every outcome.
    ProgressDialogs.show(this, R.string.loading);
    ServerApi.Companion.getInstance().redeemCode(this, cdKey, device.getSn(), (code, data) -> {
      handleResponse(code, data);
    });
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    setContentView(R.layout.activity_exchange_cdkey);
    title = findViewById(R.id.activity_title);
    btnLeft = findViewById(R.id.btn_left);
    mCodeET = findViewById(R.id.input_cd_key);
    mExchangeBT = findViewById(R.id.exchange);

    device = getIntent().getParcelableExtra("DEVICE_EXTRA");
    title.setText(R.string.cd_key_title);
    // A code handed over from a service-chat card is filled in, ready to submit.
    if (getIntent().hasExtra("CD_KEY")) {
      mCodeET.setText(getIntent().getStringExtra("CD_KEY"));
    }
    btnLeft.setOnClickListener(v -> finish());
    mExchangeBT.setOnClickListener(v -> submit());
  }
}
