// Stand-in for the desktop server the app remote-controls (that host cannot be had here).
// Written from what the app sends (RemoteController and the screens' requests): answers UDP discovery on 2007,
// accepts the control connection on 127.0.0.1, prints every command it receives and answers
// ping, get_dock_info, get_icon and fileexplorer.
// Run: java stubs/server/standin/DesktopStandIn.java [--system windows|mac|linux] [--folder DIR] [--port N]
package standin;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class DesktopStandIn {
    public static final String NAME = "StandInDesktop"; // computer name sent in discovery replies

    private final String system;
    private final Path folder; // may be null: then no apps and empty listings
    private final int wantedPort;
    private final List<String> received = new ArrayList<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private DatagramSocket udp;
    private Thread acceptThread;

    public DesktopStandIn(String system, Path folder, int port) {
        this.system = system;
        this.folder = folder;
        this.wantedPort = port;
    }

    public void start() throws IOException {
        server = new ServerSocket(wantedPort, 50, InetAddress.getLoopbackAddress());
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(2007));
        acceptThread = thread(this::acceptLoop);
        thread(this::discoveryLoop);
    }

    public int port() { return server.getLocalPort(); }

    /** How many control connections the app has opened so far. */
    public int connections() { return clients.size(); }

    public void stop() {
        try { server.close(); } catch (IOException e) { }
        udp.close();
        // the port is free once the accept thread has left the closed socket
        try { acceptThread.join(); } catch (InterruptedException e) { }
        synchronized (clients) {
            for (Socket s : clients) try { s.close(); } catch (IOException e) { }
        }
    }

    /** A copy of every command received so far, in arrival order. */
    public List<String> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    /** Waits up to ms for a received command (earlier ones included) that matches; null if none. */
    public String await(Predicate<String> match, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (received) {
            while (true) {
                for (String c : received) if (match.test(c)) return c;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    public boolean await(String command, long ms) throws InterruptedException {
        return await(command::equals, ms) != null;
    }

    private static Thread thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void discoveryLoop() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                // answer only askers on this machine
                if (!text.equals("mouse server search") || NetworkInterface.getByInetAddress(p.getAddress()) == null) continue;
                byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
                byte[] reply = ("BC" + String.format("%3d", name.length) + NAME).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), 2008));
            } catch (IOException e) { }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                thread(() -> serve(s));
            } catch (IOException e) { }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            out.write(system.getBytes(StandardCharsets.UTF_8)); // greeting: the system name
            out.flush();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') { // a line command
                    handle(buf.toString(StandardCharsets.UTF_8), out);
                    buf.reset();
                    continue;
                }
                buf.write(b);
                String head = buf.toString(StandardCharsets.UTF_8);
                if (buf.size() == 4 && (head.equals("key ") || head.equals("mos "))) {
                    // a frame: 3 letters, the payload length right-aligned in 3 characters, the payload
                    buf.write(in.readNBytes(2));
                    int len = Integer.parseInt(buf.toString(StandardCharsets.UTF_8).substring(3).trim());
                    buf.write(in.readNBytes(len));
                    handle(buf.toString(StandardCharsets.UTF_8), out);
                    buf.reset();
                }
            }
        } catch (IOException e) {
        } finally {
            clients.remove(s);
        }
    }

    private void handle(String cmd, OutputStream out) throws IOException {
        System.out.println(cmd);
        synchronized (received) {
            received.add(cmd);
            received.notifyAll();
        }
        String reply = null;
        if (cmd.equals("ping")) {
            reply = "echo\n";
        } else if (cmd.equals("get_dock_info")) {
            StringBuilder json = new StringBuilder();
            // The dock list comes from the file names in the folder's apps directory, with Running
            // fixed at false. For example, the entry "fNotes.app" gives BundleID "Notes.app" and
            // Name "Notes".
            for (String f : list(folder == null ? null : folder.resolve("apps"))) {
                String id = f.substring(1), name = id.contains(".") ? id.substring(0, id.lastIndexOf('.')) : id;
                json.append(json.length() == 0 ? "" : ",")
                    .append("{\"Name\":\"").append(esc(name)).append("\",\"BundleID\":\"").append(esc(id))
                    .append("\",\"Running\":false}");
            }
            reply = "dock_info[" + json + "]\n";
        } else if (cmd.startsWith("get_icon ")) {
            String id = cmd.substring(9);
            Path f = folder == null ? null : folder.resolve("apps").resolve(id);
            // Any id without a matching PNG file gets the same grey 16 by 16 placeholder instead
            // of an icon of its own.
            byte[] png = f != null && id.toLowerCase().endsWith(".png") && Files.isRegularFile(f) ? Files.readAllBytes(f) : smallPng();
            reply = "icon " + id + " png " + Base64.getEncoder().encodeToString(png) + "\n";
        } else if (cmd.startsWith("fileexplorer ")) {
            // the app starts at "/" and adds "/name" per folder entered; it is taken under the folder
            String path = cmd.substring(13).replaceFirst("^/+", "");
            // Listings come only from the --folder directory, with the app's "/" mapped to it:
            // "/docs" lists folder/docs. Without a folder, every listing is empty.
            reply = String.join("\r", list(folder == null ? null : folder.resolve(path))) + "\r\n";
        }
        if (reply != null) {
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Sorted entries of dir, each as 'd' or 'f' followed by the name; empty if dir is not a folder. */
    private static List<String> list(Path dir) throws IOException {
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> st = Files.list(dir)) {
            return st.sorted().map(p -> (Files.isDirectory(p) ? "d" : "f") + p.getFileName()).toList();
        }
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] smallPng() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x808080);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        String system = "windows";
        Path folder = null;
        int port = 1978;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--system" -> system = args[i + 1];
                case "--folder" -> folder = Paths.get(args[i + 1]);
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DesktopStandIn d = new DesktopStandIn(system, folder, port);
        d.start();
        System.err.println("DesktopStandIn: " + system + ", tcp 127.0.0.1:" + d.port() + ", udp 2007");
        Thread.currentThread().join();
    }
}
