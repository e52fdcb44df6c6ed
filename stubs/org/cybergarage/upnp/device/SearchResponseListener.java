// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
