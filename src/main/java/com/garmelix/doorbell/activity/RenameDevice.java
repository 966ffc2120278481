/*
 * Lets the user change a device's name. The device arrives as a parcelable extra, its current name
 * fills the text box, and tapping the confirm button sends the trimmed new name to the server. On
 * a zero result the local Device object is updated, a broadcast carries the new name, and the
 * screen closes. Any other result shows a network error and leaves the screen open. Views are
 * bound in onCreate, which must run before any click handler.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import app.api.ServerApi;
import app.api.ValueListener;

import org.jetbrains.annotations.Nullable;

public class RenameDevice extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.transfer_email_et)
    EditText mRenameET;
    @BindView(R.id.btn_right)
    Button btnRight;

    /**
     * Set from the intent in onCreate and read by both the click handler and the server callback.
     */
    Device device;

    @OnClick(R.id.transfer_btn)
    void startTransfer() {
        String toUser = mRenameET.getText()
                .toString()
                .trim();
        // Blank input sends nothing, and because the text is trimmed this includes input made only
        // of spaces. A name equal to the current one also sends nothing: for example, "Door" typed
        // again, or " Door ", which trims to it.
        if (TextUtils.isEmpty(toUser)) {
            return;
        }
        if(toUser.equals(device.getName())){
            return;
        }
        sendRename(toUser);
    }

    private void sendRename(final String name) {
        ServerApi.Companion.getInstance().renameDevice(this, name,
                device.getId(), new ValueListener() {
                    @Override
                    public void onChange(final int result, @Nullable Object value) {
                        // The UI work is posted with runOnUiThread, so it runs on the main thread
                        // whatever thread delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogs.dismiss();
                                // Zero means success. The new name is read again from the text
                                // box, stored on the Device, and sent under the extra key "name"
                                // with the rename action.
                                if (result == 0) {
                                    device.setName(mRenameET.getText().toString().trim());
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            DoorbellApplication.renameDeviceAction);
                                    intent.putExtra("name",mRenameET.getText().toString().trim());
                                    sendBroadcast(intent);
                                    ToastUtils.showToastById(RenameDevice.this, R.string.modify_success, Toast.LENGTH_LONG);
                                    RenameDevice.this.finish();
                                } else {
                                    ToastUtils.showToastById(RenameDevice.this, R.string.net_error, Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_rename_device);
        // Binding must follow setContentView, because the required views are looked up in the
        // content that was just set.
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.param_modify_name);
        mRenameET.setText(device.getName());
        // INVISIBLE hides the right button but keeps its space in the layout.
        btnRight.setVisibility(View.INVISIBLE);
    }
}
