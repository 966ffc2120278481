/*
 * Builds the sound file as one 16-bit sample array: a start mark, two tones per content byte and
 * an end mark, filled in order by tone, which returns the next write position. writeWav then
 * prefixes a 44-byte PCM WAV header and writes everything in one go, replacing any earlier file.
 */
package com.garmelix.wavechannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 声波配网：把配网内容编成一段音频写到 dir/test.wav，由手机外放给门铃听。
 * 每个字节拆成高低两个 4 位，每 4 位对应 16 个频率中的一个，各响 60ms；
 * 前后各有一段 1500Hz 的起止音。16 位 PCM，单声道，44100Hz。
 */
public class WaveChannelSend {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 60;
    private static final int MARK_MS = 200;
    private static final int MARK_HZ = 1500;
    private static final int BASE_HZ = 1800;
    private static final int STEP_HZ = 150;

    public static void sendWaveFunc(String content, String dir) {
        // Null content yields just the two marks.
        byte[] data = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        // At 44100Hz a 60ms tone is 2646 samples and a 200ms mark is 8820, so one byte of content
        // gives 17640 + 5292 = 22932 samples.
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        int markSamples = SAMPLE_RATE * MARK_MS / 1000;
        short[] pcm = new short[markSamples * 2 + data.length * 2 * toneSamples];
        int pos = tone(pcm, 0, MARK_HZ, markSamples);
        for (byte b : data) {
            // The mask keeps the nibble in 0..15 even for negative (non-ASCII) bytes, so tones
            // stay within 1800 to 4050Hz. For example, "A" (0x41) plays 2400Hz then 1950Hz.
            pos = tone(pcm, pos, BASE_HZ + ((b >> 4) & 0x0F) * STEP_HZ, toneSamples);
            pos = tone(pcm, pos, BASE_HZ + (b & 0x0F) * STEP_HZ, toneSamples);
        }
        tone(pcm, pos, MARK_HZ, markSamples);
        try {
            File folder = new File(dir);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            writeWav(new File(folder, "test.wav"), pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int tone(short[] pcm, int pos, int hz, int samples) {
        for (int i = 0; i < samples; i++) {
            // Each tone starts at phase zero, with a peak of 0.8 of full scale (about 26213).
            pcm[pos + i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 0.8 * Short.MAX_VALUE);
        }
        return pos + samples;
    }

    private static void writeWav(File file, short[] pcm) throws IOException {
        int dataSize = pcm.length * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8. Format 1 is PCM, with one channel, a byte rate
        // of 88200 and a block align of 2 for 16-bit mono.
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (short sample : pcm) {
            buffer.putShort(sample);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
    }
}
