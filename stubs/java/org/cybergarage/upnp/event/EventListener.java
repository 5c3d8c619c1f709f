// Stand-in for CyberLink's org.cybergarage.upnp.event.EventListener (not served): hears GENA event
// notifications of subscribed services. The stand-in control point subscribes to none.
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
