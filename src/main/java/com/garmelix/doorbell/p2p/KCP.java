/*
 * Messages go from Send into sndQueue. Flush numbers them into sndBuf as the window allows and
 * emits them, along with pending acks, through output. Input parses incoming datagrams: it removes
 * acknowledged segments from sndBuf, queues acks for received data in ackList, and orders data
 * segments through rcvBuf into rcvQueue, where Recv reads them. Update supplies the millisecond
 * clock stored in current, which both Input (round-trip samples) and Flush (resend deadlines)
 * read.
 */
package com.garmelix.doorbell.p2p;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * KCP reliable transport over datagrams. A message given to Send is cut into segments of at most
 * mss bytes, each with a 24-byte little-endian header (conv, cmd, frg, wnd, ts, sn, una, len).
 * Segments are resent when their timeout passes or when fastResend later segments were acked
 * before them. Received segments are put back in order and Recv returns one whole message.
 * Subclasses send the produced datagrams in output. Update must be called regularly; callers here
 * call it after every Input and Send.
 */
public abstract class KCP {
    /**
     * Command codes carried in the cmd byte; Input rejects any value outside 81..84.
     */
    static final int CMD_PUSH = 81, CMD_ACK = 82, CMD_WASK = 83, CMD_WINS = 84;
    /**
     * Header size in bytes, matching the 24 bytes Segment.encode writes.
     */
    static final int OVERHEAD = 24;
    static final int RTO_MIN = 30, RTO_DEF = 200, RTO_MAX = 60000;

    private final long conv;
    /**
     * mss leaves room for one header inside mtu: 1400 - 24 = 1376 payload bytes per segment.
     */
    private int mtu = 1400, mss = mtu - OVERHEAD;
    /**
     * sndUna is the oldest unacknowledged sn, sndNxt the next sn to assign, and rcvNxt the next sn
     * expected in order; rcvNxt is also sent to the peer as una.
     */
    private long sndUna, sndNxt, rcvNxt;
    /**
     * Windows are counted in segments; rmtWnd is overwritten from the wnd field of every incoming
     * header.
     */
    private int sndWnd = 32, rcvWnd = 128, rmtWnd = 128;
    /**
     * Round-trip state in milliseconds; rxRto starts at 200 and after the first sample stays
     * between rxMinrto and RTO_MAX.
     */
    private int rxSrtt, rxRttval, rxRto = RTO_DEF, rxMinrto = RTO_MIN;
    /**
     * interval is the flush period in ms; a fastResend of 0 turns fast resend off.
     */
    private int interval = 100, fastResend;
    private boolean nocwnd, probeWindow;
    /**
     * current is the last clock passed to Update, masked to 32 bits; tsFlush is when Update next
     * flushes.
     */
    private long current, tsFlush;
    /**
     * sndQueue holds segments not yet numbered; sndBuf holds numbered, sent segments waiting for
     * an ack, in sn order.
     */
    private final LinkedList<Segment> sndQueue = new LinkedList<>();
    private final LinkedList<Segment> sndBuf = new LinkedList<>();
    /**
     * rcvBuf holds out-of-order arrivals sorted by sn; rcvQueue holds the contiguous run that Recv
     * may consume.
     */
    private final LinkedList<Segment> rcvQueue = new LinkedList<>();
    private final LinkedList<Segment> rcvBuf = new LinkedList<>();
    /**
     * Each entry is {sn, ts} of a received push; ts is echoed back in the ack so the sender can
     * measure round-trip time.
     */
    private final ArrayList<long[]> ackList = new ArrayList<>();
    /**
     * emit flushes before a datagram would exceed mtu, so only the first mtu bytes are ever
     * filled.
     */
    private byte[] buffer = new byte[(mtu + OVERHEAD) * 3];

    /**
     * resendts is the next timeout deadline, rto the per-segment timeout, fastack how many later
     * acks skipped it, xmit how often it was sent.
     */
    static class Segment {
        long conv, ts, sn, una, resendts;
        int cmd, frg, wnd, rto, fastack, xmit;
        byte[] data;

        Segment(int size) {
            data = new byte[size];
        }

        /**
         * Writes only the header; emit copies the payload after it. The len field is taken from
         * data.length.
         */
        int encode(byte[] buf, int offset) {
            put32(buf, offset, conv);
            buf[offset + 4] = (byte) cmd;
            buf[offset + 5] = (byte) frg;
            buf[offset + 6] = (byte) wnd;
            buf[offset + 7] = (byte) (wnd >> 8);
            put32(buf, offset + 8, ts);
            put32(buf, offset + 12, sn);
            put32(buf, offset + 16, una);
            put32(buf, offset + 20, data.length);
            return OVERHEAD;
        }
    }

