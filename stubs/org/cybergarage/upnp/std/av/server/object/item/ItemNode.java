// Stand-in for CyberLink for Java UPnP (org.cybergarage.upnp), in-process: see ControlPoint.
package org.cybergarage.upnp.std.av.server.object.item;

import java.util.ArrayList;
import java.util.List;

/** A media item with its resources. */
public class ItemNode {
    private final List<ResourceNode> resources = new ArrayList<>();

    public void addResourceNode(ResourceNode resource) { resources.add(resource); }

    public int getNResourceNodes() { return resources.size(); }

    public ResourceNode getResourceNode(int index) { return resources.get(index); }
}
