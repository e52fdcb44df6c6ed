// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device device);

    void deviceRemoved(Device device);
}
