package sync;

import app.command.CommandSocketClient;

/**
 * Brings the device link back when the app returns to the foreground; the heartbeat that the
 * background stop halted starts again, and only beats while the command socket can write.
 */
public class SyncManager {

    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public void sync() {
        CommandSocketClient.getInstance().startHeartbeat();
    }
}
