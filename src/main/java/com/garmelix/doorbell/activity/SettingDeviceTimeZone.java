/*
 * Shows the device's time zone choices from a string-array resource and lets the owner pick one
 * and save it to the server. onCreate reads the Device extra first, because loadTimezones uses its
 * current zone to mark the checked entry. initViews then wires the search field, the list adapter
 * and the save button. Tapping an entry records selectedTimezone and moves the check mark. The
 * search button filters the shared entries into a second list, and clearing the text restores the
 * full list. On a successful save, the matching entry in the app-wide device list is updated, a
 * time zone change broadcast is sent, and the screen closes.
 */
package com.garmelix.doorbell.activity;

import app.adapter.TimeZoneAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.util.BaseActivity;
import app.util.ScreenUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.StringListBean;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class SettingDeviceTimeZone extends BaseActivity {
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.btn)
    Button mButton;
    @BindView(R.id.time_zone_list)
    RecyclerView mWiFiListRV;
    LinearLayoutManager layoutManager;
    TimeZoneAdapter adapter;
    Device device;
    /**
     * Built once by loadTimezones. filteredTimezones holds the same bean objects, so check marks
     * set here also show in a filtered view.
     */
    List<StringListBean> allTimezones = new ArrayList<>();
    List<StringListBean> filteredTimezones = new ArrayList<>();
    /**
     * Starts as the device's zone and is replaced by selectedTimezone after a successful save.
     */
    String currentTimezone = "";
    /**
     * Empty until an entry is tapped; saveProperty does nothing while it is empty.
     */
    String selectedTimezone = "";

    private void loadTimezones(){
        String[] timezones = getResources().getStringArray(R.array.timezone);
        if (null != timezones && timezones.length > 0){
            for (int i = 0; i < timezones.length; i++){
                StringListBean stringListBean = new StringListBean();
                // Each entry equal to the device's current zone starts checked, so duplicates
                // would all be checked.
                if (timezones[i].equals(currentTimezone)){
                    stringListBean.setCheck(true);
                }
                stringListBean.setContent(timezones[i]);
                allTimezones.add(stringListBean);
            }
        }
    }

    private void initViews(){
        title.setText(R.string.pro_timezone);
        mBtnRight.setText(R.string.save);
        // Non-owners keep the layout space but cannot see or tap the save button.
        if(!device.isOwner()){
            mBtnRight.setVisibility(View.INVISIBLE);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty field restores the full list; typing text does not filter until
                // the search button is pressed.
                if(TextUtils.isEmpty(editable.toString())){
                    adapter.setData(allTimezones);
                }
            }
        });

        adapter = new TimeZoneAdapter(this, new TimeZoneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StringListBean timezone) {
                selectedTimezone = timezone.getContent(); // 记录选择的时区
                // Checks every entry whose text equals the tapped one and clears all others. The
                // loop walks the full list even while a filtered list is shown.
                for (int i = 0; i < allTimezones.size(); i++){
                    if (allTimezones.get(i).getContent().equals(selectedTimezone)){
                        allTimezones.get(i).setCheck(true);
                    }else {
                        allTimezones.get(i).setCheck(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(layoutManager);
        int space= ScreenUtils.dp2px(this,1);
        mWiFiListRV.addItemDecoration(new SpaceItemDecoration(space));
        mWiFiListRV.setAdapter(adapter);
        adapter.setData(allTimezones);
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @OnClick(R.id.btn)
    void goSearch(){
        String searchString = mEditText.getText().toString();
        // An empty search leaves the current list as it is.
        if (!TextUtils.isEmpty(searchString)){
            filterTimezones(searchString.toLowerCase(Locale.US));
        }
    }

    private void filterTimezones(String keyword){
        filteredTimezones.clear();
        for (int i = 0; i < allTimezones.size(); i++){
            // Case-insensitive substring match: a search for "TOK" becomes "tok" and matches any
            // entry containing it in any case.
            if (allTimezones.get(i).getContent().toLowerCase(Locale.US).contains(keyword)){
                filteredTimezones.add(allTimezones.get(i));
            }
        }

        adapter.setData(filteredTimezones);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_setting_time_zone);
        ButterKnife.bind(this);
        // The extra must be present; a missing device makes the next line throw.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        currentTimezone = device.getTimezone();
        loadTimezones();
        initViews();
    }

    @OnClick(R.id.btn_right)
    void saveProperty(){
        // Skips the request when nothing was picked or the pick equals the saved zone.
        if (TextUtils.isEmpty(selectedTimezone) || selectedTimezone.equals(currentTimezone))
            return;

        ServerApi api = ServerApi.Companion.getInstance();
        api.updateDeviceTimezone(this, device.getSn(), selectedTimezone+"", new ValueListener() {
            @Override
            public void onChange(int retCode, @Nullable Object detail) {
                // A retCode of 0 means success. The UI steps are posted with runOnUiThread, so
                // this callback can run off the main thread.
                if (retCode == 0){
                    /// 1. 显示成功
                    currentTimezone = selectedTimezone;
                    runOnUiThread(() -> showSaveSuccess());

                    /// 2. 更新设备列表中的Timezone
                    if (null != DoorbellApplication.deviceList && DoorbellApplication.deviceList.size() > 0){
                        for (int i = 0; i < DoorbellApplication.deviceList.size(); i++){
                            // Updates the first device-list entry equal to this device. The
                            // broadcast is sent only when such an entry is found.
                            if (DoorbellApplication.deviceList.get(i).equals(device)){
                                DoorbellApplication.deviceList.get(i).setTimezone(currentTimezone);

                                /// 发送广播，改变timezone
                                Intent intent=new Intent(DoorbellApplication.changeTimeZoneAction);
                                intent.putExtra("timezone", currentTimezone);
                                intent.putExtra("sn", device.getSn());
                                SettingDeviceTimeZone.this.sendBroadcast(intent);

                                break;
                            }
                        }
                    }

                    /// 3. 退出
                    runOnUiThread(() -> finishActivity());
                }else{
                    runOnUiThread(() -> showSaveFailed());
                }
            }

            private void showSaveSuccess(){
                ToastUtils.show(SettingDeviceTimeZone.this, R.string.save_success, Toast.LENGTH_LONG);
            }

            private void showSaveFailed(){
                ToastUtils.show(SettingDeviceTimeZone.this, R.string.save_failed, Toast.LENGTH_LONG);
            }

            private void finishActivity(){
                SettingDeviceTimeZone.this.finish();
            }
        });
    }
}
