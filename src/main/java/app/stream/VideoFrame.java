package app.stream;

import java.nio.ByteBuffer;

/**
 * One whole frame put together by StreamParser, video or audio despite the name. flags carries
 * MediaCodec.BUFFER_FLAG_KEY_FRAME (1) for key frames.
 */
public class VideoFrame {
    public final int type;
    public final long timestamp;
    public final long presentationTimeUs;
    public final int flags;
    private final ByteBuffer data;

    public VideoFrame(int type, byte[] bytes, long timestamp, int flags) {
        this.type = type;
        this.data = ByteBuffer.wrap(bytes);
        this.timestamp = timestamp;
        this.presentationTimeUs = timestamp * 1000L;
        this.flags = flags;
    }

    public ByteBuffer getData() {
        return data;
    }

    public ByteBuffer getBuffer() {
        return data;
    }
}
