/*
 * Declares native audio encode, decode and init entry points that work on byte arrays at given
 * offsets. The static block loads the audioilbc native library when the class is first
 * initialized, before any native call can run.
 */
package com.garmelix.doorbell.widget;

public class AudioCodec {

    public static native int audio_encode(byte[] pcm_data_p, int in_offset, int size, byte[] out_data_p,
                                          int out_offset);

    public static native int audio_decode(byte[] audio_data_p, int in_offset, int size, byte[] out_data_p,
                                          int out_offset);

    public static native int audio_codec_init(int audio_enc_fine);

    static {
        System.loadLibrary("audioilbc");
    }

}
