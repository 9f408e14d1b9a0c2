/*
 * Builds the main screen. It runs two start-up calls before super.onCreate, then gets a
 * MainViewModel and reads the launch intent to set the auto-connect flag, connect to a host or
 * open a link. It wires a bottom navigation bar to a ViewPager2, and it may start ClipboardService
 * in the foreground. A multicast lock taken in onCreate is held for the activity's life and
 * released in onDestroy. Volume key presses are consumed and sent as text commands through the
 * application object.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ClipboardService;
import com.zx.LB;

import unnamed.GameStarter;
import unnamed.PagerAdapter;
import unnamed.MainViewModel;
import unnamed.TaskSuccessListener;
import unnamed.SetupPageProvider;

public class MainActivity extends FragmentActivity {
    public WifiManager.MulticastLock multicastLock;

    public MainActivity activity;
    public ViewPager2 viewPager;

    public String lastValue;
    public String lastCommand;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        GameStarter.StartGame(this);
        LB.ll(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        // The AndroidViewModelFactory supplies the Application to MainViewModel, and the provider
        // scopes the instance to this activity, so it survives configuration changes.
        MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(MainViewModel.class);

        // Both null checks are needed because equals is called on the action; an intent with no
        // action skips this block.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("android.intent.action.auto_connect")) {
                ConfigStore.getInstance(activity).putBoolean("setautoconnect", true);
            } else if (getIntent().getAction().equals("notification.click")) {
                // The "ip" and "name" extras are passed through as they are and are null if the
                // notification did not carry them.
                viewModel.connect(getIntent().getStringExtra("ip"), getIntent().getStringExtra("name"));
            }
        }

        boolean autoByLast = ConfigStore.getInstance(activity).getBoolean("autoconnectlast", false);

        // Forces the flag true on every launch while "autoconnectlast" is on, whatever the intent
        // action was.
        if (autoByLast) {
            ConfigStore.getInstance(activity).putBoolean("setautoconnect", true);
        }

        String type = null;
        String value = null;

        if (getIntent().getExtras() != null) {
            // The casts assume String values; a different type stored under these keys throws
            // ClassCastException.
            type = (String) getIntent().getExtras().get("mtype");
            value = (String) getIntent().getExtras().get("mvalue");
            if (type != null && value != null) {
                // The flag is cleared only when autoByLast is on. If the auto_connect action set
                // it and autoByLast is off, it stays true even with a link payload.
                if (autoByLast) {
                    ConfigStore.getInstance(activity).putBoolean("setautoconnect", false);
                }

                // Types "1" and "2" build the same BROWSABLE VIEW intent, one through the
                // constructor and one through setData. Any other type opens nothing.
                if (type.equals("1")) {
                    Uri uri = Uri.parse(value);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(viewIntent);
                } else if (type.equals("2")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(value));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }
            }
        }

        try {
            // Exceptions thrown synchronously by getInstance or getToken are swallowed so start-up
            // continues. The listener runs only when the token task succeeds.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new TaskSuccessListener());
        } catch (Exception e) {
        }

        // ColorStateList picks the first matching state set, so unchecked items get colors[0] and
        // checked items get colors[1].
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        BottomNavigationView navigation = findViewById(R.id.bnv_bottom);
        final int[] colors = new int[]{
                getColor(R.color.colorBottomItem),
                getColor(R.color.selected_color)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        navigation.setItemTextColor(colorStateList);
        navigation.setItemIconTintList(colorStateList);
        viewPager = findViewById(R.id.viewpager);
        // Swiping is disabled, so pages change only through the navigation listener.
        viewPager.setUserInputEnabled(false);

        navigation.setOnNavigationItemSelectedListener(new SetupPageProvider(this));
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // While the lock is held, Wi-Fi delivers multicast packets to the app. It stays null
            // when there is no WifiManager or no lock was created, which onDestroy checks.
            multicastLock = wifiManager.createMulticastLock("lock");
            if (multicastLock != null) {
                multicastLock.acquire();
            }
        }

        PagerAdapter adapter = new PagerAdapter(this);
        viewPager.setAdapter(adapter);

        boolean switchToolbarUsed = ConfigStore.getInstance(activity).getBoolean("switch_remote_toolbar", false);
        // On Android 13 (TIRAMISU) and later the service also needs POST_NOTIFICATIONS granted.
        // Below that, the saved switch alone decides.
        if (switchToolbarUsed && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
            Intent serviceIntent = new Intent(this, ClipboardService.class);
            activity.startForegroundService(serviceIntent);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A non-null lock was always acquired in onCreate, so release is only called on a held
        // lock.
        if (multicastLock != null) {
            multicastLock.release();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are forwarded to the connected computer
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ((rmapplication) getApplication()).sendBytes("VOLUMEDN\n".getBytes());
            // Returning true consumes the event, so the key does not also reach default handling.
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            // Every key other than the two volume keys gets default handling.
            return super.onKeyDown(keyCode, event);
        } else {
            ((rmapplication) getApplication()).sendBytes("VOLUMEUP\n".getBytes());
            return true;
        }
    }
}
