/*
 * Runs a change-password form: an account field, the old password, and the new password typed
 * twice. Each of three eye buttons switches one password field between hidden and visible text.
 * submit checks the inputs, shows a progress dialog and sends the request through RequestManager.
 * The callback hops to the UI thread, closes the dialog and acts on the server's resultCode. When
 * a username was passed in the intent, the account field is locked, and a successful change clears
 * the stored session and returns to login; without a username, the screen only closes.
 */
package com.dravivia.garmelix.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends BaseActivity {
	@BindView(R.id.btn_left)
	ImageButton btnLeft;
	@BindView(R.id.id_et)
	EditText mEmail;
	@BindView(R.id.logo_image)
	ImageView mImgTitle;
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
	String strMsg="";
	/**
	 * Holds the resultCode of the latest response. It is reset to -1 before each parse, so a reply
	 * without that key counts as a failure.
	 */
	int result=-1;
	/**
	 * Non-empty only when the starting intent supplied "username". It both locks the account field
	 * and selects the log-out path after a successful change.
	 */
	String mUserName;

	@OnClick(R.id.btn_left)
	void back() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_modify_password);
		ButterKnife.bind(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// ORs the layout flags into the current visibility, so the light-status-bar flag set
			// above is kept. With a transparent status bar, the content draws underneath it.
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		// Because the layout extends under the status bar, the back button is pushed down by the
		// status bar height to stay clear of it.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)btnLeft.getLayoutParams();
		params.topMargin=DoorbellApplication.statusBarHeight;
		btnLeft.setLayoutParams(params);
		btnLeft.setVisibility(View.VISIBLE);

		mImgTitle.setImageResource(DoorbellApplication.isAiwitAPP()?R.mipmap.garmelix_login_logo:R.mipmap.login_logo);
		if (getIntent().hasExtra("username")){
			mUserName=getIntent().getStringExtra("username");
		}
		if (!TextUtils.isEmpty(mUserName)){
			mEmail.setText(mUserName);
			mEmail.setEnabled(false);
		}

	}

	@OnClick(R.id.id_modify_password_sw1)
	void setPswLookable1() {
		// Any input type other than the plain visible-password value counts as hidden, so the
		// first tap always reveals the text. The else branch restores a masked text field.
		if (mOldPSW.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			mOldPSW.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPswSW1.setImageResource(R.mipmap.psw_on);
		} else {
			mOldPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPswSW1.setImageResource(R.mipmap.psw_off);
		}
		// After the input type changes, the cursor is put back at the end of the existing text. An
		// empty field is skipped.
		String pwdCanclesStr = mOldPSW.getText().toString();
		if (!TextUtils.isEmpty(pwdCanclesStr))
			mOldPSW.setSelection(pwdCanclesStr.length());
	}
	@OnClick(R.id.id_modify_password_sw2)
	void setPswLookable2() {
		if (mNewPSW1.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			mNewPSW1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPswSW2.setImageResource(R.mipmap.psw_on);
		} else {
			mNewPSW1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPswSW2.setImageResource(R.mipmap.psw_off);
		}
		String pwdCanclesStr = mNewPSW1.getText().toString();
		if (!TextUtils.isEmpty(pwdCanclesStr))
			mNewPSW1.setSelection(pwdCanclesStr.length());
	}
	@OnClick(R.id.id_modify_password_sw3)
	void setPswLookable3() {
		if (mNewPSW2.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			mNewPSW2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPswSW3.setImageResource(R.mipmap.psw_on);
		} else {
			mNewPSW2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPswSW3.setImageResource(R.mipmap.psw_off);
		}
		String pwdCanclesStr = mNewPSW2.getText().toString();
		if (!TextUtils.isEmpty(pwdCanclesStr))
			mNewPSW2.setSelection(pwdCanclesStr.length());
	}
	@OnClick(R.id.btn_submit)
	void submit() {
		// The checks run in order, and the first failure shows a toast and returns without a
		// request: empty account, mismatched new passwords, then the length of the new and old
		// passwords.
		String account = mEmail.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.account_input_accout, Toast.LENGTH_LONG).show();
			return;
		}
		String psw1 = mNewPSW1.getText().toString().trim();
		String psw2 = mNewPSW2.getText().toString().trim();
		if (!psw2.equals(psw1)) {
			Toast.makeText(this, R.string.account_input_error_pwd, Toast.LENGTH_LONG).show();
			return;
		}
		// Trimmed lengths from 5 to 16 inclusive pass. For example, "abcd" (4) and a 17-character
		// entry are rejected, while a 16-character entry is accepted.
		if (psw1.length() < 5 || psw1.length() > 16) {
			Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
			return;
		}
		String psw0 = mOldPSW.getText().toString().trim();
		if (psw0.length() < 5 || psw0.length() > 16) {
			Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog stays open until the callback in startModifyPWD closes it.
		ProgressDialog.showProgressDialog(this, R.string.loading);
		startModifyPWD(account, psw0, psw1);
	}

	private void startModifyPWD(String userName, String oldPwd, String modPwd) {
		// The callback is handed back to the UI thread before any toast, dialog or finish call. A
		// non-zero res is reported only as a network error.
		RequestManager.Companion.getInstance().startModifyPWD(this, userName, oldPwd, modPwd, (res, data) -> runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closed before parsing, so a JSONException below still leaves no dialog on
				// screen.
				ProgressDialog.closeProgressDialog();
				if (res == 0) {
					try {
						JSONObject jsonObj = (JSONObject) data;
						result=-1;
						if (jsonObj.has("resultCode")) result=jsonObj.getInt("resultCode");
						if (jsonObj.has("msg")) strMsg = jsonObj.getString("msg");

						if (result == 0) {
							Toast.makeText(ModifyPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG).show();
							// a logged-in user must sign in again with the new password
							if (!TextUtils.isEmpty(mUserName)){
								// Blanking session_id and MASTER before the activities are
								// finished keeps the stored login from being reused with the old
								// password.
								PreferencesUtils.saveValue(ModifyPassword.this, "session_id", "");
								PreferencesUtils.saveValue(ModifyPassword.this, "MASTER", "");
								ActManager.getActManager().finishAllEndStartLogin(ModifyPassword.this);
							}else {
								finish();
							}
						} else {
							// The code 10005 gets its own toast, and any other non-zero code,
							// including the default -1, gets the generic failure message.
							if (result == 10005) {
								Toast.makeText(ModifyPassword.this, R.string.account_login_pwd_err, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ModifyPassword.this, R.string.modify_fail, Toast.LENGTH_LONG).show();
							}
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ModifyPassword.this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			}
		}));
	}
}
