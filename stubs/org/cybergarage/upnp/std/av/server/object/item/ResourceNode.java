// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.std.av.server.object.item;

/** A resource of a media item; its value is the resource's URL. */
public class ResourceNode {
    private String value;

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }
}
