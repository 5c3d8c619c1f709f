// Stand-in for CyberLink's org.cybergarage.upnp.Argument (not served): one argument of an Action,
// "in" (sent) or "out" (answered), with its current value.
package org.cybergarage.upnp;

public class Argument {

    private final String name;
    private final boolean in;
    private String value = "";

    Argument(String name, boolean in) {
        this.name = name;
        this.in = in;
    }

    public String getName() {
        return name;
    }

    public boolean isInDirection() {
        return in;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
