/*
 * Drives the remote-control screen shown once a computer is connected. It turns touchpad and
 * mouse-button touches into commands, opens one activity per feature tile, and gates the paid
 * features behind Google Play in-app billing. onCreate binds the billing service, which arrives
 * later through billingConnection. onViewCreated then wires one shared RemoteController into the
 * touchpad and button listeners, writing to the socket the application object holds. For a locked
 * tile, a PurchaseDialog is shown, and confirming it runs a getBuyIntent flow that either launches
 * the Play purchase screen or records an item already owned through PurchaseManager.
 */
package com.melverix.wifimouse.fragment;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.Applications;
import com.melverix.wifimouse.activity.GameActivity;
import com.melverix.wifimouse.activity.KeyBoard;
import com.melverix.wifimouse.activity.MediaPlayer;
import com.melverix.wifimouse.activity.Presentation;
import com.melverix.wifimouse.activity.RussianActivity;
import com.melverix.wifimouse.activity.Shutdown;
import com.melverix.wifimouse.activity.Web;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.LeftButtonTouchListener;
import com.melverix.wifimouse.util.MiddleButtonTouchListener;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.RightButtonTouchListener;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.PurchaseDialog;

import java.io.OutputStream;

/**
 * 显示电脑多种功能的Fragment
 */
public class MainFeaturesFragment extends Fragment implements OnClickListener {
    /** 右键 */
    private RightButtonTouchListener rightButtonListener;

    /** 购买提示对话框 */
    private PurchaseDialog purchaseDialog;

    /** 功能按钮视图 */
    private View keyboard1Layout, keyboard2Layout, mediaLayout, webLayout, pptLayout, gameLayout, screenLayout,
        appsLayout, powerLayout, featuresGrid;
    /**
     * Shows or hides featuresGrid, and its icon is swapped to match the grid's current state.
     */
    private ImageView featuresToggle;
    /** 应用内计费服务 */
    private IInAppBillingService billingService;
    /** 触摸板 */
    private TouchController touchpadListener;
    /** 命令发送器 */
    private RemoteController mouseSender;
    /** 服务端系统类型 */
    private int osType;
    /** 触摸板View */
    private View touchpadView;
    /** 鼠标左、中、右键按钮 */
    private Button leftButton, middleButton, rightButton;
    /** 左键 */
    private LeftButtonTouchListener leftButtonListener;

