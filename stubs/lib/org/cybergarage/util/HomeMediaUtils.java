// Stand-in replacement for org.cybergarage.util.HomeMediaUtils (the library is not served here).
// The app only calls new HomeMediaUtils().wifiAddress(). Runs and tests may point it at this
// machine with the system property "upnp.wifi.address" (e.g. 127.0.0.1).
package org.cybergarage.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class HomeMediaUtils {

    /**
     * IPv4 address of the Wi-Fi interface (name starting with "wlan"), else of the first other
     * non-loopback interface that is up, else null. The property upnp.wifi.address comes first.
     */
    public String wifiAddress() {
        if (System.getProperty("upnp.wifi.address") != null) {
            return System.getProperty("upnp.wifi.address");
        }
        String other = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        if (nif.getName().startsWith("wlan")) {
                            return addr.getHostAddress();
                        }
                        if (other == null) {
                            other = addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return other;
    }
}
