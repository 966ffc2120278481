/*
 * Loads the NatType native library on class initialization and exposes its getNatType function as
 * a static call.
 */
package com.garmelix.nat;

public class Nat {
    static {
        System.loadLibrary("NatType");
    }

    public native static int getNatType();



}
