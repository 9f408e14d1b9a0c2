// Stand-in host: a UPnP/DLNA media renderer (AVTransport:1 + RenderingControl:1) for trying the
// app's DLNA control point here, where no real renderer can be had. Not part of the app. It does
// not fetch or decode media: the duration is a fixed option and the position is a clock.
//
// Launch (Java 17, single file):
//   java -Dupnp.ssdp.address=127.0.0.1:19001,127.0.0.1:19002 \
//        stubs/server/standin/RendererStandIn.java [duration HH:MM:SS, default 00:05:00] [httpPort]
// In-process (tests): new RendererStandIn().start(); ... stop();
//
// SSDP: answers M-SEARCH on a unicast UDP socket. The address comes from the constructor, else
// from the system property "upnp.ssdp.address" (host:port, several separated by commas): it binds
// the first entry that is free, so this host and MediaServerStandIn can share one property value
// listing two addresses (the control point sends M-SEARCH to every entry). With the property
// unset it uses 127.0.0.1:1900, never the real multicast group, so nothing leaves this machine.
// Port 0 binds any free port (see getSsdpAddress()).
//
// HTTP (127.0.0.1 only): /description.xml (with a URLBase and relative control URLs),
// AVTransport/control, RenderingControl/control. State: transport state STOPPED / PLAYING /
// PAUSED_PLAYBACK, URI, position in seconds (advances while PLAYING; at the duration it stops),
// volume 0..100 (starts at 50), mute. Each action is printed, one a line
// ("SetAVTransportURI http://...", "Play", "Seek 00:01:00", "GetPositionInfo", ...), and kept in
// getActions().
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RendererStandIn {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String ssdpAddress;
    private final int requestedHttpPort;
    private final int durationSeconds;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final String friendlyName = "Stand-in Renderer";
    private final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private DatagramSocket ssdp;

    // transport state, guarded by this
    private String state = "STOPPED";
    private String uri = "";
    private long positionMillis;   // position when markMillis was taken
    private long markMillis;       // wall clock of the last change while PLAYING
    private int volume = 50;
    private boolean mute;

    public static void main(String[] args) throws Exception {
        int duration = args.length > 0 ? toSeconds(args[0]) : 300;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        RendererStandIn renderer = new RendererStandIn(null, port, duration);
        renderer.start();
        System.out.println("LOCATION " + renderer.getLocation() + "  SSDP " + renderer.getSsdpAddress());
    }

    /** SSDP address from the property, any free HTTP port, duration 00:05:00. */
    public RendererStandIn() {
        this(null, 0, 300);
    }

    /** ssdpAddress: "host:port" or null for the property; httpPort 0 = any free port. */
    public RendererStandIn(String ssdpAddress, int httpPort, int durationSeconds) {
        this.ssdpAddress = ssdpAddress;
        this.requestedHttpPort = httpPort;
        this.durationSeconds = durationSeconds;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedHttpPort), 0);
        http.createContext("/description.xml", ex -> reply(ex, 200, "text/xml", description()));
        http.createContext("/AVTransport/control", ex -> control(ex, AV_TRANSPORT));
        http.createContext("/RenderingControl/control", ex -> control(ex, RENDERING_CONTROL));
        http.start();
        ssdp = bindSsdp(ssdpAddress);
        Thread t = new Thread(this::ssdpLoop, "standin-renderer-ssdp");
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

    public int getSsdpPort() {
        return ssdp.getLocalPort();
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

    public synchronized String getTransportState() {
        position();
        return state;
    }

    public synchronized String getURI() {
        return uri;
    }

    public synchronized int getPositionSeconds() {
        return (int) (position() / 1000);
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    private void log(String line) {
        actions.add(line);
        System.out.println(line);
    }

    /** Current position in ms; brings the clock up to date and stops at the duration. */
    private long position() {
        if (state.equals("PLAYING")) {
            long now = System.currentTimeMillis();
            positionMillis += now - markMillis;
            markMillis = now;
            if (positionMillis >= durationSeconds * 1000L) {
                positionMillis = durationSeconds * 1000L;
                state = "STOPPED";
            }
        }
        return positionMillis;
    }

    // ---- actions ----

    private void control(HttpExchange ex, String service) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        String action = readSoap(ex.getRequestBody().readAllBytes(), args);
        String out;
        synchronized (this) {
            position();
            out = act(action, args);
        }
        if (out == null) {
            reply(ex, 500, "text/xml", fault(401, "Invalid Action"));
        } else {
            reply(ex, 200, "text/xml; charset=\"utf-8\"", soapResponse(service, action, out));
        }
    }

    /** Runs one action on the state and returns its out arguments as XML, or null if unknown. */
    private String act(String action, Map<String, String> args) {
        switch (action) {
            case "SetAVTransportURI":
                log(action + " " + args.get("CurrentURI"));
                uri = args.get("CurrentURI");
                state = "STOPPED";
                positionMillis = 0;
                return "";
            case "Play":
                log(action);
                if (!state.equals("PLAYING")) {
                    state = "PLAYING";
                    markMillis = System.currentTimeMillis();
                }
                return "";
            case "Pause":
                log(action);
                if (state.equals("PLAYING")) {
                    state = "PAUSED_PLAYBACK";
                }
                return "";
            case "Stop":
                log(action);
                state = "STOPPED";
                positionMillis = 0;
                return "";
            case "Seek":
                log(action + " " + args.get("Target"));
                positionMillis = Math.min(toSeconds(args.get("Target")), durationSeconds) * 1000L;
                markMillis = System.currentTimeMillis();
                return "";
            case "GetPositionInfo":
                log(action);
                String rel = hhmmss((int) (positionMillis / 1000));
                return "<Track>1</Track><TrackDuration>" + hhmmss(durationSeconds) + "</TrackDuration>"
                        + "<TrackMetaData></TrackMetaData><TrackURI>" + esc(uri) + "</TrackURI>"
                        + "<RelTime>" + rel + "</RelTime><AbsTime>" + rel + "</AbsTime>"
                        + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
            case "GetTransportInfo":
                log(action);
                return "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus>"
                        + "<CurrentSpeed>1</CurrentSpeed>";
            case "GetVolume":
                log(action);
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume":
                log(action + " " + args.get("DesiredVolume"));
                volume = Math.max(0, Math.min(100, Integer.parseInt(args.get("DesiredVolume").trim())));
                return "";
            case "GetMute":
                log(action);
                return "<CurrentMute>" + (mute ? "1" : "0") + "</CurrentMute>";
            case "SetMute":
                log(action + " " + args.get("DesiredMute"));
                String m = args.get("DesiredMute").trim();
                mute = m.equals("1") || m.equalsIgnoreCase("true");
                return "";
            default:
                log(action + " (unknown)");
                return null;
        }
    }

    static int toSeconds(String hhmmss) {
        String[] p = hhmmss.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60
                + (int) Double.parseDouble(p[2]);
    }

    static String hhmmss(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    // ---- SSDP ----

    static DatagramSocket bindSsdp(String address) throws IOException {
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
            if (!("ssdp:all".equals(st) || "upnp:rootdevice".equals(st) || DEVICE_TYPE.equals(st)
                    || udn.equals(st))) {
                continue;
            }
            String answerSt = "ssdp:all".equals(st) ? DEVICE_TYPE : st;
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + getLocation() + "\r\n"
                    + "SERVER: Java/17 UPnP/1.0 RendererStandIn/1.0\r\n"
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
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://127.0.0.1:" + getHttpPort() + "/</URLBase>"
                + "<device><deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>RendererStandIn</modelName>"
                + "<UDN>" + udn + "</UDN><serviceList>"
                + service(AV_TRANSPORT, "AVTransport")
                + service(RENDERING_CONTROL, "RenderingControl")
                + "</serviceList></device></root>\n";
    }

    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
                + "<SCPDURL>" + name + "/scpd.xml</SCPDURL>"
                + "<controlURL>" + name + "/control</controlURL>"
                + "<eventSubURL>" + name + "/event</eventSubURL></service>";
    }

    /** Returns the action name and fills args from the first element in the SOAP Body. */
    static String readSoap(byte[] body, Map<String, String> args) throws IOException {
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

    static String soapResponse(String service, String action, String outArgs) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + service + "\">" + outArgs
                + "</u:" + action + "Response></s:Body></s:Envelope>";
    }

    static String fault(int code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>";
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
