/*
 * Lists the folders and media items of a UPnP media server and opens a chosen item either locally
 * or on a chosen renderer. The shareData helper keeps the current container id and stacks of
 * parent ids and titles. Its click and back methods change those and start a shareDataThread,
 * which browses the server off the main thread and hands the result back through the Handler,
 * which then binds a ShareAdapter over the shared cnList. The controller, server, renderer and
 * browse-top flag come from the application object in onCreate, which must run before
 * onViewCreated builds shareData.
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
import android.os.Message;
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

import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.squareup.picasso.Picasso;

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

public class MediaServerFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the application in onCreate; used both for browsing the server and for listing
     * renderers.
     */
    private MediaController mController;
    private Activity mContext;
    /**
     * When the application holds no server, no shareData is built and the list stays empty.
     */
    private Device serverDevice = null;
    private View ll_renderer;
    private TextView tv_path;
    /**
     * Stays null until onViewCreated finds a server device, so every caller checks it first.
     */
    private shareData sdata;
    private ListView folderView = null;
    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run there and
     * may touch views.
     */
    private Handler handle;
    /**
     * A single list instance shared by the adapter, the fetch and the click handling; it is
     * cleared and refilled, never replaced, and this same list is handed to the application for
     * remote play.
     */
    private List<ContentNode> cnList =new ArrayList<>();
    /**
     * True opens items through an ACTION_VIEW intent, false sends them to MediaRenderActivity; set
     * by onCreate and by the renderer dialog.
     */
    private boolean isLocalPlay=true;
    /**
     * One thread per fetch; if browsing throws, the exception is printed and message 1 is never
     * sent, so the list keeps its old contents.
     */
    public class shareDataThread extends Thread {

        @Override
        public void run() {

            try {
                handle.sendEmptyMessage(0);
                sdata.get_data_from_server();
                handle.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //listview的适配器
    public class ShareAdapter extends BaseAdapter {
        private List<ContentNode> llist;
        private Context mContext;
        private LayoutInflater mInflater;

        //初始化
        public ShareAdapter(Context context, List<ContentNode> llist) {
            // The inflater comes from the given context and is reused for every new row.
            this.llist = llist;
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return llist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as an Integer, not the ContentNode at it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given and inflates only for new rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vlist_files, null);
            }
            ImageView mimg = (ImageView) convertView.findViewById(R.id.img);
            // A recycled row may still wait for the thumbnail of the row it showed before.
            Picasso.with(mContext).cancelRequest(mimg);
            TextView mtitle = (TextView) convertView.findViewById(R.id.title);

            String title = llist.get(position).getTitle();
            int len = title.length();
            // Titles over 35 characters keep the first 27 and the last 7; a 40-character title
            // becomes characters 0 to 26, then "...", then characters 33 to 39, 37 characters in
            // all.
            if (len > 35) {
                String display = title.substring(0, 27) + "..." + title.substring(len - 7, len);
                mtitle.setText(display);
            } else
                mtitle.setText(title);

            // Folders get a fixed icon; items choose by the UPnP class checked against their first
            // resource.
            if (llist.get(position).isContainerNode()) {
                mimg.setImageResource(R.drawable.ic_folder_black_24dp);
            } else {
                ResourceNode resource= ((ItemNode)cnList.get(position)).getFirstResource();
                String upnpClass=cnList.get(position).getUPnPClass();
                if (resource != null) {
                    if (resource.isImageClass(upnpClass)) {
                        // Image items load a thumbnail from the resource URL, scaled and
                        // center-cropped to 168 by 128.
                        Picasso.with(mContext).load(resource.getURL()).resize(168, 128).centerCrop()
                                .into(mimg);
                    } else if (resource.isAudioClass(upnpClass)) {
                        mimg.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                    } else if (resource.isVideoClass(upnpClass)) {
                        mimg.setImageResource(R.drawable.ic_movie_black_24dp);
                    } else {
                        mimg.setImageResource(R.drawable.ic_content_paste_black_24dp);
                    }
                } else {
                    // An item with no resource gets the same generic icon as an unknown class.
                    mimg.setImageResource(R.drawable.ic_content_paste_black_24dp);
                }
            }

            return convertView;
        }

    }

    //浏览媒体服务器内容的类
    public class shareData {

        /**
         * URL of the last item opened, set in click.
         */
        String resourceUrl;
        /**
         * Id of the container now shown; "0" is the root, which back treats as the top.
         */
        private String sourceid = "0";
        private Device device;
        private Context mContext;

        //上级目录的id和路径标题
        Stack<String> sourceIdHistory = new Stack<>();
        /**
         * Pushed and popped together with sourceIdHistory, so both stacks keep the same size;
         * pathTitles holds the titles of the containers entered, with the current one last.
         */
        Stack<String> pathTitles = new Stack<>();

        //开启线程获取
        public void get_data() {
            // Each call starts a fresh thread; an earlier fetch still running is not stopped.
            new shareDataThread().start();
        }

        public void get_data_from_server() {

            // Runs on the worker thread because browse() goes to the server over the network. It
            // refills cnList in place on the main thread, before message 1, so the adapter already
            // holding that list sees the new contents.
            ContainerNode sNode = mController.browse(device, sourceid, false);
            final List<ContentNode> nodes = new ArrayList<>();
            // Copies the children of the browsed container, leaving out any node whose id is the
            // root id "0".
            int sNodeCount = sNode.getNContentNodes();
            for (int i = 0; i < sNodeCount; i++) {
                ContentNode cNode = sNode.getContentNode(i);
                String id = cNode.getID();
                if (!id.equals("0"))
                    nodes.add(cNode);
            }
            handle.post(new Runnable() {
                @Override
                public void run() {
                    cnList.clear();
                    cnList.addAll(nodes);
                }
            });
        }

        //listView添加适配器
        public void shows() {
            // A new adapter on each call, always over the same cnList, so the ListView redraws
            // with the refilled contents.
            ShareAdapter adapter = new ShareAdapter(mContext, cnList);
            folderView.setAdapter(adapter);
        }

        public shareData(Context context, Device device) {

            // Starts at the root with empty stacks, binds the adapter and shows a bare path label;
            // the caller must still call get_data to fill the list.
            sourceid = "0";
            this.device = device;
            this.mContext = context;
            shows();
            sourceIdHistory.clear();
            pathTitles.clear();
            show_path();
        }

        /*
        显示路径
         */
        private void show_path() {
            // With pathTitles of Music and then Rock, the label reads the path string, a colon,
            // then "Music/Rock"; at the root only the label and colon show.
            tv_path.setText(getString(R.string.dlna_path) + ": ");
            for (int i = 0; i < pathTitles.size(); i++) {
                tv_path.append(pathTitles.get(i));
                if (i != pathTitles.size() - 1)
                    tv_path.append("/");
            }
        }

        //添加的点击事件
        public void click(final int position) {
            // Ignores clicks on positions that the refilled list no longer has.
            if (cnList == null || position >= cnList.size())
                return;

            if (cnList.get(position).isContainerNode()) {
                // The current id is saved before it is replaced, so back can pop exactly one
                // level.
                sourceIdHistory.push(sourceid);
                sourceid = cnList.get(position).getID();
                pathTitles.push(cnList.get(position).getTitle());
                get_data();
                show_path();
                rmapplication app=((rmapplication) getActivity().getApplication());
                // Leaving the root clears the browse-top flag held by the application.
                app.setBrowseTop(false);
            } else if(cnList.get(position).isItemNode()){
                ResourceNode resource= ((ItemNode)cnList.get(position)).getFirstResource();
                if (resource == null)
                    return;

                resourceUrl = resource.getURL();
                // Without a usable URL the item cannot be played, so the click does nothing.
                if (resourceUrl == null || resourceUrl.length() <= 0)
                    return;

                String upnpClass=cnList.get(position).getUPnPClass();
                // Writes the UPnP class and title onto the resource before either play path is
                // taken.
                resource.setResType(upnpClass);
                resource.setResTitle(cnList.get(position).getTitle());
                if(isLocalPlay) {
                    try {
                        Intent it = new Intent().putExtra("autoPlay", true);
                        Uri uri= Uri.parse(resourceUrl);
                        // The MIME type is only a wildcard per class, audio, image, video or
                        // anything, so the system picks any app that handles that family.
                        if(resource.isAudioClass(upnpClass)) {
                            it.setDataAndType(uri,"audio/*");
                        }
                        else if(resource.isImageClass(upnpClass)) {
                            it.setDataAndType(uri,"image/*");
                        }
                        else if(resource.isVideoClass(upnpClass)){
                            it.setDataAndType(uri,"video/*");
                        }
                        else{
                            it.setDataAndType(uri,"*/*");
                        }

                        it.setAction(android.content.Intent.ACTION_VIEW);
                        startActivity(it);

                    } catch (Exception e) {
                        // Reached when starting the activity throws, for example when no installed
                        // app handles the intent.
                        Toast.makeText(mContext, getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    rmapplication app=((rmapplication) getActivity().getApplication());
                    // The whole list and the clicked index are stored in the application, so the
                    // render screen gets both the item and its neighbours.
                    app.setContentNodes(cnList);
                    app.setCurrentIndex(position);
                    // Started with request code 105 and an autoPlay extra, followed by a
                    // slide-left transition.
                    startActivityForResult(new Intent(mContext, MediaRenderActivity.class).
                            putExtra("autoPlay", true),105);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }

        }

        //路径的后退
        public void back() {

            // Only at the root id is the browse-top flag set; going back from a subfolder to the
            // root leaves it as it was until the next back.
            if (sourceid.equals("0")) {
                rmapplication app=((rmapplication) getActivity().getApplication());
                app.setBrowseTop(true);
            } else {
                // An empty history means nothing to pop, so back does nothing there.
                if(!sourceIdHistory.empty()) {
                    sourceid = sourceIdHistory.pop();
                    pathTitles.pop();
                    get_data();
                    show_path();

                }
            }
        }

    }
    private void initHandle(){
        // Message 1 rebinds the list; no other message value has a case.
        handle = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        sdata.shows();
                        break;
                }
            }
        };
    }

    public void onBackPressed() {
        // With no media server set there is nothing to go back in; the browse-top flag stays set.
        if (sdata != null)
            sdata.back();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is taken here, so the application and its state are read before any view
        // exists.
        mContext=getActivity();
        initHandle();
        rmapplication app=((rmapplication) mContext.getApplication());
        mController=app.getMediaController();
        serverDevice=app.getMediaServer();
        // A new fragment always starts at the top of the browse tree.
        app.setBrowseTop(true);
        // Remote play is chosen only when the saved renderer's UDN matches a device in the
        // controller's current renderer list; with no match, or no saved renderer, isLocalPlay
        // stays true.
        if(app.getRenderDevice()!=null){
            Log.i("getDevice","is not null");
            DeviceList rendererList= mController.getRendererDeviceList();
            for(int i=0;i<rendererList.size();i++) {
                Log.i("getDevice", app.getRenderDevice().getUDN()+ "    "+rendererList.getDevice(i).getUDN());
                if (app.getRenderDevice().getUDN().equals(rendererList.getDevice(i).getUDN())){
                    isLocalPlay=false;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_mediaserver, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ll_renderer=view.findViewById(R.id.ll_renderer);
        ll_renderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceList rendererList= mController.getRendererDeviceList();
                // Slot 0 is local play and renderer i sits at slot i+1; with two renderers the
                // array has three entries.
                String[] items=new String[rendererList.size()+1];
                items[0]="Local play";
                for(int i=0;i<rendererList.size();i++){
                    items[i+1]=rendererList.getDevice(i).getFriendlyName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choice renderer:").
                        setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                if(which==0){
                                    isLocalPlay=true;
                                    // The choice is also saved under the isLocalPlay key in
                                    // ConfigStore.
                                    ConfigStore.getInstance(getActivity()).putBoolean("isLocalPlay",true);
                                }else{
                                    isLocalPlay=false;
                                    ConfigStore.getInstance(getActivity()).putBoolean("isLocalPlay",false);
                                    // Subtracting one maps the dialog slot back to the renderer
                                    // index, so choosing slot 2 picks renderer 1.
                                    Device device=rendererList.getDevice(which-1);
                                    rmapplication app=((rmapplication)mContext.getApplication());
                                    app.setRenderDevice(device);
                                }
                            }
                        });
                builder.create().show();
            }
        });
        tv_path=(TextView)view.findViewById(R.id.tv_path);
        folderView = (ListView) view.findViewById(R.id.lv_files);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sdata != null)
                    sdata.click(position);
            }
        });
        // Browsing starts only when a media server is known; otherwise sdata stays null and clicks
        // are ignored.
        if(serverDevice!=null) {
            sdata = new shareData(mContext, serverDevice);
            sdata.get_data();
        }
    }
    @Override
    public void onClick(View v) {

    }
}
