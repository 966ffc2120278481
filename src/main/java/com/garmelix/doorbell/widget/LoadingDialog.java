package com.garmelix.doorbell.widget;

/**
 * The loading dialog under the name the playback and billing screens use; it is LoadingHelper's
 * one shared dialog.
 */
public class LoadingDialog extends LoadingHelper {
}
