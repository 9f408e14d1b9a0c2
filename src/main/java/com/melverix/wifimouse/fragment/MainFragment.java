/*
 * Hosts the main tabbed pager of control panels and routes connection, tab and smartwatch events
 * into it. onCreate creates a main-thread Handler, registers on EventBus, starts checkService and
 * connects a GoogleApiClient for the Wearable API. onViewCreated then builds the pager and tab
 * strip. "connected" and "disconnect" bus messages become Handler messages 1 and 10, which restyle
 * the first tab and switch pages. Tab clicks post "start"+index and keyboard events. Watch data
 * items on "/wearevent" become player or presentation bus events, depending on the visible page,
 * or power commands written to the application socket. onDestroy reverses the onCreate setup.
 */
package com.melverix.wifimouse.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.FullMouseActivity;
import com.melverix.wifimouse.activity.GameActivity;
import com.melverix.wifimouse.activity.MainActivity;
import com.melverix.wifimouse.activity.GeneralActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.checkService;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.BaseViewPager;
import com.melverix.wifimouse.widget.SlidingTabLayout;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main view pager fragment.
 */
public class MainFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

    // View pager
    private BaseViewPager mViewPager;
    /**
     * Holds the panel fragments in the order they were added, so a page index is simply the
     * position at which its fragment was added in onViewCreated.
     */
    private PanelFragmentAdapter mAdapter;
    // Sliding tab layout
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Normal-state icon for each tab position, paired by index with tabIconSel; both arrays are
     * handed to the tab strip in onViewCreated.
     */
    private int[] tabIconNor = {
            R.mipmap.ic_tab_connect_nor,
            R.mipmap.ic_tab_touchpad_nor,
            R.mipmap.ic_phone_keyboard,
            R.mipmap.ic_tab_mediaplayer_nor,
            R.mipmap.ic_tab_presentation_nor,
            R.mipmap.ic_tab_web_nor,
            R.mipmap.ic_tab_application_nor,
            R.mipmap.ic_tab_game_nor};

    /**
     * Selected-state icons by tab position; the first and last entries are the same drawables as
     * in tabIconNor.
     */
    private int[] tabIconSel = {
            R.mipmap.ic_tab_connect_nor,
            R.mipmap.ic_tab_touchpad_sel,
            R.mipmap.ic_phone_keyboard_sel,
            R.mipmap.ic_tab_mediaplayer_sel,
            R.mipmap.ic_tab_presentation_sel,
            R.mipmap.ic_tab_web_sel,
            R.mipmap.ic_tab_application_sel,
            R.mipmap.ic_tab_game_nor};

    /**
     * Built and connected in onCreate. onConnected registers this fragment as the data listener
     * once the connection is up, and onDestroy removes the listener and disconnects.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created by handleMessage() during onCreate, which runs on the main thread. The no-argument
     * Handler binds to that thread's looper, so queued messages are processed there.
     */
    private Handler handler;

    public MainFragment() {
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before registering on the bus, because onEventMainThread calls
        // handler.sendEmptyMessage as soon as events arrive.
        handleMessage();
        EventBus.getDefault().register(this);
        // The service is started here and stopped in onDestroy, which ties its lifetime to this
        // fragment.
        Intent intent = new Intent(getActivity(), checkService.class);
        getActivity().startService(intent);

        //google wearable
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Wearable.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // connect() is asynchronous, so the data listener is added later in onConnected rather
        // than here.
        mGoogleApiClient.connect();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    public void handleMessage(){
        // Code 1 means connected and code 10 means disconnected; both are sent only from
        // onEventMainThread, and other codes are ignored. Both cases touch mSlidingTabLayout and
        // mViewPager, which are only assigned in onViewCreated.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        mSlidingTabLayout.setTabBackground(0, getResources().getDrawable(R.mipmap.ic_tab_connect_bg));
                        // With the stored "automouse" flag on, a successful connection jumps
                        // straight to page 1, the touch pad panel. The tab strip and the pager are
                        // moved together so the highlighted tab matches the page.
                        boolean autoMouse = ConfigStore.getInstance(getActivity()).getBoolean("automouse", false);
                        if (autoMouse) {
                            mSlidingTabLayout.setCurrentTab(1);
                            mViewPager.setCurrentItem(1, false);
                            // "start"+1 evaluates to "start1", the same string onTabClick posts
                            // when tab 1 is clicked, so the panel starts as if its tab were
                            // tapped.
                            EventBus.getDefault().post(new busEvent("start"+1));
                        }
                        break;
                    case 10:
                        // A disconnect forces the view back to page 0, the scan page, and restores
                        // the error background shown at startup in onViewCreated.
                        mSlidingTabLayout.setCurrentTab(0);
                        mViewPager.setCurrentItem(0, false);
                        EventBus.getDefault().post(new busEvent("start"+0));
                        mSlidingTabLayout.setTabBackground(0, getResources().getDrawable(R.mipmap.ic_tab_connect_error_bg));
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Without a threadMode, EventBus delivers on the posting thread. For that reason the work is
     * handed to the main-thread handler instead of touching views here.
     */
    @Subscribe
    public void onEventMainThread(busEvent event) {
        // Every other message, including the "start…" strings this fragment posts to the bus
        // itself, falls through unhandled.
        if (event.getMsg().equals("connected")){
            handler.sendEmptyMessage(1);
        }
        else if (event.getMsg().equals("disconnect")){
            Log.i("onEventMainThread",event.getMsg());
            handler.sendEmptyMessage(10);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: stop the service, leave the bus, then detach from the
        // wearable client.
        getActivity().stopService(new Intent(getActivity(), checkService.class));
        EventBus.getDefault().unregister(this);
        //google wearable
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Swiping is disabled, so pages change only through tab clicks, the handler and
        // onDataChanged's callers.
        mViewPager = (BaseViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setCanScroll(false); // Disable swipe

        // Fragments
        FragmentManager fm = getFragmentManager();
        // The add order fixes the indices used elsewhere: 0 scan, 1 touch pad, 2 keyboard, 3 media
        // player, 4 presentation, 5 web, 6 application. onTabClick and onDataChanged compare
        // against these numbers.
        mAdapter = new PanelFragmentAdapter(fm);
        mAdapter.addFragment(new ScanDeviceFragment());
        mAdapter.addFragment(new MacTouchPadFragment());
        mAdapter.addFragment(new KeyBoardFragment());
        mAdapter.addFragment(new MediaPlayerFragment());
        mAdapter.addFragment(new PresentationFragment());
        mAdapter.addFragment(new WebFragment());
        mAdapter.addFragment(new ApplicationFragment());
        mViewPager.setAdapter(mAdapter);

        // With seven pages, no page is more than six away from another. A limit of 7 therefore
        // keeps every panel created, so hidden panels keep their state and stay subscribed to bus
        // events.
        mViewPager.setOffscreenPageLimit(7);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.initTab(tabIconNor, tabIconSel);
        // The first tab shows the error background until a "connected" event reaches the handler.
        mSlidingTabLayout.setTabBackground(0,getResources().getDrawable(R.mipmap.ic_tab_connect_error_bg));
        mSlidingTabLayout.setTabClickListener(mTabClickListener);
        mSlidingTabLayout.setSelectedIndicatorColors(0);
        mSlidingTabLayout.setDividerColors(Color.parseColor("#cccccc"));
        mSlidingTabLayout.setCurrentTab(0);

        ImageView iv_settings = (ImageView) view.findViewById(R.id.iv_tab_settings);
        iv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), GeneralActivity.class));
                // The slide animation is applied through the static MainActivity.mContext
                // immediately after starting the settings activity.
                MainActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Posts "start"+index (for example "start3" for tab 3) so the matching panel can start. It
     * then shows the keyboard only on tab 2, runs any extra action for that index, and finally
     * switches the page without animation.
     */
    private SlidingTabLayout.TabClickListener mTabClickListener = new SlidingTabLayout.TabClickListener() {
        @Override
        public void onTabClick(int index) {
            // This guards against clicks that arrive before onViewCreated has assigned the pager.
            if (mViewPager != null) {
                EventBus.getDefault().post(new busEvent("start"+index));
                if (index == 2){
                    EventBus.getDefault().post(new busEvent("showkeyboard"));
                }
                else {
                    // Every tab other than 2 posts "hidekeyboard", so leaving the keyboard page
                    // hides the keyboard.
                    EventBus.getDefault().post(new busEvent("hidekeyboard"));
                }
                if (index == 3){

                }
                else if (index == 6){
                    // Tab 6 is the application panel; this asks its subscriber to fetch the app
                    // list.
                    EventBus.getDefault().post(new busEvent("startgetapps"));
                }
                else if (index == 7){

                    // Tab 7 opens the game activity with the same slide transition used for
                    // settings.
                    getActivity().startActivity(new Intent(getActivity(), GameActivity.class));
                    MainActivity.mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else if (index == 8){

                    getActivity().startActivity(new Intent(getActivity(), FullMouseActivity.class));
                }
                mViewPager.setCurrentItem(index, false);
            }
        }
    };

    /**
     * Maps each pager position directly to a list index and returns the same fragment instance
     * every time getItem is called. FragmentPagerAdapter calls getItem only when it has no
     * fragment for that position yet.
     */
    class PanelFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments = new ArrayList<>();


        public PanelFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * All calls happen in onViewCreated before setAdapter, so getCount is final by the time
         * the pager reads it.
         */
        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        public List<Fragment> getFragments() {
            return mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }



    //google wearable
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.i("phone wear onconnected", "ok");
        // Registration waits for this callback because the listener needs a connected client.
        // onDataChanged receives nothing until this runs.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Only TYPE_CHANGED items on path "/wearevent" are handled. The "wnotify" string is matched by
     * prefix, first match wins, and media commands depend on the visible page: page 3 gets "player
     * …", page 4 gets "ppt …", and other pages ignore them.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                //Process events received
                DataItem item = event.getDataItem();
                if (item.getUri().getPath().compareTo("/wearevent") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String value = dataMap.getString("wnotify");

                    Log.i("phone wear r data", "" + value);

                    // Prefix matching means a value such as "play2" is still treated as play.
                    if (value.startsWith("play")) {

                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player play"));
                        }
                        else if (mViewPager.getCurrentItem() == 4) {
                            EventBus.getDefault().post(new busEvent("ppt start"));
                        }

                    }
                    else if (value.startsWith("prev")) {

                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player prev"));
                        }
                        else if (mViewPager.getCurrentItem() == 4) {
                            EventBus.getDefault().post(new busEvent("ppt prev"));
                        }
                    }
                    else if (value.startsWith("next")) {

                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player next"));
                        }
                        else if (mViewPager.getCurrentItem() == 4) {
                            EventBus.getDefault().post(new busEvent("ppt next"));
                        }
                    }
                    else if (value.startsWith("mute")) {

                        // Mute and max have no presentation equivalent, so on page 4 they are
                        // ignored.
                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player mute"));
                        }

                    }
                    else if (value.startsWith("max")) {

                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player max"));
                        }
                    }
                    else if (value.startsWith("close")) {

                        if (mViewPager.getCurrentItem() == 3) {
                            EventBus.getDefault().post(new busEvent("player close"));
                        }
                        else if (mViewPager.getCurrentItem() == 4) {
                            EventBus.getDefault().post(new busEvent("ppt close"));
                        }
                    }
                    else if (value.startsWith("logout")) {
                        // Power commands are sent as text lines (the name and a newline) in the platform
                        // default charset over the application's socket, whatever page is showing.
                        String sbuffer = "logout\n";
                        // The application object holds the shared socket. This cast and
                        // getActivity() assume the fragment is still attached when the event
                        // arrives.
                        rmapplication rmapp = (rmapplication) getActivity().getApplication();
                        try {
                            OutputStream ops = rmapp.getSocket().getOutputStream();
                            ops.write(sbuffer.getBytes());
                            ops.flush();

                        } catch (Exception e) {
                            // stop handling further events once the send fails
                            break;
                        }
                    }
                    else if (value.startsWith("restart")) {
                        // Restart, sleep and shutdown repeat the logout pattern, differing only in
                        // the command word, and end the loop the same way on failure.
                        String sbuffer = "restart\n";
                        rmapplication rmapp = (rmapplication) getActivity().getApplication();
                        try {
                            OutputStream ops = rmapp.getSocket().getOutputStream();
                            ops.write(sbuffer.getBytes());
                            ops.flush();

                        } catch (Exception e) {
                            break;
                        }
                    }
                    else if (value.startsWith("sleep")) {
                        String sbuffer = "sleep\n";
                        rmapplication rmapp = (rmapplication) getActivity().getApplication();
                        try {
                            OutputStream ops = rmapp.getSocket().getOutputStream();
                            ops.write(sbuffer.getBytes());
                            ops.flush();

                        } catch (Exception e) {
                            break;
                        }
                    }
                    else if (value.startsWith("shutdown")) {
                        String sbuffer = "shutdown\n";
                        rmapplication rmapp = (rmapplication) getActivity().getApplication();
                        try {
                            OutputStream ops = rmapp.getSocket().getOutputStream();
                            ops.write(sbuffer.getBytes());
                            ops.flush();

                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {

            }
        }

    }


}
