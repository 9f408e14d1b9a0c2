// Stand-in replacement for the cybergarage UPnP library's ItemNode (the library is not served here).
// A DIDL-Lite item with its <res> elements in document order.
package org.cybergarage.upnp.std.av.server.object.item;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ItemNode extends ContentNode {
    private final List<ResourceNode> resources = new ArrayList<>();

    public ItemNode(String id, String title, String upnpClass) {
        super(id, title, upnpClass);
    }

    @Override
    public boolean isItemNode() {
        return true;
    }

    public void addResource(ResourceNode res) {
        resources.add(res);
    }

    /** The first <res> that is not a thumbnail (DLNA.ORG_PN=..._TN in protocolInfo), or null. */
    public ResourceNode getFirstResource() {
        for (ResourceNode res : resources) {
            if (!res.isThumbnail()) {
                return res;
            }
        }
        return null;
    }
}
