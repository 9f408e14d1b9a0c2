// Stand-in replacement for the cybergarage UPnP library's Device (the library is not served here).
// Written from the app's call sites: only getFriendlyName() and getUDN() are used by the app;
// the rest is what this replacement's MediaController needs.
package org.cybergarage.upnp;

import java.util.Map;

public class Device {
    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    private final String location;
    // serviceType (as the device advertises it) -> absolute control URL
    private final Map<String, String> controlUrls;

    public Device(String deviceType, String friendlyName, String udn, String location,
                  Map<String, String> controlUrls) {
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.location = location;
        this.controlUrls = controlUrls;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getLocation() {
        return location;
    }

    /** Control URL of the first service whose type starts with the given prefix, or null. */
    public String getControlURL(String serviceTypePrefix) {
        for (Map.Entry<String, String> e : controlUrls.entrySet()) {
            if (e.getKey().startsWith(serviceTypePrefix)) {
                return e.getValue();
            }
        }
        return null;
    }
}
