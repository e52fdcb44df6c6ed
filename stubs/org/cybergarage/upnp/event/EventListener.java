// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