    /**
     * bindService in onCreate returns before the binding exists, so billingService stays null
     * until onServiceConnected runs; the purchase methods rely on it being set by then.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the Play service connection is lost; later purchase calls then end in
            // their catch block without effect.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy used for getBuyIntent.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /** 购买媒体控制器 */
    public void purchaseMediaController() {
        try {
            // Asks billing API version 3 for a purchase intent for the in-app product
            // "mediacontroller"; the last argument is passed through as the developer payload.
            Bundle bundle = billingService.getBuyIntent(3, getActivity().getPackageName(), "mediacontroller", "inapp",
                "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            // In the Play billing API, RESPONSE_CODE 0 means OK and 7 means the item is already
            // owned.
            int response = bundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                // The purchase screen's result goes to the hosting activity's onActivityResult,
                // not to this fragment; request code 1002 marks it as the media controller
                // purchase, beside 1001 for the keyboard and 1003 for the joystick.
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1002, new Intent(), 0, 0, 0);
            } else if (response == 7) {
                // The account already owns the item, so it is recorded locally and no purchase
                // screen is shown.
                new PurchaseManager(getActivity()).setMediaControllerPurchased();
            }
        } catch (Exception e) {
            // Other response codes fall through silently, and exceptions are only logged, so the
            // user sees no error.
            e.printStackTrace();
        }
    }

    /** 购买手柄控制 */
    public void purchaseJoystick() {
        try {
            // Same flow as purchaseMediaController, for the "joystick" product, with request code
            // 1003.
            Bundle bundle = billingService.getBuyIntent(3, getActivity().getPackageName(), "joystick", "inapp",
                "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int response = bundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1003, new Intent(), 0, 0, 0);
            } else if (response == 7) {
                new PurchaseManager(getActivity()).setJoystickPurchased();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置触摸板控制 */
    public void initTouchControls() {
        // The application object carries the system name and socket that MaterialFragment.connect
        // stored before opening this fragment.
        rmapplication myapp = (rmapplication) getActivity().getApplication();

        Log.i("setTouchEvent", "system info " + myapp.getSystemName());
        // Defaults to 0, so a null or unrecognised system name is treated like "windows": for
        // example "mac" gives 1, "linux" gives 2, and any other string stays 0.
        osType = 0;
        if (myapp.getSystemName() == null) {
        } else {
            if (myapp.getSystemName().equals("windows"))
                osType = 0;
            else if (myapp.getSystemName().equals("mac"))
                osType = 1;
            else if (myapp.getSystemName().equals("linux"))
                osType = 2;
        }

        // A single sender is shared by the touchpad and all three mouse buttons, so every command
        // goes out through the same output stream.
        mouseSender = new RemoteController(getActivity(), osType);
        try {
            // If there is no socket or its stream cannot be obtained, the exception is swallowed
            // and the sender is left without an output.
            final OutputStream os = myapp.getSocket().getOutputStream();
            mouseSender.setOutput(os);
        } catch (Exception e) {
        }

        // touchpadView and the three buttons must already be looked up, which is why onViewCreated
        // calls this only after its findViewById calls.
        touchpadListener = new TouchController(osType);
        touchpadListener.setController(mouseSender);
        touchpadView.setOnTouchListener(touchpadListener);

        MiddleButtonTouchListener middleButtonListener = new MiddleButtonTouchListener(osType);
        middleButtonListener.setRemoteController(mouseSender);
        middleButton.setOnTouchListener(middleButtonListener);

        // The left and right listeners also receive the activity as a context, unlike the middle
        // one.
        leftButtonListener = new LeftButtonTouchListener(getActivity(), osType);
        leftButtonListener.setRemoteController(mouseSender);
        leftButton.setOnTouchListener(leftButtonListener);

        rightButtonListener = new RightButtonTouchListener(getActivity(), osType);
        rightButtonListener.setRemoteController(mouseSender);
        rightButton.setOnTouchListener(rightButtonListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        return inflater.inflate(R.layout.fragment_features, container, false);
    }

    /** 购买完整键盘 */
    public void purchaseFullKeyboard() {
        try {
            // Same flow as purchaseMediaController, for the "fullkeyboard" product, with request
            // code 1001.
            Bundle bundle = billingService.getBuyIntent(3, getActivity().getPackageName(), "fullkeyboard", "inapp",
                "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int response = bundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
            } else if (response == 7) {
                new PurchaseManager(getActivity()).setFullKeyboardPurchased();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button lives in the activity's layout, not in this fragment. Here it is rebound
        // to this fragment's onClick and given the line icon; MaterialFragment.onResume restores
        // its own listener and icon.
        View backButton = getActivity().findViewById(R.id.bt_main_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
            backButton.setBackgroundResource(R.drawable.ic_line);
        }
        // The intent is limited to the Play Store package because newer Android versions reject
        // binding to a service through an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent,
            billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 触摸板
        touchpadView = view.findViewById(R.id.mac_touchpad_view);
        // 鼠标左键按钮
        leftButton = (Button) view.findViewById(R.id.iv_mouse_left);
        // 鼠标中键按钮
        middleButton = (Button) view.findViewById(R.id.iv_mouse_middle);
        //鼠标右键按钮
        rightButton = (Button) view.findViewById(R.id.iv_mouse_right);
        // 功能表格
        featuresGrid = view.findViewById(R.id.gl_features);
        //显示或隐藏功能
        featuresToggle = (ImageView) view.findViewById(R.id.iv_show_features);
        featuresToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE is the hidden state; the icon is swapped to offer the opposite action.
                if (featuresGrid.getVisibility() == View.GONE) {
                    featuresGrid.setVisibility(View.VISIBLE);
                    featuresToggle.setImageResource(R.mipmap.ic_features_hide);
                } else {
                    featuresGrid.setVisibility(View.GONE);
                    featuresToggle.setImageResource(R.mipmap.ic_features_show);
                }
            }
        });
        //初始化触摸命令
        initTouchControls();

        // All feature tiles share this fragment as click listener and are told apart by view id in
        // onClick.
        keyboard1Layout = view.findViewById(R.id.ll_keyboard1);
        keyboard1Layout.setOnClickListener(this);
        keyboard2Layout = view.findViewById(R.id.ll_keyboard2);
        keyboard2Layout.setOnClickListener(this);
        mediaLayout = view.findViewById(R.id.ll_media);
        mediaLayout.setOnClickListener(this);
        webLayout = view.findViewById(R.id.ll_web);
        webLayout.setOnClickListener(this);
        pptLayout = view.findViewById(R.id.ll_ppt);
        pptLayout.setOnClickListener(this);
        screenLayout = view.findViewById(R.id.ll_screen);
        screenLayout.setOnClickListener(this);
        gameLayout = view.findViewById(R.id.ll_game);
        gameLayout.setOnClickListener(this);
        appsLayout = view.findViewById(R.id.ll_apps);
        appsLayout.setOnClickListener(this);
        powerLayout = view.findViewById(R.id.ll_power);
        powerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Created on every click, so the purchased flags are read fresh each time.
        PurchaseManager purchaseManager = new PurchaseManager(getActivity());
        switch (v.getId()) {
        case R.id.ll_keyboard1: // 基本键盘
            startActivity(new Intent(getActivity(), KeyBoard.class));
            break;
        case R.id.ll_keyboard2: // 完整键盘
            // The tile is locked only while neither the single item nor the full version has been
            // bought.
            if (purchaseManager.isFullKeyboardPurchased() == false &&
                purchaseManager.isFullVersion() == false) {
                purchaseDialog = new PurchaseDialog(getActivity());
                purchaseDialog.setCancelable(false);
                purchaseDialog.setIconResource(R.mipmap.purchase_fullscreen);
                purchaseDialog.setTitleText(R.string.features_simulate);
                purchaseDialog.setContentText(getString(R.string.features_purchase_fullkeyboard));
                purchaseDialog.setOnConfirmListener(new PurchaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        purchaseFullKeyboard();
                    }
                });
                purchaseDialog.show();
            } else {
                // Once unlocked, the full keyboard tile opens RussianActivity.
                startActivity(new Intent(getActivity(), RussianActivity.class));
            }
            break;
        case R.id.ll_media: // 媒体播放器
            if (purchaseManager.isMediaControllerPurchased() == false &&
                purchaseManager.isFullVersion() == false) {
                purchaseDialog = new PurchaseDialog(getActivity());
                purchaseDialog.setCancelable(false);
                purchaseDialog.setOnConfirmListener(new PurchaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        purchaseMediaController();
                    }
                });
                purchaseDialog.show();
            } else {
                startActivity(new Intent(getActivity(), MediaPlayer.class));
            }
            break;

        case R.id.ll_ppt: // PPT演示
            startActivity(new Intent(getActivity(), Presentation.class));
            break;

        case R.id.ll_screen: // 屏幕
            // Unlike the other tiles, this one opens nothing and sends a text command through the
            // sender set up in initTouchControls.
            mouseSender.sendText("screenCapture");
            break;

        case R.id.ll_web: // 浏览器
            startActivity(new Intent(getActivity(), Web.class));
            break;

        case R.id.ll_game: // hw游戏
            if (purchaseManager.isJoystickPurchased() == false &&
                purchaseManager.isFullVersion() == false) {
                purchaseDialog = new PurchaseDialog(getActivity());
                purchaseDialog.setCancelable(false);
                purchaseDialog.setIconResource(R.mipmap.purchase_game);
                purchaseDialog.setTitleText(R.string.hw_game);
                purchaseDialog.setContentText(getString(R.string.features_purchase_game));
                purchaseDialog.setOnConfirmListener(new PurchaseDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        purchaseJoystick();
                    }
                });
                purchaseDialog.show();
            } else {
                startActivity(new Intent(getActivity(), GameActivity.class));
            }
            break;

        case R.id.ll_apps: // 应用程序
            startActivity(new Intent(getActivity(), Applications.class));
            break;

        case R.id.ll_power: // 关机
            startActivity(new Intent(getActivity(), Shutdown.class));
            break;
        case R.id.bt_main_back:
            if (getFragmentManager() != null) {
                // Pops the transaction that MaterialFragment pushed with addToBackStack, returning
                // to the device list.
                getFragmentManager().popBackStack();
            }
            break;
        default:
            //do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the auto-connect flag once a connection is in use, so MaterialFragment does not
        // reconnect on its own when the user goes back.
        ConfigStore.getInstance(getActivity()).putBoolean("autoconnectlast", false);
        Log.i("MainMaterial", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a service handle is held.
        if (billingService != null) {
            getActivity().unbindService(billingConnection);
        }
    }
}
