/*
 * Mutable holder for one queued command: its name, its serialized JSON payload, and a
 * ResponseCallback that stays null unless setCallback is called. DeviceCommands sets only login's
 * and logout's callbacks.
 */
package app.command;

public class Request2 {
    private String command;
    private String payload;
    private ResponseCallback callback;

    public ResponseCallback getCallback() {
        return callback;
    }

    public String getCommand() {
        return command;
    }

    public String getPayload() {
        return payload;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
