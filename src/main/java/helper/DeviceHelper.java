package helper;

import android.content.Context;

import com.garmelix.doorbell.bean.Device;

import java.util.ArrayList;
import java.util.List;

import app.command.DeviceCommands;

/**
 * Keeps the device list's states current: once the list is loaded, and again when the app asks
 * for a refresh, the command socket is asked for the state of every device.
 */
public class DeviceHelper {
    private final List<String> serials = new ArrayList<>();

    public void load(Context context, List<Device> devices) {
        serials.clear();
        for (Device device : devices) {
            serials.add(device.getSn());
        }
        DeviceCommands.requestDeviceStates();
    }

    // A list that gained or lost devices is taken in again first
    public void refresh(Context context, List<Device> devices) {
        if (devices.size() != serials.size()) {
            load(context, devices);
            return;
        }
        DeviceCommands.requestDeviceStates();
    }
}
