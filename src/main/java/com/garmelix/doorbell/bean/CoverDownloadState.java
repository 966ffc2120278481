/*
 * Two states of a cover download: in progress or finished.
 */
package com.garmelix.doorbell.bean;

public enum CoverDownloadState {
    Downloading, Downloaded
}
