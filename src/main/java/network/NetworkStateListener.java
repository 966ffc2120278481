package network;

import com.garmelix.doorbell.sth.netobserver.NetworkType;

/**
 * Told by NetStateChangeReceiver when the connection goes away or changes.
 */
public interface NetworkStateListener {
    void onNetworkUnavailable();

    void onNetworkChanged(NetworkType networkType);
}
