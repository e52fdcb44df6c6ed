// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp.std.av): the control point of a
// media renderer's AVTransport, in-process (see ControlPoint): play hands the renderer the
// item's URL and starts it, stop stops it.
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class MediaController extends ControlPoint {
    public boolean play(Device device, ItemNode item) {
        if (device == null || item == null || item.getNResourceNodes() == 0) return false;
        setTransport(device, item.getResourceNode(0).getValue(), "PLAYING");
        return true;
    }

    public boolean stop(Device device) {
        if (device == null) return false;
        setTransport(device, null, "STOPPED");
        return true;
    }
}
