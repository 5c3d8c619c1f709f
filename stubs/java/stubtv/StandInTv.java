// Stand-in TV for casting to a DLNA TV (a device: not rebuilt): a plain UPnP MediaRenderer:1 on this
// machine. It answers SSDP M-SEARCH and sends NOTIFY alive/byebye on the loopback interface (as
// org.cybergarage.upnp.ControlPoint listens), serves its description and service descriptions
// (AVTransport:1, RenderingControl:1) over HTTP on 127.0.0.1 (nanohttpd), and carries out and
// records the SOAP actions it gets. It shows no picture: SetAVTransportURI opens the URL through
// the player stand-in (TextureMediaPlayer), whose clock gives the position while playing.
//   Run: java -cp <classes and jars> stubtv.StandInTv ["friendly name"]  (-Dupnp.ssdp.port=N)
package stubtv;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class StandInTv extends NanoHTTPD {

    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /** Per service: action, its "in" arguments, its "out" arguments. */
    private static final String[][] AV_TRANSPORT_ACTIONS = {
            {"SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", ""},
            {"Play", "InstanceID,Speed", ""},
            {"Pause", "InstanceID", ""},
            {"Stop", "InstanceID", ""},
            {"Seek", "InstanceID,Unit,Target", ""},
            {"GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount"},
            {"GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed"}};
    private static final String[][] RENDERING_CONTROL_ACTIONS = {
            {"SetVolume", "InstanceID,Channel,DesiredVolume", ""},
            {"GetVolume", "InstanceID,Channel", "CurrentVolume"}};

    private final String friendlyName;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> lastArguments = new HashMap<>();
    private MulticastSocket ssdp;
    private TextureMediaPlayer player;
    private String uri = "";
    private String transportState = "NO_MEDIA_PRESENT";
    private int volume = 50;

    public StandInTv(String friendlyName) {
        super("127.0.0.1", 0);
        this.friendlyName = friendlyName;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        final StandInTv tv = new StandInTv(args.length > 0 ? args[0] : "Stand-in TV");
        tv.start();
        System.out.println("Stand-in TV " + tv.udn + " at " + tv.getLocation());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                tv.stop();
            }
        });
        Thread.sleep(Long.MAX_VALUE);
    }

    @Override
    public void start() throws IOException {
        super.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        ssdp = ControlPoint.joinSsdpGroup();
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "StandInTv-ssdp");
        listener.setDaemon(true);
        listener.start();
        // Only one ssdp:alive is sent here, for upnp:rootdevice, and it is not repeated before the
        // 1800-second max-age runs out. A UPnP device also announces its UDN, its device type and
        // each service type, and it announces again at intervals.
        ControlPoint.sendToGroup(ssdp, notify("ssdp:alive"));
    }

    @Override
    public void stop() {
        if (ssdp != null) {
            try {
                ControlPoint.sendToGroup(ssdp, notify("ssdp:byebye"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ssdp.close();
            ssdp = null;
        }
        super.stop();
    }

    public String getLocation() {
        return "http://127.0.0.1:" + getListeningPort() + "/description.xml";
    }

    public String getUDN() {
        return udn;
    }

    /** Names of the actions received, in order. */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The arguments of the last action of this name received, or null. */
    public synchronized Map<String, String> getArguments(String action) {
        return lastArguments.get(action);
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized String getTransportState() {
        if ("PLAYING".equals(transportState) && player.getRemainingMillis() == 0) {
            transportState = "STOPPED";
        }
        return transportState;
    }

    public synchronized long getPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    private String notify(String nts) {
        return "NOTIFY * HTTP/1.1\r\nHOST: " + ControlPoint.SSDP_ADDRESS + ":" + ControlPoint.ssdpPort()
                + "\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + getLocation() + "\r\nNT: upnp:rootdevice\r\nNTS: "
                + nts + "\r\nUSN: " + udn + "::upnp:rootdevice\r\nSERVER: StandInTv/1.0 UPnP/1.0\r\n\r\n";
    }

    private void listen() {
        MulticastSocket socket = ssdp;
        byte[] buffer = new byte[4096];
        while (socket != null && !socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                SSDPPacket packet = new SSDPPacket(datagram);
                String target = packet.getHeaderValue("ST");
                // Searches for a service type, such as the AVTransport:1 URN, get no answer here,
                // and the MX delay is not waited. ssdp:all gets a single reply that echoes
                // ssdp:all, where a UPnP device sends a separate reply for each target, each with
                // its own ST.
                if (packet.getStartLine().startsWith("M-SEARCH") && (target.equals("ssdp:all")
                        || target.equals("upnp:rootdevice") || target.equals(DEVICE_TYPE) || target.equals(udn))) {
                    // For a search on the UDN itself, the USN comes out as the UDN, then ::, then
                    // the UDN again. UPnP gives the bare uuid there.
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getLocation()
                            + "\r\nSERVER: StandInTv/1.0 UPnP/1.0\r\nST: " + target + "\r\nUSN: " + udn + "::" + target
                            + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSender()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (path.equals("/description.xml")) {
            return xml(Response.Status.OK, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE
                    + "</deviceType><friendlyName>" + Action.escape(friendlyName) + "</friendlyName><manufacturer>stand-in"
                    + "</manufacturer><modelName>StandInTv</modelName><UDN>" + udn + "</UDN><serviceList>"
                    + service(AV_TRANSPORT, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
                    + "</serviceList></device></root>");
        }
        if (path.equals("/AVTransport/scpd.xml")) {
            return xml(Response.Status.OK, scpd(AV_TRANSPORT_ACTIONS));
        }
        if (path.equals("/RenderingControl/scpd.xml")) {
            return xml(Response.Status.OK, scpd(RENDERING_CONTROL_ACTIONS));
        }
        // The advertised eventSubURL is never handled, so SUBSCRIBE requests fall through to 404.
        // No control point gets LastChange events, as it would from a UPnP AVTransport.
        if (path.endsWith("/control") && session.getMethod() == Method.POST) {
            return control(session, path.startsWith("/AVTransport") ? AV_TRANSPORT : RENDERING_CONTROL);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
    }

    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                + "</serviceId><SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name
                + "/control</controlURL><eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    /**
     * The SCPD carries only argument names and directions. It has no serviceStateTable and no
     * relatedStateVariable, both of which UPnP service descriptions include.
     */
    private static String scpd(String[][] actions) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String[] action : actions) {
            xml.append("<action><name>").append(action[0]).append("</name><argumentList>");
            for (int direction = 1; direction <= 2; direction++) {
                for (String argument : action[direction].split(",")) {
                    if (!argument.isEmpty()) {
                        xml.append("<argument><name>").append(argument).append("</name><direction>")
                                .append(direction == 1 ? "in" : "out").append("</direction></argument>");
                    }
                }
            }
            xml.append("</argumentList></action>");
        }
        return xml.append("</actionList></scpd>").toString();
    }

    private Response control(IHTTPSession session, String serviceType) {
        Element call;
        Map<String, String> arguments = new LinkedHashMap<>();
        try {
            int length = Integer.parseInt(session.getHeaders().get("content-length"));
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = session.getInputStream().read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            Element soapBody = (Element) Device.parseXml(new ByteArrayInputStream(body, 0, read))
                    .getElementsByTagNameNS("*", "Body").item(0);
            call = firstElement(soapBody.getChildNodes());
            NodeList children = call.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element) {
                    arguments.put(children.item(i).getLocalName(), children.item(i).getTextContent());
                }
            }
        } catch (Exception e) {
            return fault(402, "Invalid Args");
        }
        String action = call.getLocalName();
        commands.add(action);
        System.out.println("StandInTv " + action + " " + arguments);
        Map<String, String> out = new LinkedHashMap<>();
        int error;
        synchronized (this) {
            lastArguments.put(action, arguments);
            try {
                error = perform(action, arguments, out);
            } catch (RuntimeException e) {
                error = 402;
            }
        }
        if (error != 0) {
            return fault(error, "Action failed");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\""
                + serviceType + "\">");
        for (Map.Entry<String, String> value : out.entrySet()) {
            xml.append('<').append(value.getKey()).append('>').append(Action.escape(value.getValue()))
                    .append("</").append(value.getKey()).append('>');
        }
        return xml(Response.Status.OK, xml.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString());
    }

    /** Carries out one action; 0 when done, else a UPnP error code. */
    private int perform(String action, Map<String, String> in, Map<String, String> out) {
        // InstanceID is never checked, so any instance is accepted here. A UPnP renderer answers
        // error 718 for an instance it does not have.
        switch (action) {
            case "SetAVTransportURI":
                TextureMediaPlayer opened = new TextureMediaPlayer();
                if (opened.open(String.valueOf(in.get("CurrentURI")), null) != 0) {
                    return 716;
                }
                player = opened;
                uri = in.get("CurrentURI");
                transportState = "STOPPED";
                return 0;
            case "Play":
            case "Pause":
            case "Stop":
            case "Seek":
                if (player == null) {
                    return 701;
                }
                if (action.equals("Play")) {
                    // The Speed argument is ignored, and playback runs at rate 1 whatever is
                    // asked.
                    player.start();
                    transportState = "PLAYING";
                } else if (action.equals("Pause")) {
                    player.pause();
                    transportState = "PAUSED_PLAYBACK";
                } else if (action.equals("Stop")) {
                    player.pause();
                    player.seekTo(0);
                    transportState = "STOPPED";
                } else {
                    // Unit is ignored and Target is read as H:MM:SS. A TRACK_NR target of 1 seeks
                    // to one second, and a non-numeric target ends as 402, not the seek-mode error
                    // a UPnP renderer gives.
                    player.seekTo(millis(String.valueOf(in.get("Target"))));
                }
                return 0;
            case "GetPositionInfo":
                String position = time(getPosition());
                out.put("Track", player == null ? "0" : "1");
                out.put("TrackDuration", time(player == null ? 0 : player.getDuration()));
                out.put("TrackMetaData", "");
                out.put("TrackURI", uri);
                out.put("RelTime", position);
                out.put("AbsTime", position);
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                return 0;
            case "GetTransportInfo":
                out.put("CurrentTransportState", getTransportState());
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                return 0;
            case "SetVolume":
                try {
                    // Channel is ignored, and any integer is kept, negative or above 100 included.
                    // RenderingControl declares an allowed range for Volume.
                    volume = Integer.parseInt(String.valueOf(in.get("DesiredVolume")).trim());
                } catch (NumberFormatException e) {
                    return 402;
                }
                return 0;
            case "GetVolume":
                out.put("CurrentVolume", Integer.toString(volume));
                return 0;
            default:
                return 401;
        }
    }

    private static Element firstElement(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return (Element) nodes.item(i);
            }
        }
        throw new IllegalArgumentException("no action");
    }

    /** "H:MM:SS" (optionally with a fraction) to milliseconds. */
    private static long millis(String time) {
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1000);
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static Response xml(Response.Status status, String text) {
        return newFixedLengthResponse(status, "text/xml; charset=\"utf-8\"", text);
    }

    private static Response fault(int code, String description) {
        return xml(Response.Status.INTERNAL_ERROR, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode><errorDescription>"
                + description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }
}
