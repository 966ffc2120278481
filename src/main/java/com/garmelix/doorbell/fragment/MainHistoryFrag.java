/*
 * Fragment that implements the history-list listener; its device click callback does nothing.
 */
package com.garmelix.doorbell.fragment;

import androidx.fragment.app.Fragment;

import com.garmelix.doorbell.bean.Device;

import app.adapter.HistoryListHelper;

public class MainHistoryFrag extends Fragment implements HistoryListHelper.HistoryListener {

    @Override
    public void onDeviceClick(Device device) {
    }

}
