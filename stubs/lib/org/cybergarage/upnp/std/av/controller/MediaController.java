// Stand-in replacement for the cybergarage UPnP library's MediaController (the library is not
// served here). Written from the app's call sites only: a small UPnP AV control point.
//
// Discovery: search() sends SSDP M-SEARCH for the MediaServer:1 and MediaRenderer:1 device types to
// the address(es) in the system property "upnp.ssdp.address" (host:port, several separated by
// commas; default 239.255.255.250:1900, the real SSDP group). Replies are read on a background
// thread; each new LOCATION is fetched and the device is filed as a server or a renderer.
// Runs and tests point it at the stand-in hosts with e.g.
//   -Dupnp.ssdp.address=127.0.0.1:19001,127.0.0.1:19002
// The property is read on every search(), so a test may set it after starting its hosts.
//
// Control: SOAP over HttpURLConnection (ContentDirectory:1 Browse, AVTransport:1,
// RenderingControl:1). Getters throw an unchecked exception when the device does not answer;
// the other actions return false instead. Every app call site is inside try/catch(Exception).
package org.cybergarage.upnp.std.av.controller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaController {
    public static final String SSDP_PROPERTY = "upnp.ssdp.address";
    public static final String SSDP_DEFAULT = "239.255.255.250:1900";

    static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private static MediaController defaultController;

    private final DatagramSocket socket;
    private final List<Device> servers = new CopyOnWriteArrayList<>();
    private final List<Device> renderers = new CopyOnWriteArrayList<>();
    private final Set<String> locations = ConcurrentHashMap.newKeySet();

    /** The process-wide control point, created and started on first use. */
    public static synchronized MediaController getDefault() {
        if (defaultController == null) {
            defaultController = new MediaController();
        }
        return defaultController;
    }

    /**
     * Unlike the cybergarage control point, which opens its SSDP sockets in start(), this
     * constructor binds the socket and starts the receiver thread at once, so the first
     * getDefault() call already begins listening.
     */
    private MediaController() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new UncheckedIOException(e);
        }
        Thread receiver = new Thread(this::receiveLoop, "ssdp-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    // ---- discovery ----

    /**
     * Sends the M-SEARCH requests on a new thread (the app calls this from onCreate, where
     * Android forbids network I/O) and returns at once. Replies arrive on the receiver thread.
     */
    public void search() {
        String addresses = System.getProperty(SSDP_PROPERTY, SSDP_DEFAULT);
        Thread sender = new Thread(() -> {
            for (String address : addresses.split(",")) {
                String hostPort = address.trim();
                int colon = hostPort.lastIndexOf(':');
                String host = hostPort.substring(0, colon);
                int port = Integer.parseInt(hostPort.substring(colon + 1));
                for (String st : new String[] {MEDIA_SERVER, MEDIA_RENDERER}) {
                    String msg = "M-SEARCH * HTTP/1.1\r\n"
                            + "HOST: " + hostPort + "\r\n"
                            + "MAN: \"ssdp:discover\"\r\n"
                            + "MX: 3\r\n"
                            + "ST: " + st + "\r\n\r\n";
                    byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
                    try {
                        socket.send(new DatagramPacket(data, data.length,
                                new InetSocketAddress(host, port)));
                    } catch (IOException e) {
                        System.err.println("M-SEARCH to " + hostPort + " failed: " + e);
                    }
                }
            }
        }, "ssdp-search");
        sender.setDaemon(true);
        sender.start();
    }

    /**
     * Only replies to this socket's own M-SEARCH requests are read, so a device that only
     * announces itself with NOTIFY is never seen, and a listed device is never removed. The
     * cybergarage control point also listens on the SSDP group and drops devices that say byebye
     * or expire.
     */
    private void receiveLoop() {
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String reply = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String location = header(reply, "LOCATION");
            if (location != null && !locations.contains(location)) {
                try {
                    addDevice(loadDevice(location));
                    locations.add(location);
                } catch (Exception e) {
                    System.err.println("device description " + location + " failed: " + e);
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void addDevice(Device dev) {
        List<Device> list;
        if (dev.getDeviceType().startsWith("urn:schemas-upnp-org:device:MediaServer:")) {
            list = servers;
        } else if (dev.getDeviceType().startsWith("urn:schemas-upnp-org:device:MediaRenderer:")) {
            list = renderers;
        } else {
            return;
        }
        for (Device known : list) {
            if (known.getUDN().equals(dev.getUDN())) {
                return;
            }
        }
        list.add(dev);
    }

    /** GETs a device description and reads the root device and its services. */
    static Device loadDevice(String location) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        Document doc;
        try (InputStream in = conn.getInputStream()) {
            doc = parse(in);
        }
        Element root = doc.getDocumentElement();
        String urlBase = text(root, "URLBase");
        URL base = new URL(urlBase != null && !urlBase.isEmpty() ? urlBase : location);
        Element device = (Element) root.getElementsByTagNameNS("*", "device").item(0);
        Map<String, String> controlUrls = new LinkedHashMap<>();
        NodeList services = device.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            controlUrls.put(text(service, "serviceType"),
                    new URL(base, text(service, "controlURL")).toString());
        }
        return new Device(text(device, "deviceType"), text(device, "friendlyName"),
                text(device, "UDN"), location, controlUrls);
    }

    public DeviceList getServerDeviceList() {
        DeviceList list = new DeviceList();
        for (Device dev : servers) {
            list.add(dev);
        }
        return list;
    }

    public DeviceList getRendererDeviceList() {
        DeviceList list = new DeviceList();
        for (Device dev : renderers) {
            list.add(dev);
        }
        return list;
    }

    // ---- ContentDirectory ----

    /**
     * ContentDirectory Browse (BrowseDirectChildren) of objectId. Returns a ContainerNode with
     * that id holding the children. The boolean is not used (every call site passes false).
     */
    public ContainerNode browse(Device dev, String objectId, boolean unused) {
        Map<String, String> out = action(dev, CONTENT_DIRECTORY, "Browse",
                "ObjectID", objectId,
                "BrowseFlag", "BrowseDirectChildren",
                "Filter", "*",
                "StartingIndex", "0",
                "RequestedCount", "0",
                "SortCriteria", "");
        ContainerNode result = new ContainerNode(objectId, null, null);
        Element didl;
        try {
            didl = parse(new ByteArrayInputStream(out.get("Result").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("bad DIDL-Lite from Browse: " + e, e);
        }
        for (Node n = didl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String id = e.getAttribute("id");
            String title = text(e, "title");
            String upnpClass = text(e, "class");
            if ("container".equals(e.getLocalName())) {
                result.addContentNode(new ContainerNode(id, title, upnpClass));
            } else if ("item".equals(e.getLocalName())) {
                ItemNode item = new ItemNode(id, title, upnpClass);
                NodeList res = e.getElementsByTagNameNS("*", "res");
                for (int i = 0; i < res.getLength(); i++) {
                    Element r = (Element) res.item(i);
                    item.addResource(new ResourceNode(r.getTextContent().trim(),
                            r.getAttribute("protocolInfo")));
                }
                result.addContentNode(item);
            }
        }
        return result;
    }

    // ---- AVTransport ----

    /** SetAVTransportURI; true when the renderer accepted it. */
    public boolean msi_seturi(Device dev, String url) {
        return tryAction(dev, AV_TRANSPORT, "SetAVTransportURI",
                "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", "");
    }

    public boolean play(Device dev) {
        return tryAction(dev, AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1");
    }

    public boolean pause(Device dev) {
        return tryAction(dev, AV_TRANSPORT, "Pause", "InstanceID", "0");
    }

    public boolean stop(Device dev) {
        return tryAction(dev, AV_TRANSPORT, "Stop", "InstanceID", "0");
    }

    /** Seek to a relative time "HH:MM:SS". */
    public boolean seek(Device dev, String target) {
        return tryAction(dev, AV_TRANSPORT, "Seek",
                "InstanceID", "0", "Unit", "REL_TIME", "Target", target);
    }

    /** GetPositionInfo TrackDuration, any fraction of a second cut off ("0:01:23.000" -> "0:01:23"). */
    public String getduration(Device dev) {
        return wholeSeconds(action(dev, AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0")
                .get("TrackDuration"));
    }

    /** GetPositionInfo RelTime, any fraction of a second cut off. */
    public String getplaycurtime(Device dev) {
        return wholeSeconds(action(dev, AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0")
                .get("RelTime"));
    }

    /** GetTransportInfo CurrentTransportState, e.g. "PLAYING". */
    public String getTransport(Device dev) {
        return action(dev, AV_TRANSPORT, "GetTransportInfo", "InstanceID", "0")
                .get("CurrentTransportState");
    }

    private static String wholeSeconds(String time) {
        if (time == null) {
            return null;
        }
        int dot = time.indexOf('.');
        return dot < 0 ? time : time.substring(0, dot);
    }

    // ---- RenderingControl ----

    /** GetVolume (Master), 0..100. */
    public int getplayvolume(Device dev) {
        return Integer.parseInt(action(dev, RENDERING_CONTROL, "GetVolume",
                "InstanceID", "0", "Channel", "Master").get("CurrentVolume").trim());
    }

    public boolean setplayvolume(Device dev, int volume) {
        return tryAction(dev, RENDERING_CONTROL, "SetVolume",
                "InstanceID", "0", "Channel", "Master", "DesiredVolume", Integer.toString(volume));
    }

    public boolean getplaymute(Device dev) {
        String mute = action(dev, RENDERING_CONTROL, "GetMute",
                "InstanceID", "0", "Channel", "Master").get("CurrentMute").trim();
        return mute.equals("1") || mute.equalsIgnoreCase("true");
    }

    public boolean setplaymute(Device dev, boolean mute) {
        return tryAction(dev, RENDERING_CONTROL, "SetMute",
                "InstanceID", "0", "Channel", "Master", "DesiredMute", mute ? "1" : "0");
    }

    // ---- SOAP helper ----

    private static boolean tryAction(Device dev, String serviceType, String name, String... args) {
        try {
            action(dev, serviceType, name, args);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * POSTs one SOAP action (args are name/value pairs) to the device's control URL for the
     * service and returns the out arguments by name. Throws UncheckedIOException on a non-200
     * answer or an I/O failure.
     */
    static Map<String, String> action(Device dev, String serviceType, String name, String... args) {
        String service = serviceType.substring(0, serviceType.lastIndexOf(':') + 1);
        String controlUrl = dev.getControlURL(service);
        if (controlUrl == null) {
            throw new IllegalStateException(dev.getFriendlyName() + " has no " + serviceType);
        }
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
            .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
            .append("<u:").append(name).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (int i = 0; i < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1]))
                .append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(controlUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + name + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException(name + " answered HTTP " + status);
            }
            Document doc;
            try (InputStream in = conn.getInputStream()) {
                doc = parse(in);
            }
            Element response = (Element) doc.getElementsByTagNameNS("*", name + "Response").item(0);
            if (response == null) {
                throw new IOException(name + ": no " + name + "Response element");
            }
            Map<String, String> outArgs = new LinkedHashMap<>();
            for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    outArgs.put(n.getLocalName(), n.getTextContent());
                }
            }
            return outArgs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(name + ": " + e, e);
        }
    }

    // ---- XML ----

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** Text of the first descendant element with this local name, or null. */
    private static String text(Element parent, String localName) {
        Node n = parent.getElementsByTagNameNS("*", localName).item(0);
        return n == null ? null : n.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
