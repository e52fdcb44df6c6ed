// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process. The network is this
// process: devices that are started are announced to the running control points (notify), and a
// search finds every started device (search response, then device added). A device that stops is
// removed from them. No sockets are opened.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    private static final List<Device> NETWORK = new ArrayList<>();
    private static final List<ControlPoint> RUNNING = new CopyOnWriteArrayList<>();
    private static final SSDPPacket LOCAL = new SSDPPacket("127.0.0.1");

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<SearchResponseListener> searchListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private long eventSeq;

    static void announce(Device device, boolean alive) {
        synchronized (NETWORK) {
            if (alive && !NETWORK.contains(device)) NETWORK.add(device);
            if (!alive) NETWORK.remove(device);
        }
        for (ControlPoint cp : RUNNING) {
            // These listeners run at once, on the thread that starts or stops the device.
            // CyberLink calls them from its own receiving threads.
            for (NotifyListener l : cp.notifyListeners) l.deviceNotifyReceived(LOCAL);
            if (alive) cp.add(device); else cp.remove(device);
        }
    }

    public boolean start() {
        // Here start only joins the running list. CyberLink's start also opens the SSDP sockets
        // and sends a first search, so in this stub devices already started are found only after
        // search is called.
        if (!RUNNING.contains(this)) RUNNING.add(this);
        return true;
    }

    public boolean stop() {
        RUNNING.remove(this);
        return true;
    }

    public void search() {
        List<Device> found;
        synchronized (NETWORK) {
            found = new ArrayList<>(NETWORK);
        }
        for (Device device : found) {
            for (SearchResponseListener l : searchListeners) l.deviceSearchResponseReceived(LOCAL);
            add(device);
        }
    }

    private void add(Device device) {
        synchronized (devices) {
            if (devices.put(device.getUDN(), device) != null) return;
        }
        for (DeviceChangeListener l : changeListeners) l.deviceAdded(device);
    }

    private void remove(Device device) {
        synchronized (devices) {
            if (devices.remove(device.getUDN()) == null) return;
        }
        for (DeviceChangeListener l : changeListeners) l.deviceRemoved(device);
    }

    public Device getDevice(String udn) {
        synchronized (devices) {
            return devices.get(udn);
        }
    }

    /** Sets the renderer's AVTransport and tells the event listeners its new TransportState. */
    protected void setTransport(Device device, String uri, String state) {
        device.setTransport(uri, state);
        for (EventListener l : eventListeners) l.eventNotifyReceived(device.getUDN(), ++eventSeq, "TransportState", state);
    }

    public void addNotifyListener(NotifyListener listener) { notifyListeners.add(listener); }

    public void addSearchResponseListener(SearchResponseListener listener) { searchListeners.add(listener); }

    public void addDeviceChangeListener(DeviceChangeListener listener) { changeListeners.add(listener); }

    public void addEventListener(EventListener listener) { eventListeners.add(listener); }
}