    /**
     * Masking makes conv unsigned 32-bit so it compares equal to the get32 value read from
     * headers; for example -1 becomes 0xFFFFFFFF.
     */
    public KCP(long conv) {
        this.conv = conv & 0xFFFFFFFFL;
    }

    /**
     * Bytes 0..size-1 of buffer are valid; the array is reused and overwritten by the next emit
     * once this returns.
     */
    protected abstract void output(byte[] buffer, int size);

    /**
     * Little-endian: 0x01020304 is written as 04 03 02 01.
     */
    static void put32(byte[] b, int o, long v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
        b[o + 2] = (byte) (v >> 16);
        b[o + 3] = (byte) (v >> 24);
    }

    /**
     * Masking each byte with 0xFF stops sign extension, so the result is always 0..2^32-1.
     */
    static long get32(byte[] b, int o) {
        return (b[o] & 0xFFL) | (b[o + 1] & 0xFFL) << 8 | (b[o + 2] & 0xFFL) << 16 | (b[o + 3] & 0xFFL) << 24;
    }

    /**
     * Copies the next whole message into buffer and returns its length, or a negative value when
     * none is complete or buffer is too small.
     */
    public int Recv(byte[] buffer) {
        // The whole message is checked before anything is removed, so a negative return leaves
        // rcvQueue untouched.
        int size = PeekSize();
        if (size < 0) {
            return -1;
        }
        if (size > buffer.length) {
            return -2;
        }
        // A full rcvQueue means the peer was told the window is zero; if reading frees room,
        // probeWindow makes the next Flush send a WINS segment to say so.
        boolean recover = rcvQueue.size() >= rcvWnd;
        int n = 0;
        // Fragments are joined until the one with frg 0; frg 2, 1, 0 gives three segments
        // concatenated.
        while (!rcvQueue.isEmpty()) {
            Segment seg = rcvQueue.removeFirst();
            System.arraycopy(seg.data, 0, buffer, n, seg.data.length);
            n += seg.data.length;
            if (seg.frg == 0) {
                break;
            }
        }
        // Freed queue space lets waiting in-order segments move over from rcvBuf.
        moveToQueue();
        if (rcvQueue.size() < rcvWnd && recover) {
            probeWindow = true;
        }
        return n;
    }

    /**
     * A first segment with frg N means N+1 segments form the message; if fewer are queued it
     * returns -1.
     */
    public int PeekSize() {
        if (rcvQueue.isEmpty()) {
            return -1;
        }
        Segment first = rcvQueue.getFirst();
        if (first.frg == 0) {
            return first.data.length;
        }
        if (rcvQueue.size() < first.frg + 1) {
            return -1;
        }
        int length = 0;
        for (Segment seg : rcvQueue) {
            length += seg.data.length;
            if (seg.frg == 0) {
                break;
            }
        }
        return length;
    }

