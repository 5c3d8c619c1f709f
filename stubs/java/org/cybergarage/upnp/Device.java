// Stand-in for CyberLink's org.cybergarage.upnp.Device (not served): a device found by the
// ControlPoint, read from its description (deviceType, friendlyName, UDN, services) and its
// services' SCPDs (actions and their arguments), all fetched over HTTP from its LOCATION.
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {

    private final String location;
    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    private final List<Service> services = new ArrayList<>();

    private Device(String location, Element device) throws Exception {
        this.location = location;
        deviceType = childText(device, "deviceType");
        friendlyName = childText(device, "friendlyName");
        udn = childText(device, "UDN");
        // Every service element anywhere below this device is taken, including those of nested
        // devices, so all of them land in this one Device. CyberLink instead keeps embedded
        // devices as Devices of their own, each listing only its own services.
        NodeList serviceList = device.getElementsByTagName("service");
        for (int i = 0; i < serviceList.getLength(); i++) {
            Element service = (Element) serviceList.item(i);
            URL base = new URL(location);
            Element scpd = readXml(new URL(base, childText(service, "SCPDURL")).toString()).getDocumentElement();
            services.add(new Service(childText(service, "serviceType"),
                    new URL(base, childText(service, "controlURL")).toString(), scpd));
        }
    }

    static Device load(String location) throws Exception {
        Document description = readXml(location);
        return new Device(location, (Element) description.getElementsByTagName("device").item(0));
    }

    public static Document readXml(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return parseXml(in);
        }
    }

    public static Document parseXml(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** Text of the first descendant element with this local name, or "". */
    public static String childText(Element parent, String name) {
        NodeList found = parent.getElementsByTagNameNS("*", name);
        return found.getLength() > 0 ? found.item(0).getTextContent().trim() : "";
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public String getLocation() {
        return location;
    }

    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /** The action of this name in any of the device's services, or null. */
    public Action getAction(String name) {
        for (Service service : services) {
            Action action = service.getAction(name);
            if (action != null) {
                return action;
            }
        }
        return null;
    }
}
