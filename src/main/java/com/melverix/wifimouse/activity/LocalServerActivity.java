/*
 * Browses phone storage from root() in a list and hands a chosen file to a player. Directories
 * open in place; a file opens a picker of the UPnP renderers MediaController has found, whose
 * search starts in onCreate. Picking plays the file's phone-server address either in a local
 * viewer app or, through the application object, on LocalRenderActivity. FileBrowser and
 * FileAdapter share the activity's files list, which loadFiles clears and refills before giving
 * the list view a new adapter. onCreate assigns pathView and listView before building the browser
 * and loading, since both are used at once.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.melverix.wifimouse.util.ServerThread;
import com.melverix.wifimouse.widget.ListPickerDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.util.HomeMediaUtils;

public class LocalServerActivity extends Activity implements View.OnClickListener {
    private TextView pathView;
    private TextView titleView;
    /**
     * Holds the current directory; back presses and list clicks are routed through it.
     */
    private FileBrowser browser;

    /** The phone storage the file screens start at: "/sdcard", or the "sdcard.path" setting. */
    public static String root() {
        return System.getProperty("sdcard.path", "/sdcard");
    }

    /**
     * The address of a phone file on the phone's file server (ServerThread, port 38520), the path
     * form-encoded; e.g. "/sdcard/a b.mp3" gives ".../filename=%2Fsdcard%2Fa+b.mp3". Null when
     * the phone has no Wi-Fi address.
     */
    public static String fileUrl(String path) {
        String address = new HomeMediaUtils().wifiAddress();
        if (address == null) {
            return null;
        }
        return "http://" + address + ":" + ServerThread.PORT + "/filename=" + URLEncoder.encode(path);
    }
    private Activity activity;
    private ListView listView = null;
    /**
     * The one list behind the adapter and behind every click index; it is also the list handed
     * over for rendering.
     */
    private List<File> files = new ArrayList<File>();

    /**
     * Same theme rule as the render screen: "red" by default, and unknown names keep the layout
     * background.
     */
    private void applyTheme() {
        String theme = ConfigStore.getInstance(LocalServerActivity.this).getString("theme", "red");

        View head = findViewById(R.id.ll_general);

        if (theme.equals("blue"))
            head.setBackgroundResource(R.drawable.blue_bg);
        else if (theme.equals("red"))
            head.setBackgroundColor(Color.parseColor("#960001"));
        else if (theme.equals("dark"))
            head.setBackgroundColor(Color.parseColor("#000000"));
        else if (theme.equals("green"))
            head.setBackgroundResource(R.drawable.green_bg);
    }
    public class FileBrowser {
        private Context context;
        private File currentDir;

        /**
         * Writes the path label at once, so pathView must be set first; it does not list the
         * directory, which the caller does with loadFiles.
         */
        public FileBrowser(File startDir, Context ctx) {
            this.currentDir = startDir;
            this.context = ctx;
            pathView.setText(getString(R.string.dlna_path) + ": "+ currentDir.getPath());
        }

        private void loadFiles() {
            files.clear();
            File[] entries = currentDir.listFiles();
            // listFiles returns null for an unreadable or non-directory path. The list then stays
            // empty, and the adapter is replaced all the same. Entry order is whatever listFiles
            // returns.
            if (entries != null) {
                for (int i = 0; i < entries.length; i++)
                    files.add(entries[i]);
            }
            listView.setAdapter(new FileAdapter(context, files));
        }

        public void goUp() {
            // The back key comes here. Only the exact start path root() leaves the screen.
            if (currentDir.getPath().equals(root())) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                // Since openEntry only steps into listed children, climbing back returns to the
                // root() path before getParentFile can run out.
                currentDir = currentDir.getParentFile();
                loadFiles();
                pathView.setText(getString(R.string.dlna_path) + ": "+ currentDir.getPath());
            }
        }

        /**
         * The index is a position in files as shown; the pick listener captures it and reads the
         * list when the pick happens.
         */
        public void openEntry(final int index) {
            if (files.get(index).isDirectory()) {

                currentDir = files.get(index);
                pathView.setText(getString(R.string.dlna_path) + ": "+ currentDir.getPath());
                loadFiles();
            } else {

                final ListPickerDialog dialog = new ListPickerDialog(context);
                ArrayList<String> items = new ArrayList<String>();
                MediaController controller = MediaController.getDefault();
                // A snapshot of the renderers found so far, which may be empty early on, as the
                // search starts in onCreate. A picked position is looked up in this same list.
                final DeviceList renderers = controller.getRendererDeviceList();
                for (int i = 0; i < renderers.size(); i++) {
                    Device device = renderers.getDevice(i);
                    items.add(device.getFriendlyName());
                }
                dialog.setItems(items);
                dialog.setOnPickListener(new ListPickerDialog.OnPickListener() {
                    @Override
                    public void onPick(String tag, int position) {
                        dialog.dismiss();
                        String url = fileUrl(files.get(index).getPath());
                        // Without a Wi-Fi address there is no URL, so the pick does nothing, even
                        // for local play.
                        if (url == null) {
                            return;
                        }
                        Log.i("render to play URL:", url);

                        if (tag.equals("localplay")) {
                            try {
                                Intent intent = new Intent();
                                Uri uri = Uri.parse(url);
                                // The MIME type comes from the extension, audio first, then image,
                                // then video, else any type, so the system offers matching viewer
                                // apps.
                                if (isAudioFile(files.get(index).getPath()))
                                    intent.setDataAndType(uri, "audio/*");
                                else if (isImageFile(files.get(index).getPath()))
                                    intent.setDataAndType(uri, "image/*");
                                else if (isVideoFile(files.get(index).getPath()))
                                    intent.setDataAndType(uri, "video/*");
                                else
                                    intent.setDataAndType(uri, "*/*");
                                intent.setAction(Intent.ACTION_VIEW);


                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                            }


                        } else if (tag.equals("render")) {
                            // The application object carries the device, list and index to
                            // LocalRenderActivity, which reads them in its onCreate.
                            Device device = renderers.getDevice(position);
                            rmapplication application = (rmapplication) getApplication();
                            application.setRenderDevice(device);
                            application.setFileList(files);
                            application.setCurrentIndex(index);
                            Intent intent = new Intent(context, LocalRenderActivity.class);
                            startActivityForResult(intent, 105);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);



                            }
                        }
                    });
                // Open chooser dialog.

                dialog.show();


            }

        }

    }


    /**
     * Draws each entry of the shared list with its name and a type icon.
     */
    public class FileAdapter extends BaseAdapter {

        List<File> files;
        private Context context;
        private LayoutInflater inflater;

        public FileAdapter(Context c, List<File> files) {
            this.context = c;
            inflater = LayoutInflater.from(this.context);
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the File; callers use files directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused when the list view passes one back, so every field is set on each
            // call.
            if (view == null)
                view = inflater.inflate(R.layout.vlist_files, null);
            ImageView imgview = (ImageView)view.findViewById(R.id.img);
            TextView title_text =(TextView) view.findViewById(R.id.title);
                String title = files.get(position).getName();
                // Names over 35 characters keep the first 27 and the last 7 around "...", 37 in
                // all, so the extension stays visible; e.g. a 40-character name drops its middle
                // 6.
                int total_length = title.length();
                if(total_length > 35)
                    title_text.setText(title.substring(0, 27) + "..."+title.substring(total_length-7,total_length));
                else
                    title_text.setText(title);


            // The folder test comes first, so a directory named like "x.mp3" still gets the folder
            // icon.
            if(files.get(position).isDirectory())
                imgview.setImageResource(R.drawable.ic_folder_black_24dp);

            else if(isImageFile(files.get(position).getPath()))
                imgview.setImageResource(R.drawable.ic_panorama_black_24dp);
            else if (isAudioFile(files.get(position).getPath()))
                imgview.setImageResource(R.drawable.ic_audiotrack_black_24dp);
            else if (isVideoFile(files.get(position).getPath()))
                imgview.setImageResource(R.drawable.ic_movie_black_24dp);
            else
                imgview.setImageResource(R.drawable.ic_content_paste_black_24dp);

            return view;

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_mediaserver);
        activity = this;
        titleView = (TextView)findViewById(R.id.tv_main_title);
        pathView = (TextView)findViewById(R.id.tv_path);
        listView = (ListView) findViewById(R.id.lv_files);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                browser.openEntry(position);

            }

        });
        View backButton = findViewById(R.id.bt_media_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });

        titleView.setText(getString(R.string.dlna_myphone));
        applyTheme();
        // Browsing starts at root(), and goUp treats this exact path as the top.
        browser = new FileBrowser(new File(root()), this);
        browser.loadFiles();


        MediaController mediaController = MediaController.getDefault();
        // Starts the renderer discovery that the file picker's device list draws on.
        mediaController.search();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {
        // Back climbs one directory and leaves only at the top, as goUp decides; super is not
        // called, so the key does not finish the screen by itself.
        browser.goUp();


    }


    @Override
    public void onClick(View v) {
    }
    /**
     * Tests the text after the last dot, lowercased: "Photo.JPG" gives "jpg", true. With no dot
     * the whole string is tested, so a bare "png" also counts. Public and static because the
     * render screen uses it too.
     */
    public static boolean isImageFile(String path) {
        int lastDot = path.lastIndexOf(".");
        String ext = path.substring(lastDot + 1).toLowerCase();
        if (ext.compareTo("png") == 0 || ext.compareTo("jpg") == 0
                || ext.compareTo("gif") == 0 || ext.compareTo("jpeg") == 0
                || ext.compareTo("bmp") == 0 || ext.compareTo("jpe") == 0)
            return true;
        else
            return false;
    }
    /**
     * Same extension rule as isImageFile, for audio types.
     */
    private boolean isAudioFile(String path) {
        int lastDot = path.lastIndexOf(".");
        String ext = path.substring(lastDot + 1).toLowerCase();
        if (ext.compareTo("mp3") == 0 || ext.compareTo("wma") == 0
                || ext.compareTo("m3u") == 0 || ext.compareTo("m4a") == 0
                || ext.compareTo("m4b") == 0 || ext.compareTo("midi") == 0
                || ext.compareTo("mid") == 0)
            return true;
        else
            return false;
    }

    /**
     * Same extension rule as isImageFile, for video types.
     */
    private boolean isVideoFile(String path) {
        int lastDot = path.lastIndexOf(".");
        String ext = path.substring(lastDot + 1).toLowerCase();
        if (ext.compareTo("3gpp") == 0 || ext.compareTo("3gp") == 0
                || ext.compareTo("avi") == 0 || ext.compareTo("rm") == 0
                || ext.compareTo("rmvb") == 0 || ext.compareTo("mov") == 0
                || ext.compareTo("mp4") == 0 || ext.compareTo("mpeg") == 0
                || ext.compareTo("mpe") == 0 || ext.compareTo("wmv") == 0
                || ext.compareTo("asf") == 0 || ext.compareTo("flv") == 0
                || ext.compareTo("m4v") == 0 || ext.compareTo("mkv") == 0)
            return true;
        else
            return false;
    }
}
