// What the UPnP stand-in hosts (MediaServerStandIn, RendererStandIn) share: the SSDP answers, the
// device description and SOAP control over HTTP on 127.0.0.1. Not part of the app.
//
// SSDP: answers M-SEARCH on a unicast UDP socket. The address comes from the constructor, else
// from the system property "upnp.ssdp.address" (host:port, several separated by commas): it binds
// the first entry that is free, so both hosts can share one property value listing two addresses
// (the control point sends M-SEARCH to every entry). With the property unset it uses
// 127.0.0.1:1900, never the real multicast group, so nothing leaves this machine. Port 0 binds any
// free port (see getSsdpAddress()).
//
// HTTP: /description.xml (with a URLBase and relative control URLs) and <Service>/control for each
// service; a subclass may add contexts. Each action is printed, one a line, and kept in getActions().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class UpnpStandIn {
    private final String deviceType;
    private final String friendlyName;
    private final String[] services;
    private final String ssdpAddress;
    private final int requestedHttpPort;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private DatagramSocket ssdp;

    /** A UPnP error answer (SOAP fault with this code). */
    static class UpnpError extends Exception {
        final int code;

        UpnpError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** ssdpAddress: "host:port" or null for the property; httpPort 0 = any free port. */
    UpnpStandIn(String deviceType, String friendlyName, String ssdpAddress, int httpPort,
                String... services) {
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
        this.ssdpAddress = ssdpAddress;
        this.requestedHttpPort = httpPort;
        this.services = services;
    }

    /** Runs one action of the service and returns its out arguments as XML. */
    abstract String act(String service, String action, Map<String, String> args) throws UpnpError;

    /** Other HTTP contexts of the host. */
    void addContexts(HttpServer http) {
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedHttpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/description.xml", ex -> reply(ex, 200, "text/xml", description()));
        for (String service : services) {
            http.createContext("/" + serviceName(service) + "/control", ex -> control(ex, service));
        }
        addContexts(http);
        http.start();
        ssdp = bindSsdp(ssdpAddress);
        // No ssdp:alive or ssdp:byebye NOTIFY is ever sent, so a control point finds this host
        // only through M-SEARCH. A real UPnP device also announces itself when it starts and
        // leaves.
        Thread t = new Thread(this::ssdpLoop, getClass().getSimpleName() + "-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The "host:port" this host answers M-SEARCH on. */
    public String getSsdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String getLocation() {
        return "http://127.0.0.1:" + getHttpPort() + "/description.xml";
    }

    public String getUDN() {
        return udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** Actions received so far, as printed. */
    public List<String> getActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    void log(String line) {
        actions.add(line);
        System.out.println(line);
    }

    /** "urn:schemas-upnp-org:service:AVTransport:1" gives "AVTransport". */
    private static String serviceName(String serviceType) {
        return serviceType.split(":")[3];
    }

    // ---- SSDP ----

    private static DatagramSocket bindSsdp(String address) throws IOException {
        String list = address != null ? address : System.getProperty("upnp.ssdp.address", "127.0.0.1:1900");
        BindException last = null;
        for (String entry : list.split(",")) {
            String hostPort = entry.trim();
            int colon = hostPort.lastIndexOf(':');
            try {
                return new DatagramSocket(new InetSocketAddress(hostPort.substring(0, colon),
                        Integer.parseInt(hostPort.substring(colon + 1))));
            } catch (BindException e) {
                last = e;
            }
        }
        throw new BindException("no free SSDP address in " + list + ": " + last);
    }

    private void ssdpLoop() {
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!msg.startsWith("M-SEARCH")) {
                continue;
            }
            String st = null;
            for (String line : msg.split("\r\n")) {
                if (line.toUpperCase().startsWith("ST:")) {
                    st = line.substring(3).trim();
                }
            }
            // Service types are not matched here, so an M-SEARCH whose ST is, for example,
            // ContentDirectory:1 gets no answer. A real device answers a search for any service
            // type it offers.
            if (!("ssdp:all".equals(st) || "upnp:rootdevice".equals(st) || deviceType.equals(st)
                    || udn.equals(st))) {
                continue;
            }
            // ssdp:all gets a single answer carrying the device type, and the MX header is not
            // read, so the answer goes out at once. A real device sends one answer each for the
            // root device, its UDN, its device type and every service, spread over MX seconds.
            String answerSt = "ssdp:all".equals(st) ? deviceType : st;
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + getLocation() + "\r\n"
                    + "SERVER: Java/17 UPnP/1.0 " + getClass().getSimpleName() + "/1.0\r\n"
                    + "ST: " + answerSt + "\r\n"
                    + "USN: " + udn + "::" + answerSt + "\r\n\r\n";
            byte[] data = answer.getBytes(StandardCharsets.UTF_8);
            try {
                ssdp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP / SOAP ----

    private String description() {
        StringBuilder list = new StringBuilder();
        for (String service : services) {
            String name = serviceName(service);
            // SCPDURL and eventSubURL are listed, but no context serves them, so both give 404 and
            // GENA eventing is not available. A real device serves its SCPD XML and accepts
            // SUBSCRIBE requests at these URLs.
            list.append("<service><serviceType>").append(service).append("</serviceType>")
                .append("<serviceId>urn:upnp-org:serviceId:").append(name).append("</serviceId>")
                .append("<SCPDURL>").append(name).append("/scpd.xml</SCPDURL>")
                .append("<controlURL>").append(name).append("/control</controlURL>")
                .append("<eventSubURL>").append(name).append("/event</eventSubURL></service>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://127.0.0.1:" + getHttpPort() + "/</URLBase>"
                + "<device><deviceType>" + deviceType + "</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>" + getClass().getSimpleName()
                + "</modelName><UDN>" + udn + "</UDN><serviceList>" + list
                + "</serviceList></device></root>\n";
    }

    private void control(HttpExchange ex, String service) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        String action = readSoap(ex.getRequestBody().readAllBytes(), args);
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
        try {
            String out = act(service, action, args);
            reply(ex, 200, "text/xml; charset=\"utf-8\"", envelope
                    + "<u:" + action + "Response xmlns:u=\"" + service + "\">" + out
                    + "</u:" + action + "Response></s:Body></s:Envelope>");
        } catch (UpnpError e) {
            reply(ex, 500, "text/xml", envelope + "<s:Fault>"
                    + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                    + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.code
                    + "</errorCode><errorDescription>" + e.getMessage() + "</errorDescription></UPnPError>"
                    + "</detail></s:Fault></s:Body></s:Envelope>");
        }
    }

    /** Returns the action name and fills args from the first element in the SOAP Body. */
    private static String readSoap(byte[] body, Map<String, String> args) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                    .getDocumentElement();
            Element bodyEl = (Element) envelope.getElementsByTagNameNS("*", "Body").item(0);
            Node action = bodyEl.getFirstChild();
            while (!(action instanceof Element)) {
                action = action.getNextSibling();
            }
            for (Node n = action.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
            return action.getLocalName();
        } catch (Exception e) {
            throw new IOException("bad SOAP request: " + e, e);
        }
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
