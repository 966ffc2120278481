/*
 * Static native bindings backed by LibAlaw, which is loaded on first use of the class.
 */
package com.dravivia.alaw;

public class Alaw {
    static {
        System.loadLibrary("LibAlaw");
    }
    public static native String getNativeString(String str);
    public static native byte[] alaw2linear(byte[] input);
}
