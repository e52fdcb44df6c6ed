// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: a UPnP device. A
// device that is started is on the (in-process) network, where control points find it; a media
// renderer keeps the AVTransport URI and state that control points set.
package org.cybergarage.upnp;

public class Device {
    private final String udn;
    private final String friendlyName;
    private final String deviceType;
    private String transportURI;
    private String transportState = "NO_MEDIA_PRESENT";

    public Device(String udn, String friendlyName, String deviceType) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
    }

    public String getUDN() { return udn; }

    public String getFriendlyName() { return friendlyName; }

    public String getDeviceType() { return deviceType; }

    public synchronized String getTransportURI() { return transportURI; }

    public synchronized String getTransportState() { return transportState; }

    synchronized void setTransport(String uri, String state) {
        if (uri != null) transportURI = uri;
        transportState = state;
    }

    public boolean start() {
        ControlPoint.announce(this, true);
        return true;
    }

    public boolean stop() {
        ControlPoint.announce(this, false);
        return true;
    }
}
