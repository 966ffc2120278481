/*
 * Names the two states of a download, in progress and finished; there is no value for failure.
 */
package com.dravivia.garmelix.bean;

public enum CoverDownloadState {
    Downloading,
    Downloaded
}
