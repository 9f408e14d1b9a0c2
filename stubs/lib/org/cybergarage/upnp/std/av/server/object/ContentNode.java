// Stand-in replacement for the cybergarage UPnP library's ContentNode (the library is not served here).
// One DIDL-Lite entry (container or item) as returned by MediaController.browse().
package org.cybergarage.upnp.std.av.server.object;

public abstract class ContentNode {
    private final String id;
    private final String title;
    private final String upnpClass;

    protected ContentNode(String id, String title, String upnpClass) {
        this.id = id;
        this.title = title;
        this.upnpClass = upnpClass;
    }

    /** The DIDL-Lite id attribute ("0" is the root). */
    public String getID() {
        return id;
    }

    /** dc:title */
    public String getTitle() {
        return title;
    }

    /** upnp:class, e.g. "object.item.audioItem.musicTrack" */
    public String getUPnPClass() {
        return upnpClass;
    }

    public boolean isContainerNode() {
        return false;
    }

    public boolean isItemNode() {
        return false;
    }
}
