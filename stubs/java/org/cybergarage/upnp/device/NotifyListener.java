// Stand-in for CyberLink's org.cybergarage.upnp.device.NotifyListener (not served): hears each
// SSDP NOTIFY (ssdp:alive, ssdp:byebye) the control point receives.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}
