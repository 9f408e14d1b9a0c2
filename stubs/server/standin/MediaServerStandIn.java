// Stand-in host: a UPnP/DLNA media server (ContentDirectory:1) for trying the app's DLNA control
// point here, where no real media server can be had. Not part of the app.
//
// Launch (Java 17):
//   javac -d /tmp/standin stubs/server/standin/UpnpStandIn.java stubs/server/standin/MediaServerStandIn.java
//   java -cp /tmp/standin -Dupnp.ssdp.address=127.0.0.1:19001,127.0.0.1:19002 \
//        standin.MediaServerStandIn <folder> [httpPort]
// In-process (tests): new MediaServerStandIn(folder).start(); ... stop();
//
// SSDP and HTTP plumbing: see UpnpStandIn. HTTP (127.0.0.1 only): /description.xml,
// ContentDirectory/control (Browse, BrowseDirectChildren only), /media/<path> serves the files.
// Subfolders are containers, files with a known image, audio or video extension are items (other
// files are left out). Object ids: "0" is the folder itself, the others are paths relative to it
// ("Music/a.mp3"). Image items carry a thumbnail <res> (DLNA.ORG_PN=JPEG_TN, URL ending in
// "?thumbnail", same file) before the real one. Each action is printed, one a line, and kept in
// getActions().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class MediaServerStandIn extends UpnpStandIn {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

    private final File root;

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
        super(DEVICE_TYPE, "Stand-in Media Server", ssdpAddress, httpPort, CONTENT_DIRECTORY);
        this.root = root;
    }

    @Override
    void addContexts(HttpServer http) {
        http.createContext("/media/", this::media);
    }

    @Override
    String act(String service, String action, Map<String, String> args) throws UpnpError {
        log(action + " " + args.get("ObjectID") + " " + args.get("BrowseFlag"));
        // Only Browse with BrowseDirectChildren is answered in this stub. BrowseMetadata and the
        // other ContentDirectory:1 actions, such as GetSearchCapabilities or GetSystemUpdateID,
        // get error 401 here, while a real ContentDirectory:1 service supports them.
        if (!"Browse".equals(action) || !"BrowseDirectChildren".equals(args.get("BrowseFlag"))) {
            throw new UpnpError(401, "Invalid Action");
        }
        String id = args.get("ObjectID");
        File dir = "0".equals(id) ? root : new File(root, id);
        if (!dir.isDirectory()) {
            throw new UpnpError(701, "No such object");
        }
        File[] files = dir.listFiles();
        Arrays.sort(files);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        // StartingIndex, RequestedCount, Filter and SortCriteria are ignored in this stub. Every
        // shown child comes back in one answer, in file order, so NumberReturned always equals
        // TotalMatches. A real ContentDirectory pages the answer by StartingIndex and
        // RequestedCount.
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
                // This thumbnail res claims image/jpeg and JPEG_TN, but it points at the same full
                // file, whatever that file's format. A real DLNA server sends a small JPEG for
                // this profile.
                didl.append("<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">")
                    .append(esc(url + "?thumbnail")).append("</res>");
            }
            didl.append("<res protocolInfo=\"http-get:*:").append(mime).append(":*\" size=\"")
                .append(f.length()).append("\">").append(esc(url)).append("</res></item>");
            count++;
        }
        didl.append("</DIDL-Lite>");
        // UpdateID is fixed at 1 in this stub. A real ContentDirectory changes it when the
        // container's content changes.
        return "<Result>" + esc(didl.toString()) + "</Result><NumberReturned>" + count
                + "</NumberReturned><TotalMatches>" + count + "</TotalMatches><UpdateID>1</UpdateID>";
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
}
