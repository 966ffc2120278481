package com.garmelix.doorbell.p2p.bak;

/**
 * The same KCP transport under the name the older P2P classes and KcpSession import.
 */
public abstract class KCP extends com.garmelix.doorbell.p2p.KCP {
    public KCP(long conv) {
        super(conv);
    }
}
