// Stand-in host: a UPnP/DLNA media server (ContentDirectory:1) for trying the app's DLNA control
// point here, where no real media server can be had. Not part of the app.
//
// Launch (Java 17, single file):
//   java -Dupnp.ssdp.address=127.0.0.1:19001,127.0.0.1:19002 \
//        stubs/server/standin/MediaServerStandIn.java <folder> [httpPort]
// In-process (tests): new MediaServerStandIn(folder).start(); ... stop();
//
// SSDP: answers M-SEARCH on a unicast UDP socket. The address comes from the constructor, else
// from the system property "upnp.ssdp.address" (host:port, several separated by commas): it binds
// the first entry that is free, so this host and RendererStandIn can share one property value
// listing two addresses (the control point sends M-SEARCH to every entry). With the property
// unset it uses 127.0.0.1:1900, never the real multicast group, so nothing leaves this machine.
// Port 0 binds any free port (see getSsdpAddress()).
//
// HTTP (127.0.0.1 only): /description.xml, /ContentDirectory/control (Browse, BrowseDirectChildren
// only), /media/<path> serves the files. Subfolders are containers, files with a known image,
// audio or video extension are items (other files are left out). Object ids: "0" is the folder
// itself, the others are paths relative to it ("Music/a.mp3"). Image items carry a thumbnail
// <res> (DLNA.ORG_PN=JPEG_TN, URL ending in "?thumbnail", same file) before the real one.
// Each action is printed, one a line, and kept in getActions().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MediaServerStandIn {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

    private final File root;
    private final String ssdpAddress;
    private final int requestedHttpPort;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final String friendlyName = "Stand-in Media Server";
    private final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private DatagramSocket ssdp;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MediaServerStandIn <folder> [httpPort]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        MediaServerStandIn server = new MediaServerStandIn(new File(args[0]), null, port);
        server.start();
        System.out.println("LOCATION " + server.getLocation() + "  SSDP " + server.getSsdpAddress());
    }

    public MediaServerStandIn(File root) {
        this(root, null, 0);
    }

    /** ssdpAddress: "host:port" or null for the property; httpPort 0 = any free port. */
    public MediaServerStandIn(File root, String ssdpAddress, int httpPort) {
        this.root = root;
        this.ssdpAddress = ssdpAddress;
        this.requestedHttpPort = httpPort;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedHttpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/description.xml", ex -> reply(ex, 200, "text/xml", description()));
        http.createContext("/ContentDirectory/control", this::control);
        http.createContext("/media/", this::media);
        http.start();
        ssdp = bindSsdp(ssdpAddress);
        Thread t = new Thread(this::ssdpLoop, "standin-server-ssdp");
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

    private void log(String line) {
        actions.add(line);
        System.out.println(line);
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
                    + "SERVER: Java/17 UPnP/1.0 MediaServerStandIn/1.0\r\n"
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

    // ---- HTTP ----

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>MediaServerStandIn</modelName>"
                + "<UDN>" + udn + "</UDN>"
                + "<serviceList><service><serviceType>" + CONTENT_DIRECTORY + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/ContentDirectory/scpd.xml</SCPDURL>"
                + "<controlURL>/ContentDirectory/control</controlURL>"
                + "<eventSubURL>/ContentDirectory/event</eventSubURL></service></serviceList>"
                + "</device></root>\n";
    }

    private void control(HttpExchange ex) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        String action = readSoap(ex.getRequestBody().readAllBytes(), args);
        log(action + " " + args.get("ObjectID") + " " + args.get("BrowseFlag"));
        if (!"Browse".equals(action) || !"BrowseDirectChildren".equals(args.get("BrowseFlag"))) {
            reply(ex, 500, "text/xml", fault(401, "Invalid Action"));
            return;
        }
        String id = args.get("ObjectID");
        File dir = "0".equals(id) ? root : new File(root, id);
        if (!dir.isDirectory()) {
            reply(ex, 500, "text/xml", fault(701, "No such object"));
            return;
        }
        File[] files = dir.listFiles();
        Arrays.sort(files);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int count = 0;
        for (File f : files) {
            String childId = ("0".equals(id) ? "" : id + "/") + f.getName();
            if (f.isDirectory()) {
                didl.append("<container id=\"").append(esc(childId)).append("\" parentID=\"")
                    .append(esc(id)).append("\" restricted=\"1\"><dc:title>").append(esc(f.getName()))
                    .append("</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>");
                count++;
                continue;
            }
            String mime = mimeOf(f.getName());
            if (mime == null) {
                continue;
            }
            String upnpClass = mime.startsWith("image/") ? "object.item.imageItem.photo"
                    : mime.startsWith("audio/") ? "object.item.audioItem.musicTrack"
                    : "object.item.videoItem";
            String url = "http://127.0.0.1:" + getHttpPort() + "/media/"
                    + URLEncoder.encode(childId, StandardCharsets.UTF_8).replace("+", "%20");
            didl.append("<item id=\"").append(esc(childId)).append("\" parentID=\"").append(esc(id))
                .append("\" restricted=\"1\"><dc:title>").append(esc(f.getName()))
                .append("</dc:title><upnp:class>").append(upnpClass).append("</upnp:class>");
            if (mime.startsWith("image/")) {
                didl.append("<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">")
                    .append(esc(url + "?thumbnail")).append("</res>");
            }
            didl.append("<res protocolInfo=\"http-get:*:").append(mime).append(":*\" size=\"")
                .append(f.length()).append("\">").append(esc(url)).append("</res></item>");
            count++;
        }
        didl.append("</DIDL-Lite>");
        reply(ex, 200, "text/xml; charset=\"utf-8\"", soapResponse("Browse",
                "<Result>" + esc(didl.toString()) + "</Result><NumberReturned>" + count
                + "</NumberReturned><TotalMatches>" + count + "</TotalMatches><UpdateID>1</UpdateID>"));
    }

    private void media(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/media/".length()),
                StandardCharsets.UTF_8);
        File f = new File(root, path);
        log("GET media/" + path);
        if (!f.isFile()) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", mimeOf(f.getName()));
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "wav": return "audio/wav";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            case "mp4": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/x-msvideo";
            case "mov": return "video/quicktime";
            case "webm": return "video/webm";
            default: return null;
        }
    }

    // ---- SOAP ----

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

    static String soapResponse(String action, String outArgs) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + CONTENT_DIRECTORY + "\">" + outArgs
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