    /**
     * Queues a message for sending; returns 0, or -1 when it needs more than 255 segments.
     */
    public int Send(byte[] data) {
        // With mss 1376, 3000 bytes gives (3000 + 1375) / 1376 = 3 segments of 1376, 1376 and 248
        // bytes; empty data still yields one zero-length segment.
        int count = data.length <= mss ? 1 : (data.length + mss - 1) / mss;
        if (count > 255) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; i < count; i++) {
            int size = Math.min(mss, data.length - offset);
            Segment seg = new Segment(size);
            System.arraycopy(data, offset, seg.data, 0, size);
            // frg counts down so the last segment carries 0, which marks the end of the message
            // for PeekSize and Recv.
            seg.frg = count - i - 1;
            sndQueue.add(seg);
            offset += size;
        }
        return 0;
    }

    /**
     * Smoothed RTT takes 7/8 old plus 1/8 sample; variation takes 3/4 old plus 1/4 delta. A first
     * sample of 80 gives srtt 80, rttval 40, rto = 80 + max(100, 160) = 240.
     */
    private void updateAck(int rtt) {
        if (rxSrtt == 0) {
            rxSrtt = rtt;
            rxRttval = rtt / 2;
        } else {
            int delta = Math.abs(rtt - rxSrtt);
            rxRttval = (3 * rxRttval + delta) / 4;
            rxSrtt = Math.max(1, (7 * rxSrtt + rtt) / 8);
        }
        rxRto = Math.max(rxMinrto, Math.min(RTO_MAX, rxSrtt + Math.max(interval, 4 * rxRttval)));
    }

    /**
     * sndUna becomes the lowest sn still in sndBuf, or sndNxt when everything is acknowledged.
     */
    private void shrinkBuf() {
        sndUna = sndBuf.isEmpty() ? sndNxt : sndBuf.getFirst().sn;
    }

    /**
     * Takes one received datagram. Returns 0, or a negative value when its first segment belongs
     * to another conversation or is malformed; trailing bytes that do not form a segment end the
     * parse.
     */
    public int Input(byte[] data) {
        if (data == null || data.length < OVERHEAD) {
            return -1;
        }
        long maxAck = -1;
        int offset = 0;
        boolean first = true;
        // One datagram may carry several segments back to back, as Flush packs them.
        while (data.length - offset >= OVERHEAD) {
            long segConv = get32(data, offset);
            int cmd = data[offset + 4] & 0xFF;
            int frg = data[offset + 5] & 0xFF;
            int wnd = (data[offset + 6] & 0xFF) | (data[offset + 7] & 0xFF) << 8;
            long ts = get32(data, offset + 8);
            long sn = get32(data, offset + 12);
            long una = get32(data, offset + 16);
            long len = get32(data, offset + 20);
            offset += OVERHEAD;
            // A bad first segment returns -3; a bad later one ends parsing with 0 but keeps what
            // earlier segments did.
            if (segConv != conv || len > data.length - offset || cmd < CMD_PUSH || cmd > CMD_WINS) {
                return first ? -3 : 0;
            }
            first = false;
            rmtWnd = wnd;
            // una is cumulative: every segment below it has been received by the peer.
            while (!sndBuf.isEmpty() && sndBuf.getFirst().sn < una) {
                sndBuf.removeFirst();
            }
            shrinkBuf();
            if (cmd == CMD_ACK) {
                // A sample is only taken when the echoed ts is not ahead of current.
                if (current >= ts) {
                    updateAck((int) (current - ts));
                }
                for (java.util.Iterator<Segment> it = sndBuf.iterator(); it.hasNext(); ) {
                    Segment seg = it.next();
                    if (seg.sn == sn) {
                        it.remove();
                        break;
                    }
                }
                shrinkBuf();
                maxAck = Math.max(maxAck, sn);
            } else if (cmd == CMD_PUSH) {
                // Anything inside the receive window is acked, even a duplicate below rcvNxt, so
                // the peer stops resending it; only new sn are stored.
                if (sn < rcvNxt + rcvWnd) {
                    ackList.add(new long[]{sn, ts});
                    if (sn >= rcvNxt) {
                        Segment seg = new Segment((int) len);
                        System.arraycopy(data, offset, seg.data, 0, (int) len);
                        seg.conv = segConv;
                        seg.cmd = cmd;
                        seg.frg = frg;
                        seg.wnd = wnd;
                        seg.ts = ts;
                        seg.sn = sn;
                        seg.una = una;
                        insertReceived(seg);
                    }
                }
            } else if (cmd == CMD_WASK) {
                probeWindow = true;
            }
            offset += (int) len;
        }
        // Each unacked segment older than the highest sn acked in this datagram gains one fastack;
        // Flush resends it once that count reaches fastResend.
        if (maxAck >= 0) {
            for (Segment seg : sndBuf) {
                if (seg.sn < maxAck) {
                    seg.fastack++;
                }
            }
        }
        return 0;
    }

    /**
     * Scans from the tail because arrivals are usually in order; a duplicate sn is dropped. With
     * rcvBuf 5, 7, an arriving 6 goes to index 1.
     */
    private void insertReceived(Segment seg) {
        int index = rcvBuf.size();
        for (int i = rcvBuf.size() - 1; i >= 0; i--) {
            long other = rcvBuf.get(i).sn;
            if (other == seg.sn) {
                return;
            }
            if (other < seg.sn) {
                break;
            }
            index = i;
        }
        rcvBuf.add(index, seg);
        moveToQueue();
    }

    /**
     * Moves only the contiguous run starting at rcvNxt, stopping at a gap or a full queue.
     */
    private void moveToQueue() {
        while (!rcvBuf.isEmpty() && rcvBuf.getFirst().sn == rcvNxt && rcvQueue.size() < rcvWnd) {
            rcvQueue.add(rcvBuf.removeFirst());
            rcvNxt++;
        }
    }

    /**
     * Free receive slots advertised to the peer; 0 once rcvQueue reaches rcvWnd.
     */
    private int wndUnused() {
        return Math.max(0, rcvWnd - rcvQueue.size());
    }

    /**
     * If the segment would push the datagram past mtu, the bytes gathered so far are output first.
     */
    private int emit(int offset, Segment seg) {
        if (offset + OVERHEAD + seg.data.length > mtu) {
            output(buffer, offset);
            offset = 0;
        }
        offset += seg.encode(buffer, offset);
        System.arraycopy(seg.data, 0, buffer, offset, seg.data.length);
        return offset + seg.data.length;
    }

    /**
     * Sends pending acks, window answers, new segments inside the window and due resends.
     */
    public void Flush() {
        int offset = 0;
        // One control segment is reused for every ack, since wnd and una are the same for all of
        // them.
        Segment control = new Segment(0);
        control.conv = conv;
        control.wnd = wndUnused();
        control.una = rcvNxt;
        control.cmd = CMD_ACK;
        for (long[] ack : ackList) {
            control.sn = ack[0];
            control.ts = ack[1];
            offset = emit(offset, control);
        }
        ackList.clear();
        if (probeWindow) {
            control.cmd = CMD_WINS;
            control.sn = 0;
            control.ts = 0;
            offset = emit(offset, control);
            probeWindow = false;
        }
        // With nocwnd only sndWnd limits sending; otherwise the peer's window does too, but at
        // least 1, so a zero window still lets one segment out.
        int cwnd = nocwnd ? sndWnd : Math.min(sndWnd, Math.max(rmtWnd, 1));
        // Sequence numbers are assigned only here, as segments enter the window, so sn follows
        // send order.
        while (sndNxt < sndUna + cwnd && !sndQueue.isEmpty()) {
            Segment seg = sndQueue.removeFirst();
            seg.conv = conv;
            seg.cmd = CMD_PUSH;
            seg.sn = sndNxt++;
            sndBuf.add(seg);
        }
        for (Segment seg : sndBuf) {
            boolean send = false;
            // First transmission: the timeout is taken from the current estimate.
            if (seg.xmit == 0) {
                send = true;
                seg.rto = rxRto;
                seg.resendts = current + seg.rto;
            } else if (current >= seg.resendts) {
                send = true;
                // Timeout backoff: 200 becomes 400 normally, or 300 with nocwnd.
                seg.rto += nocwnd ? seg.rto / 2 : seg.rto;
                seg.resendts = current + seg.rto;
            } else if (fastResend > 0 && seg.fastack >= fastResend) {
                send = true;
                seg.fastack = 0;
                seg.resendts = current + seg.rto;
            }
            if (send) {
                seg.xmit++;
                seg.ts = current;
                // Every sent segment carries the current window and rcvNxt, acknowledging received
                // data as it goes.
                seg.wnd = control.wnd;
                seg.una = rcvNxt;
                offset = emit(offset, seg);
            }
        }
        if (offset > 0) {
            output(buffer, offset);
        }
    }

    /**
     * Advances the clock (milliseconds) and flushes when the interval has passed.
     */
    public void Update(long current) {
        // The clock is masked to 32 bits to match the ts fields in headers.
        this.current = current & 0xFFFFFFFFL;
        // Flushes on the first call, when due, or when tsFlush lies more than 10 s ahead, which
        // happens when the clock moved backwards.
        if (tsFlush == 0 || this.current >= tsFlush || tsFlush - this.current > 10000) {
            tsFlush = this.current + interval;
            Flush();
        }
    }

    /**
     * An mtu below 50 is rejected. Segments already cut keep the sizes they had.
     */
    public int SetMtu(int mtu) {
        if (mtu < 50) {
            return -1;
        }
        this.mtu = mtu;
        this.mss = mtu - OVERHEAD;
        this.buffer = new byte[(mtu + OVERHEAD) * 3];
        return 0;
    }

    /**
     * Any negative argument leaves that setting alone. nodelay > 0 lowers the minimum rto to 10,
     * interval is clamped to 10..5000, and nc == 1 drops the peer-window limit.
     */
    public int NoDelay(int nodelay, int interval, int resend, int nc) {
        if (nodelay >= 0) {
            rxMinrto = nodelay > 0 ? 10 : RTO_MIN;
        }
        if (interval >= 0) {
            this.interval = Math.max(10, Math.min(5000, interval));
        }
        if (resend >= 0) {
            fastResend = resend;
        }
        if (nc >= 0) {
            nocwnd = nc == 1;
        }
        return 0;
    }

    /**
     * Non-positive values keep the current window.
     */
    public int WndSize(int sndwnd, int rcvwnd) {
        if (sndwnd > 0) {
            sndWnd = sndwnd;
        }
        if (rcvwnd > 0) {
            rcvWnd = rcvwnd;
        }
        return 0;
    }

    /**
     * Counts segments not yet sent plus those sent but unacknowledged.
     */
    public int WaitSnd() {
        return sndBuf.size() + sndQueue.size();
    }
}
