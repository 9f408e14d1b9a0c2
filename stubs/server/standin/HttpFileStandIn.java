// Stand-in for the app's message/promotion server and news feed host (those hosts cannot be had
// here): a tiny HTTP server on 127.0.0.1 that serves the files of a folder by path.
// Run: java stubs/server/standin/HttpFileStandIn.java [--folder DIR] [--port N]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HttpFileStandIn {
    private final Path folder;
    private final int wantedPort;
    private HttpServer server;

    public HttpFileStandIn(Path folder, int port) {
        this.folder = folder;
        this.wantedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(); // the query (e.g. ?lang=en-US) is not used
        Path file = folder.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type(file.getFileName().toString()));
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "xml": return "application/xml";
            case "rss": return "application/rss+xml";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(".");
        int port = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--folder" -> folder = Paths.get(args[i + 1]);
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        HttpFileStandIn h = new HttpFileStandIn(folder, port);
        h.start();
        System.err.println("HttpFileStandIn: http://127.0.0.1:" + h.port() + "/ serving " + folder);
    }
}
