// Stand-in for CyberLink's org.cybergarage.upnp.Action (not served): a UPnP action of a Service.
// postControlAction() sends the "in" arguments as a SOAP request to the service's control URL over
// HTTP and reads the "out" arguments from the answer.
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Action {

    private final Service service;
    private final String name;
    private final List<Argument> arguments = new ArrayList<>();

    Action(Service service, Element action) {
        this.service = service;
        name = Device.childText(action, "name");
        NodeList argumentList = action.getElementsByTagNameNS("*", "argument");
        for (int i = 0; i < argumentList.getLength(); i++) {
            Element argument = (Element) argumentList.item(i);
            arguments.add(new Argument(Device.childText(argument, "name"),
                    "in".equals(Device.childText(argument, "direction"))));
        }
    }

    public String getName() {
        return name;
    }

    public Argument getArgument(String argumentName) {
        for (Argument argument : arguments) {
            if (argument.getName().equals(argumentName)) {
                return argument;
            }
        }
        return null;
    }

    public void setArgumentValue(String argumentName, String value) {
        Argument argument = getArgument(argumentName);
        if (argument != null) {
            argument.setValue(value);
        }
    }

    public void setArgumentValue(String argumentName, int value) {
        setArgumentValue(argumentName, Integer.toString(value));
    }

    public String getArgumentValue(String argumentName) {
        Argument argument = getArgument(argumentName);
        return argument == null ? "" : argument.getValue();
    }

    /** True when the device carried the action out (HTTP 200); its "out" arguments are then set. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (Argument argument : arguments) {
            if (argument.isInDirection()) {
                body.append('<').append(argument.getName()).append('>').append(escape(argument.getValue()))
                        .append("</").append(argument.getName()).append('>');
            }
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(service.getControlURL()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A failed call leaves no error status in this stub, while CyberLink's Action records
            // the response status of the last control call so it can be read afterwards.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            Element answer;
            try (InputStream in = connection.getInputStream()) {
                answer = Device.parseXml(in).getDocumentElement();
            }
            for (Argument argument : arguments) {
                if (!argument.isInDirection()) {
                    argument.setValue(Device.childText(answer, argument.getName()));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
