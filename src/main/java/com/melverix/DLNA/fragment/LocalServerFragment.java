/*
 * Lets the user browse local folders, starting from LocalServerActivity.root(), and open a tapped
 * file either in another app on the device or on a DLNA renderer. FilesData holds the current
 * directory and refills the shared lfiles list, and FilesAdapter draws one row per entry of that
 * list, so list positions and lfiles indexes always match. A renderer dialog sets isLocalPlay and
 * stores the chosen device on the rmapplication object. Entering a folder, or backing out at the
 * top, updates the application's browse-top flag.
 */
package com.melverix.DLNA.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimouse.activity.LocalRenderActivity;
import com.melverix.wifimouse.activity.LocalServerActivity;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;

public class LocalServerFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by FilesData and every FilesAdapter. show_files clears and refills it in place, and
     * click() reads it by the tapped row position.
     */
    private List<File> lfiles = new ArrayList<>();
    private ListView folderView;
    private Handler handle;
    private FilesData fdata;
    private Activity mContext;
    private MediaController mController;
    private TextView tv_path;

    /**
     * The extension is the text after the last dot, lowercased, so "Song.MP3" gives "mp3" and
     * returns true. With no dot, lastIndexOf gives -1 and the whole string is compared. Callers
     * pass full paths, so "a.dir/readme" tests "dir/readme" and matches nothing.
     */
    private boolean if_audio(String filename) {
        String ftype = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
        if (ftype.compareTo("mp3") == 0 || ftype.compareTo("wma") == 0 || ftype.compareTo("m3u") == 0
                || ftype.compareTo("m4a") == 0 || ftype.compareTo("m4b") == 0 || ftype.compareTo("midi") == 0
                || ftype.compareTo("mid") == 0)
            return true;
        else
            return false;
    }

    /**
     * Uses the same extension rule as if_audio. The three type lists share no entry, so the order
     * in which callers test them never changes the result.
     */
    private boolean if_video(String filename) {
        String ftype = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
        if (ftype.compareTo("3gpp") == 0
                || ftype.compareTo("3gp") == 0
                || ftype.compareTo("avi") == 0
                || ftype.compareTo("rm") == 0
                || ftype.compareTo("rmvb") == 0
                || ftype.compareTo("mov") == 0
                || ftype.compareTo("mp4") == 0
                || ftype.compareTo("mpeg") == 0
                || ftype.compareTo("mpe") == 0
                || ftype.compareTo("wmv") == 0 || ftype.compareTo("asf") == 0 || ftype.compareTo("flv") == 0
                || ftype.compareTo("m4v") == 0
                || ftype.compareTo("mkv") == 0)
            return true;
        else
            return false;
    }

    /**
     * The adapter tests this check first, to choose a Picasso thumbnail over a fixed icon.
     */
    public boolean if_image(String filename) {
        String ftype = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
        if (ftype.compareTo("png") == 0
                || ftype.compareTo("jpg") == 0
                || ftype.compareTo("gif") == 0
                || ftype.compareTo("jpeg") == 0
                || ftype.compareTo("bmp") == 0
                || ftype.compareTo("jpe") == 0)
            return true;
        else
            return false;
    }

    /**
     * Chooses between a VIEW intent on this device (true) and LocalRenderActivity (false).
     * onCreate sets it from the renderer list and the dialog changes it. It is not read back from
     * ConfigStore in this code.
     */
    private boolean isLocalPlay = true;

    /**
     * Delegates to FilesData.back(). fdata is only assigned in onViewCreated, so this relies on
     * the view having been created.
     */
    public void onBackPressed() {
        fdata.back();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        // Browsing always begins at root(), so the browse-top flag starts true.
        rmapplication app = (rmapplication) mContext.getApplication();
        mController = app.getMediaController();
        app.setBrowseTop(true);
        // Remote play is chosen only if the device held by the application is still among the
        // controller's renderers, matched by UDN. With no stored device, or no match, isLocalPlay
        // stays true.
        if (app.getRenderDevice() != null) {
            DeviceList devicesList = mController.getRendererDeviceList();
            for (int i = 0; i < devicesList.size(); i++) {
                if (app.getRenderDevice().getUDN().equals(devicesList.getDevice(i).getUDN())) {
                    isLocalPlay = false;
                    break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediaserver, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private View ll_renderer;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ll_renderer = view.findViewById(R.id.ll_renderer);
        ll_renderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the dialog handler indexes the same list the names were built from,
                // even if the controller's list changes while the dialog is open.
                final DeviceList devices = mController.getRendererDeviceList();
                // One more slot than there are renderers. For example, two renderers give three
                // items: "Local play", then the two friendly names.
                String[] itemlist = new String[devices.size() + 1];
                itemlist[0] = "Local play";
                for (int i = 0; i < devices.size(); i++) {
                    itemlist[i + 1] = devices.getDevice(i).getFriendlyName();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Choice renderer:").setItems(itemlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            isLocalPlay = true;
                            ConfigStore.getInstance(getActivity()).putBoolean("isLocalPlay", true);

                        } else {
                            isLocalPlay = false;
                            ConfigStore.getInstance(getActivity()).putBoolean("isLocalPlay", false);
                            // Subtract one because slot 0 of the dialog list is "Local play". The
                            // device comes from the list the dialog was built from.
                            Device device = devices.getDevice(which - 1);
                            rmapplication app = (rmapplication) mContext.getApplication();
                            // Stored on the application, where onCreate looks it up again by UDN
                            // the next time the fragment is created.
                            app.setRenderDevice(device);
                        }
                    }
                });
                dialog.create().show();
            }
        });
        tv_path = (TextView) view.findViewById(R.id.tv_path);
        folderView = (ListView) view.findViewById(R.id.lv_files);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter is built over lfiles, so the row position is the
                // lfiles index.
                fdata.click(position);
            }
        });
        // This must run after tv_path is looked up, because the FilesData constructor writes the
        // path label. Browsing starts at root(), the exact path back() treats as the top.
        fdata = new FilesData(new File(LocalServerActivity.root()), getActivity());
        fdata.show_files();
    }

    /**
     * getItem returns the position, not the File. Rows look files up in fileList themselves.
     */
    public class FilesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<File> fileList;
        private Context mContext;

        public FilesAdapter(Context c, List<File> fl) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            fileList = fl;
        }

        public int getCount() {
            return fileList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row when one is given. Each call resets both the image and the
         * title, so no stale content from the row's earlier use remains.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.vlist_files, null);

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // A recycled row may still wait for the thumbnail of the row it showed before.
            Picasso.with(mContext).cancelRequest(img);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            String name = fileList.get(position).getName();

            int length = name.length();
            // Names up to 35 characters are shown whole. A 40-character name becomes its first 27
            // characters, "...", and its last 7 characters (37 in all), so the extension stays
            // visible.
            if (length > 35) {
                name = name.substring(0, 27) + "..." + name.substring(length - 7, length);
            }

            title.setText(name);

            if (fileList.get(position).isDirectory())
                img.setImageResource(R.drawable.ic_folder_black_24dp);
            else {
                if (if_image(fileList.get(position).getPath())) {
                    // Decodes the image file into a 168x128 center crop and shows the placeholder
                    // icon until it is ready.
                    Picasso
                            .with(mContext)
                            .load(fileList.get(position))
                            .resize(168, 128)
                            .centerCrop()
                            .placeholder(R.drawable.ic_panorama_black_24dp)
                            .into(img);
                } else if (if_audio(fileList.get(position).getPath()))
                    img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                else if (if_video(fileList.get(position).getPath()))
                    img.setImageResource(R.drawable.ic_movie_black_24dp);
                else
                    img.setImageResource(R.drawable.ic_content_paste_black_24dp);
            }

            return convertView;
        }
    }

    /**
     * Tracks the directory being shown. The constructor only sets the path label, so show_files()
     * must be called to fill the list.
     */
    public class FilesData {
        private Context mContext;
        private File curFile;

        public FilesData(File dirfile, Context c) {
            curFile = dirfile;
            mContext = c;
            tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());
        }

        private void show_files() {
            lfiles.clear();
            // Removes the old entries first, so the list only ever holds the children of curFile.
            File[] list = curFile.listFiles();
            // listFiles() returns null for an unreadable path or one that is not a directory. The
            // adapter is then replaced all the same, over the empty list.
            if (list != null) {
                // Files sort by their abstract pathname, which for siblings means by name. Names
                // starting with a dot are then skipped.
                Arrays.sort(list);
                for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().startsWith("."))//去除隐藏文件
                        continue;
                    lfiles.add(list[i]);
                }
            }
            // A new adapter is set on every call, which rebinds the ListView to the refilled
            // lfiles.
            folderView.setAdapter(new FilesAdapter(mContext, lfiles));
        }

        public void back() {
            // The top is detected by an exact string match with root(). At the top, back only sets
            // the browse-top flag and leaves the listing unchanged.
            if (curFile.getPath().equals(LocalServerActivity.root())) {
                rmapplication app = (rmapplication) getActivity().getApplication();
                app.setBrowseTop(true);
                return;
            } else {
                // Moves up one level, relists the folder, then updates the label to the new path.
                curFile = curFile.getParentFile();
                show_files();
                tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());
            }
        }

        /**
         * A directory is entered. For a file, a URL is built, and a null URL makes the tap do
         * nothing.
         */
        public void click(int position) {
            if (lfiles.get(position).isDirectory()) {
                curFile = lfiles.get(position);
                tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());
                rmapplication app = (rmapplication) getActivity().getApplication();
                // Entering any subfolder clears the browse-top flag, and back() sets it again only
                // at root().
                app.setBrowseTop(false);
                show_files();
            } else {
                //file we can handle with
                // The file is served over HTTP on this device's Wi-Fi address at port 38520.
                // The same URL is used for local and remote play.
                String url = LocalServerActivity.fileUrl(lfiles.get(position).getPath());
                if (url != null) {
                    Log.i("render to play URL:", url);
                    if (isLocalPlay) {
                        try {
                            Uri uri;
                            // autoPlay is added in both branches, for the viewer and for
                            // LocalRenderActivity.
                            Intent it = new Intent().putExtra("autoPlay", true);
                            uri = Uri.parse(url);
                            if (if_audio(lfiles.get(position).getPath()))
                                it.setDataAndType(uri, "audio/*");
                            else if (if_image(lfiles.get(position).getPath()))
                                it.setDataAndType(uri, "image/*");
                            else if (if_video(lfiles.get(position).getPath()))
                                it.setDataAndType(uri, "video/*");
                            else
                                it.setDataAndType(uri, "*/*");

                            it.setAction("android.intent.action.VIEW");
                            // startActivity throws when no installed app handles the intent. The
                            // catch turns that into a toast.
                            startActivity(it);
                        } catch (Exception e) {
                            Toast.makeText(mContext, getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        rmapplication app = (rmapplication) getActivity().getApplication();
                        // Hands the renderer screen the whole current listing and the tapped
                        // index, so it can start at the chosen file.
                        app.setFileList(lfiles);
                        app.setCurrentIndex(position);
                        // Request code 105 identifies this launch in any result callback.
                        startActivityForResult(new Intent(mContext, LocalRenderActivity.class)
                                .putExtra("autoPlay", true), 105);
                        // Called just after starting the activity, so the slide animation applies
                        // to this transition.
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        }
    }
}
