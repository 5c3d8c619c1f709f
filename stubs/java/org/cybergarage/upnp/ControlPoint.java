// Stand-in for CyberLink's org.cybergarage.upnp.ControlPoint (not served): a small UPnP control
// point. It sends SSDP M-SEARCH (upnp:rootdevice) to 239.255.255.250 on the loopback interface,
// listens there for NOTIFY ssdp:alive / ssdp:byebye, loads each answering device's description and
// service descriptions over HTTP (Device) and tells its DeviceChangeListeners. The SSDP port is
// 1900, or the system property upnp.ssdp.port, so that runs on one machine can keep apart.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {

    public static final String SSDP_ADDRESS = "239.255.255.250";

    private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private MulticastSocket notifySocket;
    private MulticastSocket searchSocket;

    public static int ssdpPort() {
        return Integer.getInteger("upnp.ssdp.port", 1900);
    }

    /** A socket on the SSDP port that has joined the SSDP group on the loopback interface. */
    public static MulticastSocket joinSsdpGroup() throws IOException {
        MulticastSocket socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ssdpPort()));
        socket.setNetworkInterface(loopback());
        socket.joinGroup(new InetSocketAddress(SSDP_ADDRESS, ssdpPort()), loopback());
        return socket;
    }

    /** Sends an SSDP message to the group on the loopback interface. */
    public static void sendToGroup(MulticastSocket socket, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(SSDP_ADDRESS), ssdpPort()));
    }

    private static NetworkInterface loopback() throws IOException {
        return NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.add(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.add(listener);
    }

    /** Kept; the stand-in subscribes to no service events. */
    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * This stub opens only the two SSDP sockets on the loopback interface and no HTTP server for
     * event subscriptions, which CyberLink's start also sets up.
     */
    public synchronized boolean start() {
        stop();
        try {
            notifySocket = joinSsdpGroup();
            searchSocket = new MulticastSocket(0);
            searchSocket.setNetworkInterface(loopback());
        } catch (IOException e) {
            stop();
            return false;
        }
        listen(notifySocket);
        listen(searchSocket);
        search();
        return true;
    }

    public synchronized void search() {
        if (searchSocket == null) {
            return;
        }
        try {
            sendToGroup(searchSocket, "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + ssdpPort()
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: upnp:rootdevice\r\n\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean stop() {
        if (notifySocket != null) {
            notifySocket.close();
            notifySocket = null;
        }
        if (searchSocket != null) {
            searchSocket.close();
            searchSocket = null;
        }
        devices.clear();
        return true;
    }

    private void listen(final MulticastSocket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(datagram);
                    } catch (IOException e) {
                        return;
                    }
                    received(socket, new SSDPPacket(datagram));
                }
            }
        }, "ControlPoint-ssdp");
        thread.setDaemon(true);
        thread.start();
    }

    private void received(MulticastSocket socket, SSDPPacket packet) {
        String start = packet.getStartLine();
        String udn = packet.getHeaderValue("USN").split("::")[0];
        if (start.startsWith("HTTP/1.1 200")) {
            for (SearchResponseListener listener : searchResponseListeners) {
                listener.deviceSearchResponseReceived(packet);
            }
            added(socket, udn, packet.getHeaderValue("LOCATION"));
        } else if (start.startsWith("NOTIFY")) {
            for (NotifyListener listener : notifyListeners) {
                listener.deviceNotifyReceived(packet);
            }
            // In this stub a device leaves the map only on ssdp:byebye or stop, so a device that
            // goes quiet stays listed; CyberLink also drops devices whose announced lease has run
            // out.
            if ("ssdp:byebye".equals(packet.getHeaderValue("NTS"))) {
                Device gone = devices.remove(udn);
                if (gone != null) {
                    for (DeviceChangeListener listener : deviceChangeListeners) {
                        listener.deviceRemoved(gone);
                    }
                }
            } else {
                added(socket, udn, packet.getHeaderValue("LOCATION"));
            }
        }
    }

    private void added(MulticastSocket socket, String udn, String location) {
        if (udn.isEmpty() || devices.containsKey(udn)) {
            return;
        }
        Device device;
        try {
            device = Device.load(location);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        synchronized (this) {
            // a load still under way when the control point stopped (or started again) adds nothing
            if (!socket.isClosed() && devices.putIfAbsent(device.getUDN(), device) == null) {
                for (DeviceChangeListener listener : deviceChangeListeners) {
                    listener.deviceAdded(device);
                }
            }
        }
    }
}
