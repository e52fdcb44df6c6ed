// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.ssdp;

public class SSDPPacket {
    private final String remoteAddress;

    public SSDPPacket(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddress() { return remoteAddress; }
}
