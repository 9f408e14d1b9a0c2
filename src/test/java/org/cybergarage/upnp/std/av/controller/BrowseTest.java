package org.cybergarage.upnp.std.av.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.junit.Test;

import standin.MediaServerStandIn;

/** ContentDirectory Browse: the DIDL-Lite answer read into containers and items. */
public class BrowseTest {

    @Test
    public void readsContainersItemsAndTheFirstResourceThatIsNoThumbnail() throws Exception {
        File folder = Files.createTempDirectory("didl").toFile();
        new File(folder, "R&B").mkdir();
        new File(folder, "R&B/<tune>.mp3").createNewFile();
        new File(folder, "x.jpg").createNewFile();
        MediaServerStandIn server = new MediaServerStandIn(folder, "127.0.0.1:0", 0);
        server.start();
        try {
            Device dev = MediaController.loadDevice(server.getLocation());
            ContainerNode root = MediaController.getDefault().browse(dev, "0", false);
            assertEquals(2, root.getNContentNodes());
            ContentNode folderNode = root.getContentNode(0);
            assertTrue(folderNode.isContainerNode());
            assertEquals("R&B", folderNode.getTitle());
            ItemNode image = (ItemNode) root.getContentNode(1);
            assertEquals("object.item.imageItem.photo", image.getUPnPClass());
            assertTrue(image.getFirstResource().isImageClass(image.getUPnPClass()));
            assertTrue(image.getFirstResource().getURL().endsWith("/media/x.jpg"));

            ContentNode tune = MediaController.getDefault().browse(dev, folderNode.getID(), false).getContentNode(0);
            assertEquals("<tune>.mp3", tune.getTitle());
            assertTrue(tune.isItemNode());
        } finally {
            server.stop();
        }
    }
}
