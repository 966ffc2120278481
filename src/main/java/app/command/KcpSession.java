package app.command;

import app.util.AppUtils;
import app.util.DebugLog;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.p2p.KCP;

/**
 * Wraps one KCP instance for a single peer. The conversation id comes from this app's uuid.
 */
public class KcpSession {
    private final String logTag = ">>>:KCProcessing";
    KCP kcp;
    long sessionId = 0;
    KcpListener listener;
    private String peer;

    public interface KcpListener {
        void onOutput(byte[] data, int size);
        void onData(String sn, byte[] data, int size);
    }

    public KcpSession(String sn, KcpListener listener) {
        this.peer = sn;
        this.listener = listener;
        // The same uuid always hashes to the same id, and incoming packets are filtered on that
        // id.
        this.sessionId = AppUtils.hashString(DoorbellApplication.getUuid());
        DebugLog.logDebug(logTag, ">>>>hasint =" + sessionId);
        kcp = new KCP(sessionId) {
            @Override
            protected void output(byte[] data, int size) {
                // Raw KCP output goes straight back to the listener for transport.
                KcpSession.this.listener.onOutput(data, size);
            }
        };
        // nodelay off, 10 ms update interval, fast resend after 1 skipped ack, congestion control
        // kept on.
        kcp.NoDelay(0, 10, 1, 0);
        // Send window 128 and receive window 256 packets.
        kcp.WndSize(128, 256);
        kcp.SetMtu(1460);
    }

    /**
     * Feeds one received packet to KCP. Packets of 12 bytes or less are dropped.
     */
    public void input(byte[] data, int size) {
        if (size <= 12) {
            return;
        }
        byte[] bytes_head = new byte[4];
        System.arraycopy(data, 0, bytes_head, 0, bytes_head.length);
        // only packets carrying this session's id in the first four bytes are fed to KCP
        if (AppUtils.bytesToLong(bytes_head) == sessionId) {
            kcp.Input(data);
            // Update runs on each accepted packet, using the wall clock in milliseconds.
            kcp.Update(System.currentTimeMillis());
            // The buffer holds 1600 bytes, or the whole message when it is longer (a video frame
            // over several packets); one packet can complete several messages, all read here.
            byte[] readBuf = new byte[Math.max(1600, kcp.PeekSize())];
            int received = kcp.Recv(readBuf);
            while (received > 12) {
                listener.onData(peer, readBuf, received);
                readBuf = new byte[Math.max(1600, kcp.PeekSize())];
                received = kcp.Recv(readBuf);
            }
        }
    }
}
