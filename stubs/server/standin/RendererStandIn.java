// Stand-in host: a UPnP/DLNA media renderer (AVTransport:1 + RenderingControl:1) for trying the
// app's DLNA control point here, where no real renderer can be had. Not part of the app. It does
// not fetch or decode media: the duration is a fixed option and the position is a clock.
//
// Launch (Java 17):
//   javac -d /tmp/standin stubs/server/standin/UpnpStandIn.java stubs/server/standin/RendererStandIn.java
//   java -cp /tmp/standin -Dupnp.ssdp.address=127.0.0.1:19001,127.0.0.1:19002 \
//        standin.RendererStandIn [duration HH:MM:SS, default 00:05:00] [httpPort]
// In-process (tests): new RendererStandIn().start(); ... stop();
//
// SSDP and HTTP plumbing: see UpnpStandIn. HTTP (127.0.0.1 only): /description.xml,
// AVTransport/control, RenderingControl/control. State: transport state STOPPED / PLAYING /
// PAUSED_PLAYBACK, URI, position in seconds (advances while PLAYING; at the duration it stops),
// volume 0..100 (starts at 50), mute. Each action is printed, one a line
// ("SetAVTransportURI http://...", "Play", "Seek 00:01:00", "GetPositionInfo", ...), and kept in
// getActions().
package standin;

import java.util.Map;

public class RendererStandIn extends UpnpStandIn {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final int durationSeconds;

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
        // Only AVTransport:1 and RenderingControl:1 are listed. A real MediaRenderer:1 also offers
        // ConnectionManager:1, so GetProtocolInfo and the other ConnectionManager actions have no
        // control URL here.
        super(DEVICE_TYPE, "Stand-in Renderer", ssdpAddress, httpPort, AV_TRANSPORT, RENDERING_CONTROL);
        this.durationSeconds = durationSeconds;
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

    /** Runs one action on the state and returns its out arguments as XML. */
    @Override
    synchronized String act(String service, String action, Map<String, String> args) throws UpnpError {
        position();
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
                // Unit and InstanceID are ignored in this stub: Target is always read as H:MM:SS.
                // AVTransport:1 also defines other units, such as TRACK_NR.
                positionMillis = Math.min(toSeconds(args.get("Target")), durationSeconds) * 1000L;
                markMillis = System.currentTimeMillis();
                return "";
            case "GetPositionInfo":
                log(action);
                String rel = hhmmss((int) (positionMillis / 1000));
                // Track is always 1 and TrackMetaData is always empty. AbsTime repeats RelTime,
                // and RelCount and AbsCount carry the value AVTransport:1 uses for "not
                // implemented". A real renderer reports the metadata of the track it plays.
                return "<Track>1</Track><TrackDuration>" + hhmmss(durationSeconds) + "</TrackDuration>"
                        + "<TrackMetaData></TrackMetaData><TrackURI>" + esc(uri) + "</TrackURI>"
                        + "<RelTime>" + rel + "</RelTime><AbsTime>" + rel + "</AbsTime>"
                        + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
            case "GetTransportInfo":
                log(action);
                // The status is always OK and the speed is always 1 in this stub. A real renderer
                // reports ERROR_OCCURRED when playback fails.
                return "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus>"
                        + "<CurrentSpeed>1</CurrentSpeed>";
            case "GetVolume":
                log(action);
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume":
                log(action + " " + args.get("DesiredVolume"));
                // Channel and InstanceID are ignored here: one volume and one mute flag stand for
                // every channel. RenderingControl:1 keys volume and mute by channel, such as
                // Master.
                volume = Math.max(0, Math.min(100, Integer.parseInt(args.get("DesiredVolume").trim())));
                return "";
            case "GetMute":
                log(action);
                return "<CurrentMute>" + (mute ? "1" : "0") + "</CurrentMute>";
            case "SetMute":
                log(action + " " + args.get("DesiredMute"));
                String desiredMute = args.get("DesiredMute").trim();
                mute = desiredMute.equals("1") || desiredMute.equalsIgnoreCase("true");
                return "";
            default:
                // Required AVTransport:1 actions such as GetMediaInfo, GetTransportSettings, Next
                // and Previous also end here and get 401 in this stub.
                log(action + " (unknown)");
                throw new UpnpError(401, "Invalid Action");
        }
    }

    static int toSeconds(String hhmmss) {
        String[] parts = hhmmss.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + (int) Double.parseDouble(parts[2]);
    }

    static String hhmmss(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
