/*
 * Lets the user pick a device's time zone from a string-array resource and save it to the server.
 * initData builds one bean per zone entry and marks the device's current zone as checked.
 * initViews connects the list, the search field and the selection callback. Search swaps the
 * adapter to a filtered list built from the same bean objects, so check marks stay in step. Saving
 * sends only a changed choice. On success it updates the matching shared device, broadcasts the
 * new zone and closes.
 */
package com.dravivia.garmelix.activity;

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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.StringListAdapter;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.StringListBean;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingDeviceTimeZone extends BaseActivity {

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.edit_text)
    EditText mEditText;

    @BindView(R.id.btn)
    Button mButton;

    @BindView(R.id.time_zone_list)
    RecyclerView mWiFiListRV;

    /**
     * mWiFiList holds one bean per time-zone entry. mDataForSearch is a reused filtered view that
     * holds the same bean instances.
     */
    List<StringListBean> mWiFiList = new ArrayList<>();
    List<StringListBean> mDataForSearch = new ArrayList<>();

    StringListAdapter mWiFiSSIDListAdapter;
    LinearLayoutManager mLinearLayoutManagerForAll;
    /**
     * Time zone stored on the device when the screen opened. After a successful save it becomes
     * the saved value.
     */
    String OriginalValue = "";
    /**
     * The zone last tapped in the list. It stays empty until the user selects something, so saving
     * without a selection does nothing.
     */
    String toSetTimeZone = "";

    Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_setting_time_zone);

        ButterKnife.bind(this);

        // Order matters: initViews reads mDevice and hands mWiFiList to the adapter, so both must
        // be set up by initData first.
        initData();
        initViews();
    }


    @OnClick(R.id.btn)
    void goSearch(){
        final String searchInfo = mEditText.getText().toString();
        // An empty query is ignored. Clearing the text field restores the full list through the
        // TextWatcher instead.
        if (!TextUtils.isEmpty(searchInfo)){
            searchByString(searchInfo.toLowerCase(Locale.US));
        }
    }

    /**
     * Case-insensitive substring match: the caller lowercases the query, and each entry is
     * lowercased here. For example, "PAR" becomes "par" and matches any entry containing "Par"
     * anywhere.
     */
    private void searchByString(String infoString){
        // The same list object is cleared and refilled on each search. The adapter keeps a
        // reference to it, so the result is always freshly rebuilt.
        mDataForSearch.clear();
        for (int i = 0; i < mWiFiList.size(); i++) {
            if (mWiFiList.get(i).getContent().toLowerCase(Locale.US).contains(infoString)) {
                mDataForSearch.add(mWiFiList.get(i));
            }
        }
        mWiFiSSIDListAdapter.setDataList(mDataForSearch);
    }

    private void initData() {

        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        // Needs a Device under "DEVICE_EXTRA", as with the rename screen. Without one, this line
        // throws a NullPointerException.
        OriginalValue = mDevice.getTimezone();

        String[] stringArray = getResources().getStringArray(R.array.timezone);

        if (null != stringArray && stringArray.length > 0) {
            for (int i = 0; i < stringArray.length; i++) {
                StringListBean fullTime = new StringListBean();

                // Exact match only. If the device's zone string is not in the array, no entry
                // starts checked.
                if (stringArray[i].equals(OriginalValue)){
                    fullTime.setCheck(true);
                }

                fullTime.setContent(stringArray[i]);
                mWiFiList.add(fullTime);
            }
        }

    }

    private void initViews() {
        title.setText(R.string.pro_timezone);
        mBtnRight.setText(R.string.save);

        // Non-owners can browse the list but cannot save, because the save button is hidden.
        if (!mDevice.isOwner()){
            mBtnRight.setVisibility(View.INVISIBLE);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String swhat = editable.toString();
                // Emptying the search box puts the full list back. Partial edits keep the last
                // search result until Search is tapped again.
                if (TextUtils.isEmpty(swhat)) {
                    mWiFiSSIDListAdapter.setDataList(mWiFiList);
                }
            }
        });

        mWiFiSSIDListAdapter = new StringListAdapter(this, new StringListAdapter.CheckedCallBack() {
            @Override
            public void checkCallBack(final StringListBean wiFiInfoFromDoorbell) {
                // Records the tapped zone. The loop then makes it the only checked entry across
                // the full list.
                toSetTimeZone = wiFiInfoFromDoorbell.getContent();

                // Checks are set on the shared bean objects, so a filtered list being shown
                // reflects the change too.
                for (int i = 0; i < mWiFiList.size(); i++) {

                    if (mWiFiList.get(i).getContent().equals(toSetTimeZone)) {
                        mWiFiList.get(i).setCheck(true);
                    }else {
                        mWiFiList.get(i).setCheck(false);
                    }
                }
                mWiFiSSIDListAdapter.notifyDataSetChanged();

            }
        });

        mLinearLayoutManagerForAll = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(mLinearLayoutManagerForAll);
        // Adds a 1 dp gap between rows, converted to pixels for the current screen density.
        mWiFiListRV.addItemDecoration(new VerticalSpacesItemDecoration(DensityUtils.dip2px(this, 1.0F)));
        mWiFiListRV.setAdapter(mWiFiSSIDListAdapter);

        mWiFiSSIDListAdapter.setDataList(mWiFiList);

    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }


    @OnClick(R.id.btn_right)
    void saveProperty() {
        // Skips the request when nothing was picked or when the pick equals the current zone. For
        // example, picking the already-saved zone sends nothing.
        if (!TextUtils.isEmpty(toSetTimeZone) && !toSetTimeZone.equals(OriginalValue)){
            RequestManager.Companion.getInstance().updateDeviceTimeZone(this, mDevice.getSn(), "" + toSetTimeZone, new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    // A result code of 0 is success. Updating OriginalValue first means a repeated
                    // save of the same zone is skipped.
                    if (res == 0) {
                        OriginalValue = toSetTimeZone;
                        // Toasts, and finish below, are posted to the main thread because the
                        // callback's thread is not assumed.
                        runOnUiThread(() -> Toast.makeText(SettingDeviceTimeZone.this,R.string.save_success,Toast.LENGTH_LONG).show());




                        // Finds the first app-wide device that equals mDevice, updates its zone,
                        // and broadcasts the zone and serial number. Other screens can pick up the
                        // change from that broadcast.
                        if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0){
                            for (int i = 0; i < DoorbellApplication.mDevices.size(); i++) {
                                if (DoorbellApplication.mDevices.get(i).equals(mDevice)){
                                    DoorbellApplication.mDevices.get(i).setTimezone(OriginalValue);
                                    Intent intent = new Intent(DoorbellApplication.ACTION_CHANGE_TIME_ZONE);
                                    intent.putExtra("timezone", OriginalValue);
                                    intent.putExtra("sn", mDevice.getSn());
                                    sendBroadcast(intent);
                                    break;
                                }
                            }
                        }
                        runOnUiThread(() -> finish());

                    } else {
                        // On failure the screen stays open, and the selection is kept so the user
                        // can retry.
                        runOnUiThread(() -> Toast.makeText(SettingDeviceTimeZone.this,R.string.save_failed,Toast.LENGTH_LONG).show());

                    }

                }
            });
        }

    }


}
