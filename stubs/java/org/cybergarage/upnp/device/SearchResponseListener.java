// Stand-in for CyberLink's org.cybergarage.upnp.device.SearchResponseListener (not served): hears
// each answer to the control point's M-SEARCH.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
