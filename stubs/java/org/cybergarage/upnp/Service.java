// Stand-in for CyberLink's org.cybergarage.upnp.Service (not served): one service of a Device, its
// control URL and the actions its SCPD lists.
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class Service {

    private final String serviceType;
    private final String controlURL;
    private final List<Action> actions = new ArrayList<>();

    Service(String serviceType, String controlURL, Element scpd) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        NodeList actionList = scpd.getElementsByTagNameNS("*", "action");
        for (int i = 0; i < actionList.getLength(); i++) {
            actions.add(new Action(this, (Element) actionList.item(i)));
        }
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * This URL is already absolute, resolved against LOCATION, whereas CyberLink returns
     * controlURL exactly as the description writes it.
     */
    public String getControlURL() {
        return controlURL;
    }

    public Action getAction(String name) {
        for (Action action : actions) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
