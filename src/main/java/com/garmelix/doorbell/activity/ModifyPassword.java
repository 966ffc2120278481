/*
 * Screen for changing an account password. `submit` checks the account name, checks that the two
 * new passwords match, and checks both password lengths, then shows a progress dialog and sends
 * the change through ServerApi. `handleResponse` moves to the UI thread, dismisses the dialog and
 * turns the server result into a toast. On success it either clears the stored session and logs
 * out, when a username came in the intent, or just closes the screen. Three toggle buttons switch
 * each password field between hidden and visible text.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.api.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends BaseActivity {


  @BindView(R.id.btn_left)
  ImageButton btnLeft;
  @BindView(R.id.id_et)
  EditText mEmail;
  @BindView(R.id.email_psw_et)
  EditText mOldPSW;
  @BindView(R.id.new_psw_1)
  EditText mNewPSW1;
  @BindView(R.id.new_psw_2)
  EditText mNewPSW2;
  @BindView(R.id.id_modify_password_sw1)
  ImageButton mPswSW1;
  @BindView(R.id.id_modify_password_sw2)
  ImageButton mPswSW2;
  @BindView(R.id.id_modify_password_sw3)
  ImageButton mPswSW3;

  @BindView(R.id.logo_image)
  ImageView mImgTitle;

  /**
   * Written by each response. resultCode is reset to -1 before parsing, so a reply without the key
   * counts as a generic failure.
   */
  int resultCode = -1;
  String message = "";

  // 来自修改帐号密码提交请求得响应
  private void handleResponse(final int code, final Object data) {
    // All dialog and toast work is posted to the UI thread, because the thread ServerApi calls
    // back on is not controlled here.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ProgressDialogs.dismiss();
        // Only code 0 treats `data` as a JSONObject. Any other code shows the network error toast.
        if (code == 0) {
          try {
            JSONObject jobj = (JSONObject) data;
            resultCode = -1;
            if (jobj.has("resultCode")) {
              resultCode = jobj.getInt("resultCode");
            }
            if (jobj.has("msg")) {
              message = jobj.getString("msg");
            }

            // Examples: {"resultCode":0} is success, {"resultCode":10005} shows the wrong-password
            // toast, and {"resultCode":3} or a missing key (-1) shows modify_fail.
            if (resultCode == 0) {
              ToastUtils.showToastById(ModifyPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG);
              // A username from the intent means the change applies to the stored login. The saved
              // session_id is emptied, MASTER is set to 0, and ActivityStack sends the user to the
              // register flow.
              if (!TextUtils.isEmpty(userName)) {
                PreferenceUtils.putString2(ModifyPassword.this, "session_id", "");
                PreferenceUtils.putInt2(ModifyPassword.this, "MASTER", 0);

                ActivityStack.getInstance().logoutToRegister(ModifyPassword.this);
              }else {
                ModifyPassword.this.finish();
              }
            } else if (resultCode == 10005) {
              ToastUtils.showToastById(ModifyPassword.this, R.string.account_login_pwd_err, Toast.LENGTH_LONG);
            } else {
              ToastUtils.showToastById(ModifyPassword.this, R.string.modify_fail, Toast.LENGTH_LONG);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          ToastUtils.showToastById(ModifyPassword.this, R.string.net_error, Toast.LENGTH_LONG);
        }
      }
    });
  }

  // 修改帐号密码
  private void requestModifyPassword(String username, String old_pwd, String new_pwd) {
    ServerApi.Companion.getInstance().changePassword(this, username, old_pwd, new_pwd, (code, data) -> {
      handleResponse(code, data);
    });
  }
  @OnClick(R.id.btn_left)void back(){
    finish();
  }
  /**
   * Set only from the "username" intent extra. It stays null when the extra is absent, and that
   * null selects the plain finish on success.
   */
  String userName;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    // 应用窗口
    setContentView(R.layout.activity_modify_password);
    // Binding has to follow setContentView so that the annotated views exist in the window.
    ButterKnife.bind(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    //back
    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
    param.topMargin = DoorbellApplication.statusBarHeight;
    btnLeft.setLayoutParams(param);
    btnLeft.setVisibility(View.VISIBLE);

    if(getIntent().hasExtra("username")){
      userName = getIntent().getStringExtra("username");
    }
    // A supplied username is shown and locked, so only the passwords can be edited.
    if(!TextUtils.isEmpty(userName)){
      mEmail.setText(userName);
      mEmail.setEnabled(false);
    }
  }

  @OnClick(R.id.id_modify_password_sw1)
  void setPswLookable1() {
  // 显示或隐藏密码文本框中的内容
    if (mOldPSW.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
      mOldPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      mPswSW1.setImageResource(R.mipmap.psw_on);
    } else {
      mOldPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      mPswSW1.setImageResource(R.mipmap.psw_off);
    }
    // 更新 Edit 中光标的位置
    String phoneStr = mOldPSW.getText().toString();
    if (!TextUtils.isEmpty(phoneStr)) mOldPSW.setSelection(phoneStr.length());

  }

  @OnClick(R.id.id_modify_password_sw2)
  void setPswLookable2() {
    // 显示或隐藏密码文本框中的内容
    if (mNewPSW1.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
      mNewPSW1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      mPswSW2.setImageResource(R.mipmap.psw_on);
    } else {
      mNewPSW1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      mPswSW2.setImageResource(R.mipmap.psw_off);
    }
    // 更新 Edit 中光标的位置
    String phoneStr = mNewPSW1.getText().toString();
    if (!TextUtils.isEmpty(phoneStr)) mNewPSW1.setSelection(phoneStr.length());
  }

  @OnClick(R.id.id_modify_password_sw3)
  void setPswLookable3() {
    // 显示或隐藏密码文本框中的内容
    if (mNewPSW2.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
      mNewPSW2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      mPswSW3.setImageResource(R.mipmap.psw_on);
    } else {
      mNewPSW2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      mPswSW3.setImageResource(R.mipmap.psw_off);
    }
    // 更新 Edit 中光标的位置
    String phoneStr = mNewPSW2.getText().toString();
    if (!TextUtils.isEmpty(phoneStr)) mNewPSW2.setSelection(phoneStr.length());
  }

  @OnClick(R.id.btn_submit)
  void submit() {
    // Leading and trailing spaces are trimmed, so an account name made only of spaces counts as
    // empty.
    String username = mEmail.getText().toString().trim();
    if (TextUtils.isEmpty(username)) {
      ToastUtils.showToastById(ModifyPassword.this, R.string.account_input_accout, Toast.LENGTH_LONG);
      return;
    }

    String new_pwd1 = mNewPSW1.getText().toString().trim();
    String new_pwd2 = mNewPSW2.getText().toString().trim();
    // Both values are compared after trimming. For example, "abc12 " and "abc12" count as equal,
    // and "abc12" is what gets sent.
    if (!new_pwd2.equals(new_pwd1)) {
      ToastUtils.showToastById(this, R.string.account_input_error_pwd, Toast.LENGTH_LONG);
      return;
    }

    // The allowed length is 5 to 16 characters inclusive. "1234" is rejected and "12345" passes.
    if (new_pwd1.length() < 5 || new_pwd1.length() > 16) {
      ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
      return;
    }
    // The old password is checked against the same range, but only after the new passwords pass
    // their checks.
    String old_pwd = mOldPSW.getText().toString().trim();
    if (old_pwd.length() < 5 || old_pwd.length() > 16) {
      ToastUtils.showToastById(this, R.string.account_pwd_format, Toast.LENGTH_LONG);
      return;
    }

    // The dialog shown here is dismissed in handleResponse for every response code.
    ProgressDialogs.show(this, R.string.loading);
    requestModifyPassword(username, old_pwd, new_pwd1);
  }
}
