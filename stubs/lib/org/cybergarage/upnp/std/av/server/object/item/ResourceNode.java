// Stand-in replacement for the cybergarage UPnP library's ResourceNode (the library is not served here).
// One DIDL-Lite <res>: its text is the URL, its protocolInfo is kept as given.
// The app passes the item's upnp:class to isImageClass/isAudioClass/isVideoClass, so they test that
// string's prefix (UPnP AV classes object.item.imageItem / audioItem / videoItem).
package org.cybergarage.upnp.std.av.server.object.item;

public class ResourceNode {
    private final String url;
    private final String protocolInfo;
    private String resType;
    private String resTitle;

    public ResourceNode(String url, String protocolInfo) {
        this.url = url;
        this.protocolInfo = protocolInfo;
    }

    public String getURL() {
        return url;
    }

    /** True when protocolInfo names a DLNA thumbnail profile (JPEG_TN, PNG_TN, ...). */
    boolean isThumbnail() {
        return protocolInfo != null && protocolInfo.contains("_TN");
    }

    /** Stored only; the app never reads it back. */
    public void setResType(String type) {
        this.resType = type;
    }

    /** Stored only; the app never reads it back. */
    public void setResTitle(String title) {
        this.resTitle = title;
    }

    public boolean isImageClass(String upnpClass) {
        return upnpClass != null && upnpClass.startsWith("object.item.imageItem");
    }

    public boolean isAudioClass(String upnpClass) {
        return upnpClass != null && upnpClass.startsWith("object.item.audioItem");
    }

    public boolean isVideoClass(String upnpClass) {
        return upnpClass != null && upnpClass.startsWith("object.item.videoItem");
    }
}
