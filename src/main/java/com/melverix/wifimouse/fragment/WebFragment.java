/*
 * Runs a remote browser-control screen. On each start it builds a RemoteController that writes to
 * the application's socket stream, and a TouchController that turns touches on the touchpad view
 * into pointer input. Toolbar buttons, gestures drawn on an overlay and a bookmark grid all send
 * commands through that current controller. Each bookmark's URL is saved in ConfigStore with its
 * name as the key, and the ordered names are saved under "urlnames" joined by ';'. A "connected"
 * bus event goes through a Handler and reruns setTouchEvent, so the controllers are rebuilt
 * against the socket then held.
 */
package com.melverix.wifimouse.fragment;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.AddItemDialog;
import com.melverix.wifimouse.widget.CombineButton;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebFragment extends Fragment implements View.OnClickListener {

    /**
     * Touchpad surface found in onViewCreated; setTouchEvent attaches the TouchController to it,
     * so the view must exist before onStart runs.
     */
    private View imgtouch;
    /**
     * Replaced on every setTouchEvent call and null until the first one; button, gesture and
     * bookmark handlers all read whichever instance is current.
     */
    private RemoteController senderImp;
    private Handler handler;

    private GestureOverlayView gestures;
    private Button bt_show_gesture;

    private ImageView bt_back,bt_home,bt_forward,bt_refresh,bt_zoomin,bt_zoomout,bt_close,bt_newpage;
    
    private RecyclerView mWebItemList;
    private WebItemAdapter mWebItemAdapter;
    private AddItemDialog mAddItemDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before registering, since the event handled below forwards to it.
        handleMessage();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
 
    /**
     * The no-argument Handler binds to the Looper of the calling thread, the main thread when
     * called from onCreate. Message code 1 rebuilds the controllers on that thread whatever thread
     * sent it.
     */
    public void handleMessage(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setTouchEvent();
                }
            }
        };

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes after onViewCreated in the fragment lifecycle, so imgtouch and img_circle
        // are set by the time setTouchEvent uses them.
        setTouchEvent();
    }
    /**
     * Platform code passed to both controllers: 0 for "windows", 1 for "mac", 2 for "linux". Any
     * other name, or a null name, keeps the previous value, which starts at 0.
     */
    private int isystem = 0;
    public void setTouchEvent() {
        rmapplication rmapp = (rmapplication) getActivity().getApplication();
        if (rmapp.getSystemName() != null) {
            if (rmapp.getSystemName().equals("windows")) {
                isystem = 0;
            } else if (rmapp.getSystemName().equals("mac")) {
                isystem = 1;
            } else if (rmapp.getSystemName().equals("linux")){
                isystem = 2;
            }
        }
        senderImp = new RemoteController(getActivity(),isystem);
        // Any exception from fetching the socket or its stream is caught and dropped, including a
        // NullPointerException if no socket is held. The controller is still built and the touch
        // listener still installed, just without an output set here.
        try{
            OutputStream os = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(os);
        }catch(Exception io){

        }
        // Full display size in pixels, taken on every call, so the touchpad scale follows the
        // current orientation.
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        // Setting a new listener replaces the TouchController from any earlier call on the same
        // view.
        imgtouch.setOnTouchListener(touchpad);


    }

    @Subscribe
    public void onEventMainThread(busEvent event) {

        if (event.getMsg().equals("connected")) {

            handler.sendEmptyMessage(1);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web,container,false);
    }

    /**
     * Four indicator views, filled in onViewCreated and passed to each new TouchController.
     */
    private ImageView[] img_circle = new ImageView[4];
    private TouchController touchpad;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iv_circle0 = (ImageView) view.findViewById(R.id.iv_circle0);
        ImageView iv_circle1 = (ImageView) view.findViewById(R.id.iv_circle1);
        ImageView iv_circle2 = (ImageView) view.findViewById(R.id.iv_circle2);
        ImageView iv_circle3 = (ImageView) view.findViewById(R.id.iv_circle3);

        img_circle[0] = iv_circle0;
        img_circle[1] = iv_circle1;
        img_circle[2] = iv_circle2;
        img_circle[3] = iv_circle3;

        imgtouch = view.findViewById(R.id.mac_touchpad_view);

        bt_back = (ImageView)view.findViewById(R.id.bt_back);
        bt_home = (ImageView)view.findViewById(R.id.bt_home);
        bt_forward = (ImageView)view.findViewById(R.id.bt_forward);
        bt_refresh = (ImageView)view.findViewById(R.id.bt_refresh);
        bt_zoomin = (ImageView)view.findViewById(R.id.bt_zoomin);
        bt_zoomout = (ImageView)view.findViewById(R.id.bt_zoomout);
        bt_close = (ImageView)view.findViewById(R.id.bt_close);
        bt_newpage = (ImageView)view.findViewById(R.id.bt_newpage);

        bt_back.setOnClickListener(this);
        bt_home.setOnClickListener(this);
        bt_forward.setOnClickListener(this);
        bt_refresh.setOnClickListener(this);
        bt_zoomin.setOnClickListener(this);
        bt_zoomout.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        bt_newpage.setOnClickListener(this);

        mWebItemList = (RecyclerView)view.findViewById(R.id.rv_web_grid);
        // Three columns; items lay out row by row, with the add button in the last cell.
        mWebItemList.setLayoutManager(new GridLayoutManager(getActivity(),3));
        mWebItemAdapter = new WebItemAdapter(getActivity());

        // On first run seed default bookmarks; afterwards restore the saved name list
        boolean is240run = ConfigStore.getInstance(getActivity()).getBoolean("is240firstrun",true);
        // The adapter starts empty, so getItemCount() - 1 equals the list size and each insert
        // appends just before the add cell: 0 for Youtube, then 1 for Facebook, then 2 for
        // Netflix. The names string is written in that same order, so later starts rebuild the
        // grid identically.
        if(is240run){
            WebItem webItem = new WebItem("Youtube");
            ConfigStore.getInstance(getActivity()).putString("Youtube","http://www.youtube.com");
            mWebItemAdapter.addItem(webItem, mWebItemAdapter.getItemCount() - 1);

            WebItem webItem1 = new WebItem("Facebook");
            ConfigStore.getInstance(getActivity()).putString("Facebook","http://www.facebook.com");
            mWebItemAdapter.addItem(webItem1, mWebItemAdapter.getItemCount() - 1);


            WebItem webItem2 = new WebItem("Netflix");
            ConfigStore.getInstance(getActivity()).putString("Netflix", "http://www.netflix.com");
            mWebItemAdapter.addItem(webItem2, mWebItemAdapter.getItemCount() - 1);

            ConfigStore.getInstance(getActivity()).putBoolean("is240firstrun",false);
            ConfigStore.getInstance(getActivity()).putString("urlnames","Youtube;Facebook;Netflix");

        }else{
            // A stored string such as "A;B" is split and appended in order. A single name with no
            // ';' is added at 0. An empty string adds nothing, leaving only the add button.
            String snames = ConfigStore.getInstance(getActivity()).getString("urlnames","");
            if(snames.contains(";")){
                String[] splitnames = snames.split(";");
                for(int i=0;i<splitnames.length;i++){
                    String st = splitnames[i];
                    WebItem webItem = new WebItem(st);
                    mWebItemAdapter.addItem(webItem, mWebItemAdapter.getItemCount() - 1);
                }
            }else if(snames.length()>0){
                WebItem webItem = new WebItem(snames);
                mWebItemAdapter.addItem(webItem, 0);
            }
        }


        // The adapter is attached only after the saved items are in, so the grid first lays out
        // with its full contents.
        mWebItemList.setAdapter(mWebItemAdapter);

        gestures = (GestureOverlayView)view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button)view.findViewById(R.id.bt_show_gesture);
        bt_show_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles the drawing overlay and swaps the button icon to match its state.
                if(gestures.getVisibility()==View.GONE){
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                }else{
                    gestures.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
            }
        });

        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Gestures drawn on the overlay are passed to handleBrowserGesture with the current
                // sender.
                GestureRecognizer.getInstance(getActivity()).handleBrowserGesture(gesture,senderImp);
            }
        });

        // Sizes are scaled from a 1080-pixel-wide reference using integer division. At width 1080
        // the button is 120x120 at x=920, y=30; at width 720 it is 80x80 at x=614, y=20.
        int isw = (int)DisplayUtil.getScreenWidth(getActivity());
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(isw*120/1080,
                isw*120/1080, isw - isw*160/1080, isw*30/1080);
        bt_show_gesture.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Each toolbar id maps to one command on the current sender; senderImp is set in onStart,
        // so clicks are expected only after that.
        switch (v.getId()){
            case R.id.bt_close:senderImp.sendText("browser closetab");
                break;
            case R.id.bt_back:senderImp.sendText("browser back");
                break;
            case R.id.bt_home:senderImp.sendText("browser home");
                break;
            case R.id.bt_forward:senderImp.sendText("browser forward");
                break;
            case R.id.bt_refresh:senderImp.sendText("browser refresh");
                break;
            case R.id.bt_zoomin:senderImp.zoomIn();
                break;
            case R.id.bt_zoomout:senderImp.zoomOut();
                break;
            case R.id.bt_newpage:senderImp.sendText("browser newtab");
                break;
            default:break;
        }
    }

    /**
     * Bookmarks take positions 0 to size-1, and position size is always the add button, giving one
     * more cell than there are items.
     */
    class WebItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context mContext;
        private List<WebItem> mWebItemList;
        /**
         * View-type codes compared in onCreateViewHolder and onBindViewHolder; they only need to
         * differ from each other.
         */
        private final int TYPE_ADD_VIEW = 0x1000;
        private final int TYPE_WEB = 0x1001;

        public WebItemAdapter(Context context){
            this.mContext = context;
            mWebItemList = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if(viewType==TYPE_ADD_VIEW){
                View mView = LayoutInflater.from(mContext).inflate(R.layout.grid_add_item,parent,false);
                holder = new AddButtonHolder(mView);
            }else {
                // Bookmark cells are built in code rather than inflated; the first child of the
                // CombineButton is given full width and a height of 52dp.
                CombineButton combineButton = new CombineButton(mContext);
                combineButton.getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(mContext, 52)));
                holder = new WebButtonHolder(combineButton);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = getItemViewType(position);
            if(type==TYPE_ADD_VIEW){
                AddButtonHolder addButtonHolder = (AddButtonHolder)holder;
                // The click listener is set anew on every bind; the dialog reports its result to
                // okClickListener.
                addButtonHolder.mAddIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAddItemDialog = new AddItemDialog(getActivity());
                        mAddItemDialog.setAddListener(okClickListener);
                        mAddItemDialog.show();
                    }
                });
            }else if(type==TYPE_WEB){
                WebButtonHolder webButtonHolder = (WebButtonHolder)holder;
                // The button text is the bookmark name, the same key used for its URL in
                // ConfigStore.
                webButtonHolder.cbtn.setBtnText(mWebItemList.get(position).getName());
                webButtonHolder.cbtn.exitDeleteMode();
                webButtonHolder.cbtn.setCombineBtnClickListener(new CombineButton.CombineButtonListener() {
                    @Override
                    public void onSelected(String content) {
                        // The string passed in is used as the ConfigStore key. A missing key
                        // yields "", so the command sent is "browser openurl " with nothing after
                        // it.
                        String surl = ConfigStore.getInstance(getActivity()).getString(content,"");
                        senderImp.sendText("browser openurl "+surl);
                    }

                    @Override
                    public void onDelete(String content) {
                        // position is captured when the cell was bound. Because addItem and
                        // removeData rebind every cell, each listener is reset to its new index
                        // after a change. The stored URL is then removed and the name list
                        // rewritten from the adapter's list.
                        removeData(position);
                        ConfigStore.getInstance(getActivity()).remove(content);
                        saveNames();
                    }
                });
                holder.itemView.setTag(mWebItemList.get(position));
            }

        }

        // One extra slot for the trailing "add" button
        @Override
        public int getItemCount() {
            return mWebItemList.size()+1;
        }
        /**
         * Joins names with ';' and strips the final separator: [A, B] gives "A;B;" and then "A;B".
         * An empty list stores "".
         */
        private void saveNames(){
            String snames = "";
            for(WebItem wi:mWebItemList){
                snames+=wi.getName()+";";
            }
            if(snames.endsWith(";")){
                snames = snames.substring(0,snames.length()-1);
            }
            ConfigStore.getInstance(getActivity()).putString("urlnames",snames);
        }
        /**
         * position must be between 0 and the list size, or List.add throws
         * IndexOutOfBoundsException. The full range refresh rebinds all cells so their captured
         * positions stay current.
         */
        public void addItem(WebItem webItem,int position){
            mWebItemList.add(position,webItem);
            notifyItemInserted(position);
            notifyItemRangeChanged(0,getItemCount());
        }

        public void removeData(int position){
            // The removal is announced before the entry leaves the list, and the range refresh
            // uses the new, smaller count.
            notifyItemRemoved(position);
            mWebItemList.remove(position);
            notifyItemRangeChanged(0,getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Only the index equal to the list size, one past the last bookmark, is the add cell.
            return position==mWebItemList.size()?TYPE_ADD_VIEW:TYPE_WEB;
        }

        class AddButtonHolder extends RecyclerView.ViewHolder {
            ImageView mAddIv;

            public AddButtonHolder(View itemView) {
                super(itemView);
                mAddIv = (ImageView)itemView.findViewById(R.id.iv_add_item);
            }
        }

        class WebButtonHolder extends RecyclerView.ViewHolder{
            CombineButton cbtn;

            public WebButtonHolder(View itemView) {
                super(itemView);
                cbtn = (CombineButton)itemView;
            }
        }
    }

    /**
     * Holds the display name, which is also the ConfigStore key for the bookmark's URL; the shown
     * code builds items from the name alone.
     */
    class WebItem {
        String name;
        String url;

        public WebItem(String name){
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private AddItemDialog.AddItemListener okClickListener = new AddItemDialog.AddItemListener(){

        @Override
        public void onAdd(String name, String content) {
            // Both fields must be non-empty or nothing is added. The new item goes to the grid's
            // first cell, and its name is put in front of the stored list so the two orders stay
            // aligned: with "A;B" stored, adding C gives "C;A;B", and with nothing stored it gives
            // "C".
            if(!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(name)){
                WebItem webItem = new WebItem(name);
                mWebItemAdapter.addItem(webItem,0);
                ConfigStore.getInstance(getActivity()).putString(name,content);
                String sname = ConfigStore.getInstance(getActivity()).getString("urlnames","");
                if(sname.length()>0){
                    sname = name+";"+sname;
                }else{
                    sname = name;
                }
                ConfigStore.getInstance(getActivity()).putString(name,content);
                ConfigStore.getInstance(getActivity()).putString("urlnames",sname);
            }
        }
    };
}
