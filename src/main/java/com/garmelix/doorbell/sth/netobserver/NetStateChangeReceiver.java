/*
 * Turns system connectivity broadcasts and an app-defined socket-failure broadcast into callbacks
 * on a list of NetworkStateListener objects. One shared instance lives in InstanceHolder, and
 * unregister removes that same instance from the given Context.
 */
package com.garmelix.doorbell.sth.netobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import network.NetworkStateListener;
import network.NetworkTypeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅供网络状态检测使用。
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Custom action; receiving it reports NETWORK_ERROR without querying the current network.
     */
    public static final String ACTION_CMD_SOCKET_CONNECT_FAIL = "ACTION_CMD_SOCKET_CONNECT_FAIL";

    private List<NetworkStateListener> listeners = new ArrayList<>();

    /**
     * The holder class loads, and INSTANCE is created, only on first access, so the JVM's
     * class-initialization rules make creation lazy and thread-safe.
     */
    private static class InstanceHolder{
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }

    public static void unregister(@NonNull Context ctx){
        ctx.unregisterReceiver(InstanceHolder.INSTANCE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            final NetworkType networkType = NetworkTypeProvider.getNetworkType(context);
            notifyListeners(networkType);
        } else if (ACTION_CMD_SOCKET_CONNECT_FAIL.equals(intent.getAction())) {
            notifyListeners(NetworkType.NETWORK_ERROR);
        }
    }

    /**
     * NETWORK_NO is the only type routed to onNetworkUnavailable; every other value, NETWORK_ERROR
     * included, goes to onNetworkChanged.
     */
    private void notifyListeners(final NetworkType networkType) {
        if(networkType==NetworkType.NETWORK_NO){
            for(NetworkStateListener  listener: listeners){
                listener.onNetworkUnavailable();
            }
        }else{
            for(NetworkStateListener  listener: listeners){
                listener.onNetworkChanged(networkType);
            }
        }
    }
}
