/*
 * Runs the device-discovery screen: it finds computers that answer a UDP search and DLNA media
 * servers, shows each one as a tile in a grid, and connects on tap or by a typed IP. Discovered
 * computers are kept in the parallel lists deviceIps and deviceNames, and DLNA servers in
 * dlnaNames. Each tile is tagged "device<n>" or "dlna<n>" with its index in those lists, so
 * onClick can map a tap back to an entry. A main-thread Handler funnels results in, using codes 1
 * (computer found), 2 (connected), 3 (failed) and 4 (DLNA server). Scanning restarts in onResume
 * and stops in onStop. A successful connect stores the socket in the application object, then
 * replaces this fragment with MainFeaturesFragment.
 */
package com.melverix.wifimouse.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MediaServerActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.ConnectTask;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.ServerSearchThread;
import com.melverix.wifimouse.util.UdpCommandReceiver;
import com.melverix.wifimouse.util.UdpCommandReceiver.ReceiveListener;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;

/**
 * 主界面Fragment
 */
public class MaterialFragment extends Fragment implements OnClickListener, ReceiveListener {
    /** 服务端设备名称列表 */
    private List<String> deviceNames;
    /** 服务端DLNA设备名称列表 */
    private List<String> dlnaNames;
    /** 服务端IP列表 */
    private List<String> deviceIps;

    /** 服务端显示网格布局 */
    private GridLayout deviceGrid;
    /** 搜索动画内容 */
    private ImageView scanAnimationView;
    /**
     * Created in onCreate on the main thread, so messages sent from connect callbacks are handled
     * on the main thread.
     */
    private Handler handler;
    /** 服务端查找器 */
    private UdpCommandReceiver scanner;
    /**
     * True between onStop and the next onResume; onCommand drops replies while it is set.
     */
    private boolean paused = false;
    /** 查找服务端网络请求线程 */
    private ServerSearchThread scanThread;

    /** 开始查找 */
    private ImageView scanButton;
    /** 手动输入IP */
    private EditText ipInput;
    /** 连接 */
    private ImageView connectButton;

    /** 开始搜索 */
    private void startScan() {
        // Fresh lists restart tile indices at 0, so new tags such as "device0" line up with the
        // new lists; the grid is emptied to match.
        deviceIps = new ArrayList<>();
        deviceNames = new ArrayList<>();
        dlnaNames = new ArrayList<>();
        deviceGrid.removeAllViews();

        // Each reply to the search reaches onCommand through this listener.
        scanner = new UdpCommandReceiver();
        scanner.setListener(this);
        scanner.startReceiving();

        scanThread = new ServerSearchThread();
        scanThread.start();

        // DLNA媒体服务器: SSDP answers come within MX (3 s)
        MediaController.getDefault().search();
        // After the delay, every server name not already listed is appended first and then
        // dispatched. Because dispatchMessage runs handleMessage at once, addDeviceView sees the
        // new list size and tags the tile with the right index.
        handler.postDelayed(new Runnable() {
            public void run() {
                DeviceList servers = MediaController.getDefault().getServerDeviceList();
                for (int i = 0; i < servers.size(); i++) {
                    String name = servers.getDevice(i).getFriendlyName();
                    if (!dlnaNames.contains(name)) {
                        dlnaNames.add(name);
                        handler.dispatchMessage(handler.obtainMessage(4, name));
                    }
                }
            }
        }, 3000);
    }

    /** 停止搜索 */
    private void stopScan() {
        // The listener is detached before stopping, so replies still in flight no longer reach
        // this fragment; the null checks cover the first call from onResume, before any scan
        // exists.
        if (scanner != null) {
            scanner.clearListener();
            scanner.stopReceiving();
        }
        if (scanThread != null) {
            scanThread.requestStop();
        }
    }

    /** 开始搜索动画 */
    private void startScanAnimation() {
        scanAnimationView.setVisibility(View.VISIBLE);
        // Scales from 1.0 to 1.7 about the view's centre while fading from 0.5 to 0 alpha, both
        // over 2100 ms and repeating forever, which gives an expanding, fading ring.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setDuration(2100);
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(2100);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(animation);
        set.setDuration(2100);
        set.setRepeatCount(Animation.INFINITE);
        scanAnimationView.startAnimation(set); //开始动画
    }

