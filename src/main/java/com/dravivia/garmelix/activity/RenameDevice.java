/*
 * Lets the user rename one device. The screen is filled from the Device passed in the launching
 * Intent. On submit, the trimmed name is sent to the server through RequestManager. The network
 * result is handled on the UI thread. On success it updates the in-memory Device, broadcasts the
 * new name and closes the screen; on failure it shows an error toast and stays open.
 */
package com.dravivia.garmelix.activity;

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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

public class RenameDevice extends BaseActivity {
    public static final String SHARE_RESULT_ACTION = "share_result_action";

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.rename_et)
    EditText mRenameET;


    /**
     * Device being renamed, read from the Intent in onCreate. Both startTransfer and the network
     * callback compare against it or update it.
     */
    Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_rename_device);

        ButterKnife.bind(this);

        // Precondition: the launching Intent must carry a Device under "DEVICE_EXTRA". If it is
        // missing, mDevice is null and getName() below throws a NullPointerException.
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.param_modify_name);

        // Pre-fills the field with the current name, so submitting without edits is a no-op (see
        // startTransfer).
        mRenameET.setText(mDevice.getName());
        btnRight.setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }


    @OnClick(R.id.start_transfer)
    void startTransfer() {
        // Trimming means "  Porch " and "Porch" count as the same name. If the current name is
        // "Porch", either input sends no request.
        String nameNew = mRenameET.getText().toString().trim();
        // Only a non-empty name that differs from the current one triggers the request. Otherwise
        // the click does nothing and shows no message.
        if (!TextUtils.isEmpty(nameNew) && !nameNew.equals(mDevice.getName())){
            renameDevice(nameNew);
        }

    }

    private void renameDevice(String newName) {


        // A result code of 0 means success. Any other code is treated as a network failure below.
        RequestManager.Companion.getInstance().renameDevice(this, newName, mDevice.getId(), new RequestCallBack() {
            @Override
            public void onResult(int res, Object data) {
                // The callback's thread is not assumed, so all view, toast and finish work is
                // posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.closeProgressDialog();
                        if (res == 0) {
                            // Keeps the passed Device in step with the server before the change is
                            // announced.
                            mDevice.setName(mRenameET.getText().toString().trim());
                            Intent intent = new Intent();
                            intent.setAction(DoorbellApplication.ACTION_RENAME_DEVICE);
                            intent.putExtra("name",mRenameET.getText().toString().trim());
                            // Other components listening for ACTION_RENAME_DEVICE get the new name
                            // in the "name" extra.
                            sendBroadcast(intent);
                            Toast.makeText(RenameDevice.this, R.string.modify_success, Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(RenameDevice.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });



            }
        });
    }
}
