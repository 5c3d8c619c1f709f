// Stand-in for CyberLink's org.cybergarage.upnp.ssdp.SSDPPacket (not served): one SSDP datagram
// (M-SEARCH, its answer, or NOTIFY) with its sender and header lines.
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class SSDPPacket {

    private final String text;
    private final SocketAddress sender;

    public SSDPPacket(DatagramPacket packet) {
        text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        sender = packet.getSocketAddress();
    }

    /** The first line: "M-SEARCH * HTTP/1.1", "NOTIFY * HTTP/1.1" or "HTTP/1.1 200 OK". */
    public String getStartLine() {
        return text.split("\r\n", 2)[0];
    }

    /** The value of a header line (name in any case), or "" when it has none. */
    public String getHeaderValue(String name) {
        for (String line : text.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    public SocketAddress getSender() {
        return sender;
    }
}
