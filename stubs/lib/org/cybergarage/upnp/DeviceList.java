// Stand-in replacement for the cybergarage UPnP library's DeviceList (the library is not served here).
// The app calls size() and getDevice(int); add() is used by this replacement's MediaController.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

public class DeviceList {
    private final List<Device> devices = new ArrayList<>();

    public int size() {
        return devices.size();
    }

    public Device getDevice(int n) {
        return devices.get(n);
    }

    public void add(Device dev) {
        devices.add(dev);
    }
}
