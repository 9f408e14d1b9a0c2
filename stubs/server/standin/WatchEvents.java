// Stand-in for the watch, a device that cannot be had here: it builds the data events that the
// Wearable data API hands to a registered DataApi.DataListener, each a changed data item on a path
// whose data map holds the given strings. The library's own DataEventBuffer is backed by Play
// services' data holder, so this subclass hands out its events through iterator() instead.
package standin;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class WatchEvents extends DataEventBuffer {

    private final DataEvent event;

    /** One changed data item at path, with key set to value in its data map. */
    public WatchEvents(String path, String key, String value) {
        super(DataHolder.empty(0));
        DataMap map = new DataMap();
        map.putString(key, value);
        final Item item = new Item(Uri.parse("wear://watch" + path), map.toByteArray());
        event = new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return DataEvent.TYPE_CHANGED; }
            // freeze() returns this same object here, where the library returns a frozen copy.
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
    }

    /**
     * The library's buffer reads its events from the data holder, which is empty here, so only
     * iterator() yields this one event.
     */
    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(event).iterator();
    }

    private static class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        public Uri getUri() { return uri; }
        public byte[] getData() { return data; }
        public DataItem setData(byte[] data) { this.data = data; return this; }
        public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        public DataItem freeze() { return this; }
        public boolean isDataValid() { return true; }
    }
}
