/*
 * Single-method listener that receives a sound power level as a double decibel value.
 */
package com.dravivia.androidaec;

public  interface EZAECCallback {
    public void soundPowerDBCallback(double db);
}
