// Stand-in replacement for the cybergarage UPnP library's ContainerNode (the library is not served here).
// A DIDL-Lite container; browse() returns one holding the browsed children.
package org.cybergarage.upnp.std.av.server.object.container;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ContainerNode extends ContentNode {
    private final List<ContentNode> children = new ArrayList<>();

    public ContainerNode(String id, String title, String upnpClass) {
        super(id, title, upnpClass);
    }

    @Override
    public boolean isContainerNode() {
        return true;
    }

    public int getNContentNodes() {
        return children.size();
    }

    public ContentNode getContentNode(int n) {
        return children.get(n);
    }

    public void addContentNode(ContentNode node) {
        children.add(node);
    }
}
