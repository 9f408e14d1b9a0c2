/*
 * Browses a UPnP media server's content tree and lets the user play a chosen item on this phone or
 * on a renderer. onCreate finds the server whose friendly name matches the "devicename" extra and
 * starts a MediaBrowser on it. Each browse runs on a BrowseThread, which fetches the current
 * container's children through MediaController and hands them to the UI thread through the
 * handler. There, message 0 shows a progress dialog and message 1 rebinds the ContentAdapter. The
 * contentNodes list is one instance shared by the browser, the adapter and, when rendering, the
 * application object.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.ListPickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaServerActivity extends Activity implements View.OnClickListener {
    private Activity activity;

    private static AlertDialog alertDialog = null;
    private Device serverDevice = null;
    private TextView titleView;
    private TextView pathView;
    private ListView fileList = null;
    /**
     * This list is refilled in place rather than replaced, so the adapter and the application
     * object that hold it keep seeing the current folder.
     */
    private List<ContentNode> contentNodes = new ArrayList<>();
    private MediaBrowser browser;
    private Handler handler;
    private ProgressDialog progressDialog;

    /**
     * Holds navigation state for one server: currentId is the container on screen, idStack holds
     * the ids of its ancestors, and titleStack holds the titles of the containers entered from the
     * root down. The two stacks always grow and shrink together.
     */
    public class MediaBrowser {
        /**
         * "0" is the UPnP ContentDirectory root object id, and goBack treats it as the signal to
         * leave the screen.
         */
        private String currentId = "0";// root
        Stack<String> idStack = new Stack<>();
        Stack<String> titleStack = new Stack<>();
        private Device device;
        private Context context;
        String resourceUrl;

        /**
         * Binds an adapter over the shared list and resets the path to the bare label, but loads
         * nothing; the caller must start a browse to fill the root.
         */
        public MediaBrowser(final Context context, Device device) {
            currentId = "0";// always starts with root
            this.device = device;
            this.context = context;
            bindAdapter();
            idStack.clear();
            titleStack.clear();
            refreshPathText();
        }

        /**
         * Writes the dlna_path label, then joins titleStack with slashes. For example, titles
         * [Music, Rock] give "label: Music/Rock", and an empty stack leaves just the label and
         * colon.
         */
        private void refreshPathText() {
            pathView.setText(getString(R.string.dlna_path) + ": ");
            for (int i = 0; i < titleStack.size(); i++) {
                pathView.append(titleStack.get(i));
                if (i != titleStack.size() - 1) {
                    pathView.append("/");
                }
            }
        }

        public void bindAdapter() {
            fileList.setAdapter(new ContentAdapter(context, contentNodes));
        }

        /**
         * A tapped container is entered and browsed. A tapped item with a non-empty first-resource
         * URL opens a picker of renderer names. Positions at or past the list size are ignored.
         */
        public void openItem(final int position) {
            if (contentNodes == null || position >= contentNodes.size()) {
                return;
            }
            if (contentNodes.get(position).isContainerNode()) {// Container
                // save current
                idStack.push(currentId);
                // The parent id was pushed just above, before currentId is overwritten, so goBack
                // can restore it.
                currentId = contentNodes.get(position).getID();
                titleStack.push(contentNodes.get(position).getTitle());

                // The browse runs on another thread, so the path text changes at once while the
                // list refreshes later through message 1.
                startBrowseThread();// Load subsets
                refreshPathText();
            } else if (contentNodes.get(position).isItemNode()) {// Item
                final ResourceNode resource =
                        ((ItemNode) contentNodes.get(position)).getFirstResource();
                if (resource == null) {
                    return;
                }
                // Kept in a field because the pick listener reads it after this method has
                // returned.
                resourceUrl = resource.getURL();
                if (resourceUrl == null || resourceUrl.length() <= 0) {
                    return;
                }
                final String upnpClass = contentNodes.get(position).getUPnPClass();
                resource.setResType(upnpClass);
                resource.setResTitle(contentNodes.get(position).getTitle());

                final ListPickerDialog picker = new ListPickerDialog(context);

                final ArrayList<String> list = new ArrayList<String>();
                // Names are added in rendererList order, so the index the picker reports maps back
                // to the same device in the "render" branch.
                final DeviceList rendererList = MediaController.getDefault().getRendererDeviceList();

                for (int i = 0; i < rendererList.size(); i++) {
                    list.add(rendererList.getDevice(i).getFriendlyName());
                }

                picker.setItems(list);

                picker.setOnPickListener(new ListPickerDialog.OnPickListener() {

                    @Override
                    public void onPick(String tag, int index) {
                        picker.dismiss();
                        // A "localplay" tag hands the URL to any app through ACTION_VIEW, and
                        // "render" uses the picked index; any other tag only closes the picker.
                        if (tag.equals("localplay")) {
                            try {
                                Intent intent = new Intent();
                                Uri uri = Uri.parse(resourceUrl);
                                if (resource.isAudioClass(upnpClass)) {
                                    intent.setDataAndType(uri, "audio/*");
                                } else if (resource.isImageClass(upnpClass)) {
                                    intent.setDataAndType(uri, "image/*");
                                } else if (resource.isVideoClass(upnpClass)) {
                                    intent.setDataAndType(uri, "video/*");
                                } else {
                                    intent.setDataAndType(uri, "*/*");
                                }
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, getString(R.string.dlna_no_app_play),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag.equals("render")) {
                            Device renderDevice = rendererList.getDevice(index);
                            rmapplication myApp = (rmapplication) MediaServerActivity.this
                                    .getApplication();

                            // The device, the shared folder list and the tapped position go onto
                            // the application object, not into intent extras, before
                            // MediaRenderActivity starts.
                            myApp.setRenderDevice(renderDevice);
                            myApp.setContentNodes(contentNodes);
                            myApp.setCurrentIndex(position);
                            Intent intent = new Intent(context, MediaRenderActivity.class);
                            startActivityForResult(intent, 105);
                            MediaServerActivity.this.overridePendingTransition(
                                    R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }
                });

                picker.show();

            }
        }

        /**
         * Runs on the browse thread. It fetches the children of currentId, keeps every child
         * except one whose id is the root's, and posts the swap to the UI thread.
         */
        public void loadNodes() {
            ContainerNode node = MediaController.getDefault().browse(device, currentId, false);
            // contentNodes is the same list the adapter was given, so it is cleared and refilled
            // in place, on the UI thread where the list view reads it; the list view is rebound
            // once message 1 arrives.
            final List<ContentNode> loaded = new ArrayList<>();
            for (int i = 0; i < node.getNContentNodes(); i++) {
                ContentNode cNode = node.getContentNode(i);
                if (!cNode.getID().equals("0")) {
                    loaded.add(cNode);
                }
            }
            // Posted before BrowseThread sends message 1 on the same handler, so the refill runs
            // ahead of the rebind.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentNodes.clear();
                    contentNodes.addAll(loaded);
                }
            });
        }

        /**
         * Each call starts a new BrowseThread that loads whatever currentId holds when it runs, so
         * currentId must be set before calling.
         */
        public void startBrowseThread() {
            BrowseThread t = new BrowseThread();
            t.start();
        }

        /**
         * At the root, the screen closes with a slide-right animation. Deeper down, the parent id
         * and the current title are popped together and the parent is browsed again. For example,
         * after opening Music and then Rock, one back shows Music and a second shows the root.
         */
        public void goBack() {
            if (currentId.equals("0")) {
                MediaServerActivity.this.finish();
                MediaServerActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }
            if (!idStack.empty()) {
                currentId = idStack.pop();
                titleStack.pop();
                startBrowseThread();
                refreshPathText();
            }
        }
    }

    /**
     * Keeps the blocking browse request off the UI thread.
     */
    public class BrowseThread extends Thread {
        @Override
        public void run() {
            try {
                // Message 0 shows the progress dialog before the browse starts, and message 1
                // dismisses it and rebinds the adapter after loadNodes returns or fails.
                handler.sendEmptyMessage(0);
                // Uses the browser field, so the browser must exist before this thread starts.
                browser.loadNodes();
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Created on the UI thread in onCreate, so both messages run there. Message 1 relies on
     * message 0 having created progressDialog first, which the order of sends in BrowseThread
     * provides. This must run before any browse starts.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(getString(R.string.app_name));
                        progressDialog.show();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        // A fresh adapter over the refilled list makes the list view redraw.
                        browser.bindAdapter();
                        break;
                }
            }
        };
    }

    /**
     * Reads the "theme" preference, defaulting to "red". Blue and green use background drawables,
     * red and dark use solid colours, and any other value leaves the layout's own background.
     */
    private void applyTheme() {
        ConfigStore sp = ConfigStore.getInstance(this);
        String theme = sp.getString("theme", "red");
        View ll_general = findViewById(R.id.ll_general);
        if (theme.equals("blue")) {
            ll_general.setBackgroundResource(R.drawable.blue_bg);
        } else if (theme.equals("red")) {
            ll_general.setBackgroundColor(Color.parseColor("#960001"));
        } else if (theme.equals("dark")) {
            ll_general.setBackgroundColor(Color.parseColor("#000000"));
        } else if (theme.equals("green")) {
            ll_general.setBackgroundResource(R.drawable.green_bg);
        }
    }

    /**
     * The title feature is requested before setContentView, and the handler is created before a
     * browse can start. A browser is made only when the controller's current server list holds the
     * requested name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediaserver);

        activity = this;

        titleView = (TextView) findViewById(R.id.tv_main_title);
        pathView = (TextView) findViewById(R.id.tv_path);
        fileList = (ListView) findViewById(R.id.lv_files);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing when no server was found.
                if (browser != null) {
                    browser.openItem(position);
                }
            }
        });

        // This button always closes the screen, unlike the system back key, which walks up
        // folders.
        findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaServerActivity.this.finish();
                MediaServerActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        String deviceName = getIntent().getStringExtra("devicename");
        titleView.setText(deviceName);

        initHandler();
        applyTheme();

        DeviceList dlist = MediaController.getDefault().getServerDeviceList();
        for (int i = 0; i < dlist.size(); i++) {
            // Matching uses the exact friendly name, and the first match wins.
            if (deviceName.equals(dlist.getDevice(i).getFriendlyName())) {
                serverDevice = dlist.getDevice(i);
                break;
            }
        }

        if (serverDevice != null) {
            browser = new MediaBrowser(this, serverDevice);
            browser.startBrowseThread();
        }

        // The search runs after the lookup, so it does not change which server this screen opens.
        MediaController.getDefault().search();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MediaServerActivity", "onresume");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // With no server found there is no browser, and back just closes the screen.
        if (browser == null) {
            finish();
            return;
        }
        // Otherwise back climbs one folder and closes the screen only from the root.
        browser.goBack();
    }

    /**
     * Shows each node as a title and a type icon. getItem and getItemId both return the position
     * itself.
     */
    public class ContentAdapter extends BaseAdapter {

        private List<ContentNode> nodes;
        private LayoutInflater inflater;
        private Context context;

        public ContentAdapter(Context context, List<ContentNode> nodes) {
            this.nodes = nodes;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every call sets both the text and the icon to overwrite stale
            // values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vlist_files, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.img);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            String szTitle = nodes.get(position).getTitle();

            // Titles over 35 characters keep the first 27 and the last 7 around "...", giving 37
            // characters. For example, a 40-character title loses the characters at indexes 27
            // through 32.
            final int strLen = szTitle.length();
            final int MAX_FILENAME_LENGTH = 35;
            final int LEFT_FILENAME_LENGTH = 27;
            final int RIGHT_FILENAME_LENGTH = 7;
            if (strLen > MAX_FILENAME_LENGTH) {
                String strFilename = szTitle.substring(0,LEFT_FILENAME_LENGTH)
                        + "..."
                        +szTitle.substring(strLen - RIGHT_FILENAME_LENGTH, strLen);
                title.setText(strFilename);
            } else {
                title.setText(szTitle);
            }

            // Containers get a folder icon. Items are checked against image, then audio, then
            // video classes of their first resource, and get a generic icon when there is no
            // resource or no match.
            if (nodes.get(position).isContainerNode()) {
                image.setImageResource(R.drawable.ic_folder_black_24dp);
            } else {
                ResourceNode resource =
                        ((ItemNode) contentNodes.get(position)).getFirstResource();
                String upnpClass = contentNodes.get(position).getUPnPClass();
                if (resource == null) {
                    image.setImageResource(R.drawable.ic_content_paste_black_24dp);
                } else if (resource.isImageClass(upnpClass)) {
                    image.setImageResource(R.drawable.ic_panorama_black_24dp);
                } else if (resource.isAudioClass(upnpClass)) {
                    image.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                } else if (resource.isVideoClass(upnpClass)) {
                    image.setImageResource(R.drawable.ic_movie_black_24dp);
                } else {
                    image.setImageResource(R.drawable.ic_content_paste_black_24dp);
                }
            }
            return convertView;
        }

    }

}