    /** 结束搜索动画 */
    private void stopScanAnimation() {
        if (scanAnimationView != null) {
            scanAnimationView.clearAnimation();
            scanAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    /** 标记已连接的用户设备 */
    private void markConnectedDevice() {
        // Each grid child is the LinearLayout built by addDeviceView; only icons tagged with the
        // "device" prefix are computers.
        int count = deviceGrid.getChildCount();
        rmapplication myapp = (rmapplication) getActivity().getApplication();
        for (int i = 0; i < count; i++) {
            LinearLayout linearContainer = (LinearLayout) deviceGrid.getChildAt(i);
            for (int j = 0; j < linearContainer.getChildCount(); j++) {
                View view = linearContainer.getChildAt(j);
                if (view.getTag() != null && view.getTag().toString().startsWith("device")) {
                    Log.i("get child", "tag=" + view.getTag());
                    // substring(6) strips the six-character "device" prefix, so "device2" reads
                    // deviceIps[2], which is then compared with the address that connect stored.
                    if (deviceIps.get(Integer.parseInt(view.getTag().toString().substring(6)))
                        .equals(myapp.getServerAddress())) {
                        view.setBackgroundResource(R.drawable.ic_y_computer_connected);
                        // Stops checking this tile's children once it is marked.
                        break;
                    }
                }
            }
        }
    }

    /** 添加收索设备到Grid
     * @param name=设备名，type=设备类型(0:电脑；1:DLNA设备)
     * */
    private void addDeviceView(String name, int type) {
        // Messages can arrive after the fragment is detached; returning early avoids building
        // views without a context.
        if (getActivity() == null) {
            return;
        }
        LinearLayout linearContainer = new LinearLayout(getActivity());
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        linearContainer.setGravity(Gravity.CENTER);
        // Three tiles share the screen width less 40 dp: for example, if the screen width is 1080
        // and dpToPx(40) gives 120, each tile is (1080 - 120) / 3 = 320 px wide.
        int width = (int) (DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dpToPx(getActivity(), 40.0f)) / 3;
        int height = (int) DisplayUtil.dpToPx(getActivity(), 80.0f);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
        linearParams.gravity = Gravity.CENTER;
        linearContainer.setLayoutParams(linearParams);

        ImageView iconImage = new ImageView(getActivity());
        int iconWidth = (int) DisplayUtil.dpToPx(getActivity(), 50.0f);

        if (type == 0) {
            iconImage.setImageResource(R.drawable.ic_desktop_windows_black_24px);
        } else if (type == 1) {
            iconImage.setImageResource(R.drawable.ic_dlna);
        }
        iconImage.setBackgroundResource(R.drawable.ic_y_computer);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (type == 0) {
            // The caller appends to the list before dispatching, so size minus one is this tile's
            // index.
            iconImage.setTag("device" + (deviceIps.size() - 1)); //设备
        } else if (type == 1) {
            iconImage.setTag("dlna" + (dlnaNames.size() - 1)); //DLNA设备
        }
        iconImage.setOnClickListener(this);
        ViewGroup.LayoutParams imageParams =
            new ViewGroup.LayoutParams(iconWidth, iconWidth);
        iconImage.setLayoutParams(imageParams);

        TextView nameText = new TextView(getActivity());
        // Names longer than 13 characters keep their first 6 and last 5: "LivingRoomDesktop"
        // becomes "Living..sktop".
        if (name.length() > 13)
            name = name.substring(0, 6) + ".." + name.substring(name.length() - 5, name.length());

        nameText.setText(name);
        nameText.setTextColor(Color.parseColor("#88ffffff"));
        ViewGroup.LayoutParams textParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameText.setGravity(Gravity.CENTER);
        nameText.setLayoutParams(textParams);

        linearContainer.addView(iconImage);
        linearContainer.addView(nameText);

        deviceGrid.addView(linearContainer);
    }

    /** 判断IP地址格式是否正确 */
    public static boolean isValidIp(String ip) {
        String pattern = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
            "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
            "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
            "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ip);
        return m.matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material, container, false);
    }

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1: //设备名称
                    // The text is "name,ip" as built in onCommand; only the name part is shown.
                    String[] strings = ((String) msg.obj).split(",");
                    if (strings.length > 1) {
                        addDeviceView(strings[0], 0);
                    }
                    break;
                case 2: //连接成功
                    // The connected tile is marked and scanning stops before the swap. The
                    // replacement goes on the back stack, so the back button in
                    // MainFeaturesFragment returns here.
                    markConnectedDevice();
                    stopScan();
                    stopScanAnimation();
                    //转到功能选择页面
                    getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                        .replace(R.id.fl_fragment_container, new MainFeaturesFragment())
                        .addToBackStack(null)
                        .commit();
                    break;
                case 3: //连接失败
                    // The device name was stored by connect just before code 3 was sent.
                    rmapplication myapp = (rmapplication) getActivity().getApplication();
                    String failString =
                        getString(R.string.scan_failed_connected) + " " + myapp.getDeviceName();
                    Toast.makeText(getActivity(), failString, Toast.LENGTH_SHORT)
                        .show();
                    break;
                case 4: // DLNA设备
                    String string = (String) msg.obj;
                    // Blank DLNA names get no tile.
                    if (string.length() >= 1) {
                        addDeviceView(string, 1);
                    }
                    break;
                default: // do nothing.
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onResume, where startScan and onCommand first use it.
        initHandler(); //初始化handler
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //开始搜索按钮
        scanButton = (ImageView) view.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        //搜索动画
        scanAnimationView = (ImageView) view.findViewById(R.id.iv_scan_out);
        startScanAnimation();
        //设备列表
        deviceGrid = (GridLayout) view.findViewById(R.id.gl_devices);
        //IP编辑
        ipInput = (EditText) view.findViewById(R.id.edt_input_ip);
        // Prefills the last manually entered IP saved below.
        ipInput.setText(ConfigStore.getInstance(getActivity()).getString("manip", ""));
        ipInput.clearFocus();
        //连接按钮
        connectButton = (ImageView) view.findViewById(R.id.iv_man_connect);
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = ipInput.getText().toString();
                if (ip.length() > 1 && isValidIp(ip)) {
                    ConfigStore.getInstance(getActivity()).putString("manip", ip);
                    connect(ip, ip);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.scan_invalid_ip), Toast.LENGTH_SHORT)
                        .show();
                }
            }
        });
    }

    @Override
    public void onCommand(final String ip, final String name) {
        // Runs on the main thread, where the lists change, and adds the tile at once with its own
        // index
        handler.post(new Runnable() {
            public void run() {
                // Deduplicates by IP, so a computer answering several times gets one tile.
                if (!paused) {
                    for (String alreadyAddedIp : deviceIps) {
                        if (alreadyAddedIp == null)
                            break;
                        if (alreadyAddedIp.equals(ip))
                            return;
                    }
                    deviceIps.add(ip);
                    deviceNames.add(name);
                    //发送消息
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = name + "," + ip;
                    // Dispatched synchronously, so the tile is added right after the lists grow
                    // and its tag index matches.
                    handler.dispatchMessage(message);
                }
            }
        });
    }

    @Override
    public void onFailure() {
    }



    public void connect(final String ip, final String name) {
        // The callback stores the system name, socket, address and name before reporting the
        // outcome. MainFeaturesFragment reads the socket and system name from the application
        // object when it starts, so they must be set before code 2 is sent.
        final ConnectTask task = new ConnectTask(ip);
        task.setCallback(new ConnectTask.ConnectCallback() {
            @Override
            public void onConnectResult(boolean success, Socket s, String connectedText) {
                try {
                    rmapplication myapp = (rmapplication) getActivity().getApplication();
                    myapp.setSystemName(connectedText);
                    myapp.setSocket(s);
                    myapp.setServerAddress(ip);
                    myapp.setDeviceName(name);
                    if (!success) {
                        myapp.setConnected(false);
                        handler.sendEmptyMessage(3);
                    } else {
                        myapp.setConnected(true);
                        handler.sendEmptyMessage(2);
                        ConfigStore.getInstance(getActivity()).putString("lastconnectedname", name);
                        ConfigStore.getInstance(getActivity()).putString("lastconnectedip", ip);
                    }
                } catch (Exception e) {
                }
            }
        });
        task.start();
    }

    @Override
    public void onClick(View v) {
        Log.i("onClick", "gettag = " + v.getTag());
        // Device tiles carry tags but no ids, so tags are checked first; views without a tag fall
        // through to the id switch.
        for (int i = 0; i < deviceIps.size() && v.getTag() != null; i++) {
            if (v.getTag().equals("device" + i)) {
                connect(deviceIps.get(i), deviceNames.get(i));
                return;
            }
        }
        for (int i = 0; i < dlnaNames.size() && v.getTag() != null; i++) {
            if (v.getTag().equals("dlna" + i)) {
                startActivity(new Intent(getActivity(), MediaServerActivity.class).putExtra("devicename", dlnaNames.get(i)));
                return;
            }
        }

        switch (v.getId()) {
        case R.id.iv_scan:
            // The old receiver and thread are stopped before startScan replaces the references to
            // them.
            stopScan();
            startScan();
            break;
        default:
            //do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("meterialFragment", "onResume");
        // Takes back the shared back button and title that MainFeaturesFragment changed.
        View backButton = getActivity().findViewById(R.id.bt_main_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
            backButton.setBackgroundResource(R.drawable.mainicon);
        }
        TextView titleView = (TextView) getActivity().findViewById(R.id.tv_main_title);
        titleView.setText(getString(R.string.app_name));
        stopScan();
        paused = false;
        startScan();
        // A one-shot auto-connect: it runs only when the flag is set, and the flag is cleared
        // right after.
        if (ConfigStore.getInstance(getActivity()).getBoolean("autoconnectlast", false)) {
            String lastName = ConfigStore.getInstance(getActivity()).getString("lastconnectedname", "");
            String lastIp = ConfigStore.getInstance(getActivity()).getString("lastconnectedip", "");
            // Tries even when only one of the saved name and IP is non-empty.
            if (lastName.length() > 0 || lastIp.length() > 0) {
                connect(lastIp, lastName);
            }
            ConfigStore.getInstance(getActivity()).putBoolean("autoconnectlast", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Blocks late scan results and stops scanning; onResume clears the flag and starts a new
        // scan.
        paused = true;
        stopScanAnimation();
        stopScan();
    }
}
