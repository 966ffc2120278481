package com.garmelix.doorbell.sth.netobserver;

/**
 * The kinds of connection NetStateChangeReceiver reports; NETWORK_ERROR stands for a command socket
 * that could not connect.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_NO,
    NETWORK_ERROR
}
