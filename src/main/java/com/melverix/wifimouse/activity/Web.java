/*
 * Shows a browser remote screen with a touchpad area, navigation, zoom and tab buttons, a gesture
 * overlay and a three-column grid of saved shortcuts, turning each action into a command for the
 * connected computer. onCreate first builds the views in initViews, then setupTouchpad creates one
 * RemoteController on the application's socket output and shares it with the touch listener, the
 * gesture handler, the buttons and the grid. Shortcuts live in ConfigStore: each id maps to its
 * stored command, and the "urlnames" key holds the ids in grid order, joined by semicolons. The
 * inner adapter and the add-dialog listener both keep that key in step with what the grid shows.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.AddItemDialog;
import com.melverix.wifimouse.widget.CombineButton;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Web extends Activity implements View.OnClickListener{

    private View touchpadView;
    private TouchController touchpadListener;
    private RemoteController commandSender;
    /**
     * Platform code passed to the sender and touch controller: 0 for windows, 1 for mac, 2 for
     * linux; stays 0 when the system name is missing or not one of these.
     */
    private int platform = 0;
    private boolean destroyed = false;
    //four navigation button
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    //two zoom button
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    //add new page
    private ImageView newPageButton;
    //close current tab button
    private ImageView closeButton;

    /**
     * Holds only the shortcut id shown on a tile; the command sent for it is looked up in
     * ConfigStore under that id.
     */
    class UrlItem{
        String url;
        public UrlItem(String url){
            this.url = url;
        }
        public String getUrl(){
            return url;
        }
    }

    /**
     * Lists the shortcuts followed by one extra "add" tile that is always last, so the adapter has
     * one more position than it has items.
     */
    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<UrlItem> items;
        public GridAdapter(Context context){
            this.context = context;
            items = new ArrayList<UrlItem>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_ADD){
                View itemView = LayoutInflater.from(context).inflate(R.layout.grid_add_item,parent,false);
                return new AddItemHolder(itemView);
            }else{
                // URL tiles are built in code rather than inflated; the button's first child gets
                // full width and a fixed 52dp height so every tile in the grid lines up.
                CombineButton btn = new CombineButton(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)DisplayUtil.dpToPx(context, 52));
                btn.getChildAt(0).setLayoutParams(params);
                return new CombineItemHolder(btn);
            }
        }

        @Override
        public int getItemViewType(int position){
            // The add tile sits at index items.size(): with 3 shortcuts, positions 0 to 2 are URL
            // tiles and position 3 is the add tile.
            return position == items.size() ? VIEW_TYPE_ADD : VIEW_TYPE_URL;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if(viewType == VIEW_TYPE_ADD){
                AddItemHolder addHolder = (AddItemHolder) holder;
                addHolder.addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh dialog that reports back to urlAddListener,
                        // which inserts the new tile and persists it.
                        addUrlDialog = new AddItemDialog(Web.this);
                        addUrlDialog.setAddListener(urlAddListener);
                        addUrlDialog.show();
                    }
                });
            }else if(viewType == VIEW_TYPE_URL){
                CombineItemHolder urlHolder = (CombineItemHolder) holder;
                urlHolder.combineButton.setBtnText(items.get(position).getUrl());
                urlHolder.combineButton.exitDeleteMode();
                urlHolder.combineButton.setCombineBtnClickListener(new CombineButton.CombineButtonListener() {
                    @Override
                    public void onSelected(String id) {
                        // Sends the value stored under the id the button reports; with no stored
                        // value the command ends in an empty argument.
                        String cmd = ConfigStore.getInstance(Web.this).getString(id,"");
                        commandSender.sendText("browser openurl "+cmd);
                    }

                    @Override
                    public void onDelete(String id) {
                        // Uses the position captured when this row was bound, then deletes the
                        // shortcut's stored command and rewrites "urlnames" from the remaining
                        // items.
                        removeItem(position);
                        ConfigStore.getInstance(Web.this).remove(id);
                        saveUrls();
                    }
                });
                // The tag lets other code get the UrlItem back from the tile view.
                urlHolder.itemView.setTag(items.get(position));
            }
        }

        public void addItem(UrlItem item,int pos){
            items.add(pos,item);
            notifyItemInserted(pos);
            // Rebinding every row refreshes the positions captured by each tile's delete listener,
            // which shift after an insert.
            notifyItemRangeChanged(0, getItemCount());
        }

        public void removeItem(int position){
            notifyItemRemoved(position);
            items.remove(position);
            // As with inserts, rebinding all rows keeps every delete listener's captured position
            // matching its row after the shift.
            notifyItemRangeChanged(0, getItemCount());
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        class AddItemHolder extends RecyclerView.ViewHolder{
            ImageView addIcon;
            public AddItemHolder(View itemView) {
                super(itemView);
                addIcon = (ImageView)itemView.findViewById(R.id.iv_add_item);
            }
        }


        class CombineItemHolder extends RecyclerView.ViewHolder{
            CombineButton combineButton;
            public CombineItemHolder(View itemView){
                super(itemView);
                combineButton = (CombineButton) itemView;
            }
        }

        /**
         * Rebuilds "urlnames" from the current item order, e.g. items A and B give "A;B;", trimmed
         * to "A;B"; with no items the value is empty.
         */
        private void saveUrls(){
            String names = "";
            for(UrlItem item : items){
                names += item.getUrl() +";";
            }
            if(names.endsWith(";")){
                names = names.substring(0, names.length()-1);
            }
            ConfigStore.getInstance(Web.this).putString("urlnames",names);
        }
    }

    private AddItemDialog addUrlDialog;
    private RecyclerView gridView;
    private GridAdapter gridAdapter;
    /**
     * Distinct codes for the two tile kinds; getItemViewType and both adapter callbacks branch on
     * them.
     */
    private final int VIEW_TYPE_ADD = 0x1000;
    private final int VIEW_TYPE_URL = 0x1001;

    private GestureOverlayView gestureOverlay;
    private Button showGestureButton;


    private void applyTheme(){
        // Falls back to "blue" when no theme is saved; an unrecognised value leaves the layout's
        // background unchanged.
        String theme = ConfigStore.getInstance(this).getString("theme","blue");
        View mainLayout = findViewById(R.id.ll_general);
        if(theme.equals("blue")){
            mainLayout.setBackgroundResource(R.drawable.blue_bg);
        }else if(theme.equals("red")){
            mainLayout.setBackgroundResource(R.drawable.gold_bg);
        }else if(theme.equals("dark")){
            mainLayout.setBackgroundColor(Color.parseColor("#000000"));
        }else if(theme.equals("green")){
            mainLayout.setBackgroundResource(R.drawable.green_bg);
        }
    }


    public void setupTouchpad(){
        rmapplication application = (rmapplication)getApplication();
        //confirm connect platform
        if(application.getSystemName() != null){
            if(application.getSystemName().equals("windows")){
                platform = 0;
            }else if(application.getSystemName().equals("mac")){
                platform = 1;
            }else if(application.getSystemName().equals("linux")){
                platform = 2;
            }
        }
        // The same sender is later used by the touch listener, the gesture handler, the grid tiles
        // and every button in onClick.
        commandSender = new RemoteController(this, platform);
        // If the socket or its stream can't be obtained, the exception is swallowed and setup
        // carries on without an output on the sender.
        try{
            OutputStream os = application.getSocket().getOutputStream();
            commandSender.setOutput(os);
        }catch(Exception ex){
        }
        touchpadListener = new TouchController(platform);
        touchpadListener.setController(commandSender);
        // Relies on initViews having already assigned touchpadView and gestureOverlay.
        touchpadView.setOnTouchListener(touchpadListener);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView gestureOverlay, Gesture gesture) {
                // Drawn gestures are matched by the shared recognizer, which sends any browser
                // command through the same sender.
                GestureRecognizer.getInstance(Web.this).handleBrowserGesture(gesture,commandSender);
            }
        });
    }

    private AddItemDialog.AddItemListener urlAddListener = new AddItemDialog.AddItemListener() {
        @Override
        public void onAdd(String id, String cmd) {
            // Ignores the add when either the id or the command is empty.
            if(!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(id)){
                UrlItem item = new UrlItem(id);
                // New shortcuts go first in the grid, so the id is prepended to "urlnames" to keep
                // stored order equal to grid order, e.g. "A;B" plus C becomes "C;A;B".
                gridAdapter.addItem(item, 0);
                ConfigStore.getInstance(Web.this).putString(id, cmd);
                String ids = ConfigStore.getInstance(Web.this).getString("urlnames","");
                if(ids.length() > 0){
                    ids = id+";"+ids;
                }else{
                    ids = id;
                }
                ConfigStore.getInstance(Web.this).putString(id, cmd);
                ConfigStore.getInstance(Web.this).putString("urlnames", ids);
            }
        }
    };

    public void initViews(){
        findViewById(R.id.bt_media_back).setOnClickListener(this);
        touchpadView = findViewById(R.id.mac_touchpad_view);
        //four navigation button
        backButton = (ImageView)findViewById(R.id.bt_back);
        homeButton = (ImageView)findViewById(R.id.bt_home);
        forwardButton = (ImageView)findViewById(R.id.bt_forward);
        refreshButton = (ImageView)findViewById(R.id.bt_refresh);
        //two zoom button
        zoomInButton = (ImageView)findViewById(R.id.bt_zoomin);
        zoomOutButton = (ImageView)findViewById(R.id.bt_zoomout);
        //close/new page button
        closeButton = (ImageView)findViewById(R.id.bt_close);
        newPageButton = (ImageView)findViewById(R.id.bt_newpage);
        //set click listener for navigation button
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        //set click listener for zoom button
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        //set click listener for close/new page button
        closeButton.setOnClickListener(this);
        newPageButton.setOnClickListener(this);
        //for first use,init three website logo in the list
        gridView = (RecyclerView)findViewById(R.id.rv_web_grid);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridAdapter = new GridAdapter(this);
        // On first run three default shortcuts are stored and listed, the flag is cleared and
        // "urlnames" is written in the same order, so later launches take the else branch.
        if(ConfigStore.getInstance(this).getBoolean("is240firstrun",true)){
            UrlItem item1 = new UrlItem("Youtube");
            ConfigStore.getInstance(this).putString("Youtube", "http://www.youtube.com");
            // Inserting at getItemCount()-1 places each item just before the add tile, keeping
            // them in the order added.
            gridAdapter.addItem(item1, gridAdapter.getItemCount()-1);
            UrlItem item2 = new UrlItem("Facebook");
            ConfigStore.getInstance(this).putString("Facebook", "http://www.facebook.com");
            gridAdapter.addItem(item2, gridAdapter.getItemCount()-1);
            UrlItem item3 = new UrlItem("Netflix");
            ConfigStore.getInstance(this).putString("Netflix", "http://www.netflix.com");
            gridAdapter.addItem(item3, gridAdapter.getItemCount()-1);
            ConfigStore.getInstance(this).putBoolean("is240firstrun", false);
            ConfigStore.getInstance(this).putString("urlnames", "Youtube;Facebook;Netflix");
        }else{
            String urlNames = ConfigStore.getInstance(this).getString("urlnames","");
            // Stored ids are added in saved order, each just before the add tile; a single id has
            // no separator and is handled in the branch below.
            if(urlNames.contains(";")){
                String[] ids = urlNames.split(";");
                for(int i = 0; i < ids.length; i ++){
                    String id = ids[i];
                    UrlItem item = new UrlItem(id);
                    gridAdapter.addItem(item, gridAdapter.getItemCount()-1);
                }
            }else{
                // An empty "urlnames" adds nothing, leaving only the add tile.
                if(urlNames.length() > 0){
                    UrlItem item = new UrlItem(urlNames);
                    gridAdapter.addItem(item, 0);
                }
            }
        }
        // The adapter is attached only after all saved items are added, so the grid's first layout
        // already shows them.
        gridView.setAdapter(gridAdapter);
        gestureOverlay = (GestureOverlayView)findViewById(R.id.gesture_overlay_view_test);
        showGestureButton = (Button) findViewById(R.id.bt_show_gesture);

        showGestureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overlay between shown and gone on each press.
                if(gestureOverlay.getVisibility() == View.GONE){
                    gestureOverlay.setVisibility(View.VISIBLE);
                }else{
                    gestureOverlay.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every case except the back button uses commandSender, which setupTouchpad creates during
        // onCreate.
        switch (v.getId()){
            case R.id.bt_media_back:{
                finish();
                break;
            }
            case R.id.bt_close:{
                commandSender.sendText("browser closetab");
                break;
            }
            case R.id.bt_back:{
                commandSender.sendText("browser back");
                break;
            }
            case R.id.bt_home:{
                commandSender.sendText("browser home");
                break;
            }
            case R.id.bt_forward:{
                commandSender.sendText("browser forward");
                break;
            }
            case R.id.bt_refresh:{
                commandSender.sendText("browser refresh");
                break;
            }
            case R.id.bt_zoomin:{
                commandSender.zoomIn();
                break;
            }
            case R.id.bt_zoomout:{
                commandSender.zoomOut();
                break;
            }
            case R.id.bt_newpage:{
                commandSender.sendText("browser newtab");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //keep screen on or off
        boolean keepscreen = ConfigStore.getInstance(this).getBoolean("keepscreen",true);
        if(keepscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.fragment_web);
        // Views must exist before setupTouchpad attaches listeners to the touchpad and gesture
        // overlay.
        initViews();
        setupTouchpad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Applied on every resume, so a theme changed on another screen shows here when the user
        // returns.
        applyTheme();
    }


}
