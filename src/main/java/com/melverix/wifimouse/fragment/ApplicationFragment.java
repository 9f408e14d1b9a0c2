/*
 * A fragment that combines a touchpad, which forwards input to a connected computer, with a
 * six-column grid of that computer's applications, fetched over a socket held by the application
 * object. Event bus messages drive both parts: "connected" rebuilds the touch controllers through
 * the handler, and "startgetapps" starts a background thread. That thread asks for the dock list,
 * then requests each app's icon and posts every finished App to the handler, which fills the grid
 * on the main thread. Tapping a cell sends a launch command when hasPaid is true; otherwise it
 * starts an in-app purchase through the billing service bound in onCreate.
 */
package com.melverix.wifimouse.fragment;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * Lifecycle order matters here: onCreate builds the handler and registers for events,
 * onViewCreated creates the views and adapter that the handler and setTouchEvent use, and onStart
 * then wires the touchpad to imgtouch.
 */
public class ApplicationFragment extends Fragment {

    private AppAdapter mAppAdapter;
    private RecyclerView mAppList;
    /**
     * Filled in onViewCreated and passed to each new TouchController, so they must exist before
     * setTouchEvent runs.
     */
    private ImageView[] img_circle = new ImageView[4];
    private RemoteController senderImp;
    private View imgtouch;
    private TouchController touchpad;
    private Handler handler;
    private GestureOverlayView gestures;
    private Button bt_show_gesture;
    /**
     * Maps the remote OS as 0 for "windows", 1 for "mac" and 2 for "linux". A null or unrecognised
     * name keeps the previous value, which starts at 0.
     */
    private int isystem = 0;
    /**
     * Decides what a grid tap does. It is only ever set to true, in onResume or when billing
     * reports the item as already owned, and never set back to false.
     */
    private boolean hasPaid = false;
    private IInAppBillingService mService;
    /**
     * mService stays null until the asynchronous bind completes and becomes null again on
     * disconnect. A tap on an unpaid cell while it is null throws inside the click handler, where
     * the exception is caught and printed.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before registering, since the events handled below use it.
        handleMessage();
        EventBus.getDefault().register(this);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed, and the binder arrives later through
        // mServiceConn.onServiceConnected.
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unbinding is skipped when mService is null, as it is before connection or after a
        // disconnect.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so a purchase recorded by PurchaseManager while the fragment
        // was paused is picked up here.
        PurchaseManager fp = new PurchaseManager(getActivity());
        if (fp.isRemoteApplicationsPurchased()||fp.isFullVersion()){
            hasPaid = true;
        }
    }

    /**
     * Builds the handler that serves background work. Message 1 rebuilds the touch setup and
     * message 2 adds the app in obj to the grid (or empties it when obj is null) and refreshes it.
     */
    public void handleMessage() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setTouchEvent();
                } else if (msg.what == 2) {
                    // Items are always appended at the current end. DockInfoThread sends a null
                    // message 2 before the real apps, so the 24 placeholder cells are cleared
                    // first.
                    if (msg.obj != null) mAppAdapter.addItem((App) msg.obj, mAppAdapter.getItemCount());
                    else mAppAdapter.clear();
                    mAppAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onViewCreated, so imgtouch and img_circle are set by the time this runs.
        setTouchEvent();
    }

    /**
     * Each call builds fresh RemoteController and TouchController objects from the application's
     * current OS name and socket, replacing those used by gestures and grid taps.
     */
    public void setTouchEvent() {
        rmapplication rmapp = (rmapplication) getActivity().getApplication();
        if (rmapp.getSystemName() != null) {
            // Example: the name "mac" sets isystem to 1, which both the sender and the touchpad
            // receive.
            if (rmapp.getSystemName().equals("windows")) {
                isystem = 0;
            } else if (rmapp.getSystemName().equals("mac")) {
                isystem = 1;
            } else if (rmapp.getSystemName().equals("linux")) {
                isystem = 2;
            }
        }

        senderImp = new RemoteController(getActivity(), isystem);
        // If the socket is missing or its stream fails, the exception is swallowed and the sender
        // is left without an output.
        try {
            OutputStream outputStream = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(outputStream);
        } catch (Exception e) {

        }
        // The full default display size is given to the touchpad, not the size of the touch view.
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        imgtouch.setOnTouchListener(touchpad);
    }

    @Subscribe
    public void onEventMainThread(busEvent event) {
        if (event.getMsg().equals("connected")) {
            handler.sendEmptyMessage(1);
        } else if (event.getMsg().equals("startgetapps")) {
            DockInfoThread dockInfoThread = new DockInfoThread();
            dockInfoThread.start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_application, container, false);
    }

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

        mAppList = (RecyclerView) view.findViewById(R.id.rv_app_grid);
        // Six columns with the 24 placeholders below give four rows of empty cells until the first
        // dock reply arrives.
        mAppList.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        mAppAdapter = new AppAdapter(getActivity());
        for (int i = 0; i < 24; i++) {
            App app = new App();
            app.setAppIcon(null);
            app.setAppName("");
            // Placeholders have no icon, an empty name and no bundle ID.
            mAppAdapter.addItem(app, i);
        }
        mAppList.setAdapter(mAppAdapter);

        gestures = (GestureOverlayView) view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button) view.findViewById(R.id.bt_show_gesture);
        bt_show_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overlay and swaps the button image to match its new visibility.
                if (gestures.getVisibility() == View.GONE) {
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                } else {
                    gestures.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
            }
        });
        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Uses whichever sender setTouchEvent installed most recently.
                GestureRecognizer.getInstance(getActivity()).handleGlobalGesture(gesture, senderImp);
            }
        });

        int isw = (int) DisplayUtil.getScreenWidth(getActivity());
        // All values are scaled from a 1080-pixel-wide design, multiplying before integer
        // division. Example: isw=720 gives a 80x80 button at x=720-106=614, y=20, and isw=1080
        // gives 120x120 at x=920, y=30.
        bt_show_gesture.setLayoutParams(new AbsoluteLayout.LayoutParams(isw * 120 / 1080, isw * 120 / 1080, isw - isw * 160 / 1080, isw * 30 / 1080));
    }

    /**
     * Set while a DockInfoThread is running.
     */
    private boolean isrunning = false;

    /**
     * As an inner class, the adapter reads the fragment's hasPaid, mService and senderImp at tap
     * time.
     */
    class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        private Context mContext;
        private List<App> mAppList;

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView mAppIcon;

            public AppViewHolder(View itemView) {
                super(itemView);
                mAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            }
        }

        private AppAdapter(Context context) {
            mContext = context;
            mAppList = new ArrayList<App>();
        }

        /**
         * Like addItem, this does not notify the RecyclerView; the handler calls
         * notifyDataSetChanged afterwards.
         */
        public void clear() {
            mAppList.clear();
        }

        private OnItemClickLitener mListener;

        public void setListener(OnItemClickLitener listener) {
            mListener = listener;
        }

        /**
         * List.add throws IndexOutOfBoundsException for a position greater than the size. The
         * callers pass either the loop index or getItemCount, both of which are in range.
         */
        public void addItem(App app, int postion) {
            mAppList.add(postion, app);
        }

        public void removeItem(String content) {
            int position = mAppList.indexOf(content);
            mAppList.remove(position);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppViewHolder holder = new AppViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.app_grid_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, final int position) {
            // The listener is set again on every bind and captures the position of that bind.
            // notifyDataSetChanged after each change rebinds the visible cells, keeping those
            // positions current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!hasPaid) {
                        try {
                            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                                    "remoteapplications", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            int response = buyIntentBundle.getInt("RESPONSE_CODE");

                            // A response of 0 opens the purchase screen with request code 1002, so
                            // the result goes to the activity, not to this fragment. A response of
                            // 7 records the purchase locally and unlocks launching at once.
                            if (response == 0) {
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));
                            } else if (response == 7) {
                                // item already owned
                                PurchaseManager fp = new PurchaseManager(getActivity());
                                fp.setRemoteApplicationsPurchased();
                                hasPaid = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The paid path sends the plain text command "launch <bundleID>" through
                        // the current sender, then notifies the optional listener.
                        String bundleId = mAppList.get(position).getBundleID();
                        senderImp.sendText("launch " + bundleId);
                        if (mListener != null) {
                            mListener.onItemClick(holder.itemView, position);
                        }

                    }
                }
            });
            // A null icon, as on placeholders or failed decodes, clears the image view.
            holder.mAppIcon.setImageBitmap(mAppList.get(position).getAppIcon());
            holder.itemView.setTag(mAppList.get(position));
        }

        @Override
        public int getItemCount() {
            return mAppList.size();
        }
    }

    /**
     * The exchange runs off the main thread: it sends "get_dock_info", polls until a
     * newline-terminated reply arrives, then sends "get_icon <bundleID>" for each app in turn and
     * waits for each reply before sending the next request.
     */
    private class DockInfoThread extends Thread {
        @Override
        public void run() {
            isrunning = true;
            rmapplication rmapp = (rmapplication) getActivity().getApplication();
            Socket data_socket = rmapp.getSocket();
            if (data_socket == null) {

            } else {
                InputStream ins;
                OutputStream outs;
                try {
                    ins = data_socket.getInputStream();
                    // The 3000 ms timeout only affects the blocking reads of icon replies. The
                    // dock loop below uses available() with 200 ms sleeps and has no time limit.
                    data_socket.setSoTimeout(3000);
                    outs = data_socket.getOutputStream();
                } catch (Exception e) {
                    isrunning = false;
                    return;
                }
                String dockReply = "";
                try {
                    String sdockrequest = "get_dock_info\n";
                    byte[] bsend = sdockrequest.getBytes();
                    outs.write(bsend);
                    outs.flush();
                    while (true) {
                        boolean isend = false;
                        if (ins.available() > 0) {
                            byte[] buffer = new byte[ins.available()];
                            ins.read(buffer, 0, buffer.length);
                            dockReply += new String(buffer, "UTF-8");
                            // Only the latest chunk is scanned for a newline (byte 10), while
                            // dockReply keeps every chunk received so far.
                            for (int i = 0; i < buffer.length; i++) {
                                if (buffer[i] == 10)
                                    isend = true;
                            }
                            if (isend) {
                                if (buffer != null) {
                                    // The text after "dock_info" (9 characters) is parsed as the
                                    // array. Example: "dock_info [{...}]\n" yields " [{...}]\n",
                                    // and JSONArray skips the surrounding whitespace.
                                    JSONArray arrayJson = new JSONArray(dockReply.substring(dockReply.indexOf("dock_info") + 9,
                                            dockReply.length()));
                                    // An empty list ends the fetch before the clearing message is
                                    // sent, so the placeholders stay.
                                    if (arrayJson.length() <= 0) {
                                        break;
                                    }
                                    // Adapter changes are made by the handler, which runs on the
                                    // thread that created it. That is the main thread, because
                                    // handleMessage() is called from onCreate.
                                    handler.sendEmptyMessage(2);
                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        App app = new App();
                                        // Each entry must have Name, BundleID and Running. A
                                        // missing key throws a JSONException, which the outer
                                        // catch handles by ending the fetch, while apps already
                                        // posted stay in the grid.
                                        String name = arrayJson.getJSONObject(i).getString("Name");
                                        app.setAppName(name);
                                        String BundleID = arrayJson.getJSONObject(i).getString("BundleID");
                                        app.setBundleID(BundleID);
                                        boolean running = arrayJson.getJSONObject(i).getBoolean("Running");
                                        app.setState(running);
                                        String getIconRequest = "get_icon " + BundleID + "\n";
                                        outs.write(getIconRequest.getBytes());
                                        outs.flush();
                                        String sReceived = "";
                                        while (true) {
                                            // A reply longer than 2048 bytes is gathered across
                                            // several reads into sReceived.
                                            byte[] buf = new byte[2048];
                                            try {
                                                // With the 3000 ms socket timeout, a slow reply
                                                // throws here; the exception is printed and the app
                                                // keeps no icon, as it does when the stream ends.
                                                int iread = ins.read(buf);
                                                if (iread < 0) {
                                                    break;
                                                }
                                                if (iread > 0) {
                                                    sReceived += new String(buf, 0, iread);
                                                    if (buf[iread - 1] == '\n') {
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                            if (sReceived.contains("\n")) {
                                                break;
                                            }
                                        }
                                        // reply is "icon <bundleID> png <base64 data>"
                                        String soffs = "icon " + BundleID + " png ";
                                        // Only the prefix's length is used to skip it. Example:
                                        // for BundleID "com.x" the prefix "icon com.x png " is 15
                                        // characters, so decoding starts at byte 15.
                                        int ioffsize = soffs.length();
                                        byte[] bufnew = sReceived.getBytes();
                                        int itotal = bufnew.length;
                                        // A reply no longer than the prefix, such as an empty one
                                        // after a timeout, leaves the app without an icon.
                                        if (itotal > soffs.length()) {
                                            byte[] byteIcon = Base64.decode(bufnew, ioffsize, itotal - ioffsize, Base64.DEFAULT);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inDither = false;
                                            // decodeByteArray returns null for data it cannot
                                            // decode, which also leaves the cell blank.
                                            Bitmap bm = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length, options);
                                            app.setAppIcon(bm);
                                        }
                                        // Each app is posted as soon as its icon step ends, so
                                        // cells appear one at a time in dock order.
                                        handler.obtainMessage(2, app).sendToTarget();
                                    }
                                }
                                // The loop stops after the first reply containing a newline,
                                // however many apps it listed.
                                break;
                            }
                        } else {
                            // Polls every 200 ms while no bytes are waiting.
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isrunning = false;
                }
                isrunning = false;
            }
        }
    }

    /**
     * A plain holder for one grid cell. Its own isrunning field holds the entry's Running flag and
     * is separate from the fragment's field of the same name.
     */
    class App {
        String appName;
        Bitmap appIcon;
        boolean isrunning;
        String bundleID;

        public boolean getState() {
            return isrunning;
        }

        public void setState(boolean iss) {
            isrunning = iss;
        }

        public String getBundleID() {
            return bundleID;
        }

        public void setBundleID(String s) {
            bundleID = s;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public Bitmap getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Bitmap appIcon) {
            this.appIcon = appIcon;
        }
    }

    /**
     * Called only on the paid path, after the launch command has been sent, and only when a
     * listener has been set.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
