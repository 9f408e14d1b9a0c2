/*
 * Drives a UPnP media renderer device for a list of content nodes read from the application
 * object. The screen shows the current item either as a picture or with playback controls, and it
 * sends play, pause, seek, volume, mute and set-URL commands to the device, each on a new
 * short-lived thread. A PlaybackPoller thread asks the device once a second for duration,
 * position, transport state, volume and mute, stores them in fields and posts message 3. The
 * handler then redraws the time label, both bars and the play icon on the main thread. The
 * seekingProgress and volumeTouching flags keep those redraws off a bar the user is dragging.
 */
package com.melverix.wifimouse.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.ConfigStore;
import com.squareup.picasso.Picasso;

import java.sql.Time;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaRenderActivity extends Activity implements View.OnClickListener {
    private String fileName;
    private ImageView playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView muteButton;

    private List<ContentNode> nodeList;

    private Handler handler;

    private String duration;
    private String currentTime;
    private int volume;

    private Activity activity;
    private Device device = null;

    /**
     * True while the user drags the play bar; the handler skips position and time updates until
     * release.
     */
    private boolean seekingProgress = false;
    private boolean volumeTouching = false;

    private SeekBar playSeekBar;
    private SeekBar volumeSeekBar;

    private TextView currentTimeView;
    private Button shareButton;
    private Button downloadButton;

    /**
     * Last play bar value the user chose, read on release as a percent of the duration.
     */
    private int seekProgress = 0;

    /**
     * Last volume bar value the user chose, sent unchanged to the device when the bar is released.
     */
    private int volumeProgress = 0;

    private PlaybackPoller poller;

    private boolean destroyed = false;

    private String title;
    private String url;

    private View volumeDownView;
    private View volumeUpView;

    /**
     * Starts true and is then overwritten by the poller from the transport state. It picks the
     * play or pause icon, gives the target of the play button toggle, and tells playUrl whether to
     * send stop first.
     */
    private boolean playing = true;

    private boolean muted = false;

    private LinearLayout adContainer;

    /**
     * One listener serves both bars: the play bar is matched by identity, and any other bar is
     * taken to be the volume bar.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Only user changes are recorded, so the handler's own setProgress calls (fromUser false)
        // never overwrite a pending choice.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                if (bar == playSeekBar) {

                    seekProgress = progress;

                } else {
                    volumeProgress = progress;
                }
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {

            if (bar == playSeekBar) {
                seekingProgress = true;
            } else {
                volumeTouching = true;
            }
        }

        // Commands go to the device only on release, so dragging sends one seek or one volume
        // change rather than one per step.
        public void onStopTrackingTouch(SeekBar bar) {

            if (bar == playSeekBar) {
                seekingProgress = false;

                int duration_s = toSeconds(duration);
                // An unknown or unparseable duration reads as 0, and then nothing is sought.
                if (duration_s > 0) {
                    // Multiplying before dividing keeps precision: duration "00:04:10" is 250 s,
                    // and progress 40 gives 10000 / 100 = 100 s, which is "00:01:40".
                    int seconds = (duration_s * seekProgress) / 100;
                    final String time = formatTime(seconds);
                    Log.i("seek time", time);
                    // The label shows the chosen time at once, until the next poll replaces it
                    // with what the device reports.
                    currentTime = time;
                    // The device call runs off the UI thread; any exception is dropped and the
                    // next poll shows the real position.
                    class SeekThread extends Thread {

                        public void run() {
                            try {
                                MediaController.getDefault().seek(device, time);
                            } catch (Exception e) {

                            }
                        }

                    }
                    SeekThread thread = new SeekThread();
                    thread.start();


                }

            } else {
                volumeTouching = false;
                class VolumeThread extends Thread {

                    public void run() {
                        try {
                            MediaController.getDefault().setplayvolume(device, volumeProgress);
                        } catch (Exception e) {

                        }
                    }

                }
                VolumeThread thread = new VolumeThread();
                thread.start();
            }
        }
    };


    public MediaRenderActivity() {


    }

    /**
     * Parses "hh:mm:ss" with java.sql.Time.valueOf, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723. A
     * null string or one that valueOf rejects gives 0, which callers treat as an unknown duration.
     */
    private int toSeconds(String time) {
        int seconds = 0;

        if (time != null) {
            try {
                Time t = Time.valueOf(time);
                seconds = t.getHours() * 3600 + t.getMinutes() * 60 + t.getSeconds();
            } catch (IllegalArgumentException iae) {

            }
        }

        return seconds;
    }

    /**
     * Inverse of toSeconds: 3723 gives "01:02:03". Hours are not wrapped at 24, so 90000 gives
     * "25:00:00".
     */
    private String formatTime(int seconds) {
        int sec = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, sec);
    }

    /**
     * Finishes the screen when the list or its current entry is null. It returns with nothing
     * changed for a non-item node. For an item with a first resource, it sets title, url and
     * fileName and switches the layout between the picture view and the playback controls.
     */
    private void showCurrentItem() {
        if (nodeList == null) {
            finish();
            return;
        }

        if (nodeList.get(index) == null) {
            finish();
            return;
        }
        // A folder in the list has nothing to show or play.
        if (!nodeList.get(index).isItemNode()) {
            return;
        }

        ResourceNode node = ((ItemNode) nodeList.get(index)).getFirstResource();
        if (node != null) {


            title = nodeList.get(index).getTitle();
            url = node.getURL();

            // The extension is taken from the last dot of the URL, dot included, so title "song"
            // plus ".../a.mp3" gives "song.mp3". A URL with no dot after its first character
            // leaves fileName as it was. Slashes become underscores so that the file stays in
            // Downloads: "AC/DC" gives "AC_DC.mp3".
            int pos = node.getURL().lastIndexOf(".");
            if (pos > 0) {
                fileName = (title + node.getURL().substring(pos)).replace('/', '_');
            }


            pathView.setText(title);
            Log.i("node type", " =" + node.isImageClass(nodeList.get(index).getUPnPClass()));
            ImageView imageview = (ImageView) findViewById(R.id.iv_image);
            // The picture is loaded at this width and three quarters of it as height,
            // centre-cropped; a width of 960 gives 960 by 720.
            int width = (int) DisplayUtil.getScreenWidth(this) - (int) DisplayUtil.dpToPx(this, 40.0F);
            if (node.isImageClass(nodeList.get(index).getUPnPClass())) {
                imageview.setVisibility(View.VISIBLE);
                // Pictures have no time, volume or mute, so those controls are hidden but still
                // take up their space.
                currentTimeView.setVisibility(View.INVISIBLE);
                playSeekBar.setVisibility(View.INVISIBLE);
                volumeSeekBar.setVisibility(View.INVISIBLE);
                volumeDownView.setVisibility(View.INVISIBLE);
                volumeUpView.setVisibility(View.INVISIBLE);
                adContainer.setVisibility(View.INVISIBLE);
                muteButton.setVisibility(View.GONE);
                Picasso.with(MediaRenderActivity.this).load(url).resize(width, width * 3 / 4).centerCrop().into(imageview);


            } else {
                imageview.setVisibility(View.INVISIBLE);
                currentTimeView.setVisibility(View.VISIBLE);
                playSeekBar.setVisibility(View.VISIBLE);
                volumeSeekBar.setVisibility(View.VISIBLE);
                volumeDownView.setVisibility(View.VISIBLE);
                volumeUpView.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.GONE);
                adContainer.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views; the
     * poller only posts to it.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // For UI updates
                    case 3:
                        if (!seekingProgress) {
                            currentTimeView.setText(currentTime);

                            int duration_s = toSeconds(duration);
                            int progress_s = toSeconds(currentTime);
                            // An unknown duration (0) shows a full play bar.
                            if (duration_s == 0) {
                                playSeekBar.setProgress(100);
                            }
                            // A position below zero or past the duration leaves the bar where it
                            // was; 100 s of 250 s gives 40.
                            if (duration_s > 0 && progress_s >= 0 && duration_s >= progress_s) {
                                // Check to ensure no div by 0 later
                                int percentage_x100 = (progress_s * 100) / duration_s;
                                playSeekBar.setProgress(percentage_x100);
                            }
                        }
                        if (!volumeTouching) {
                            volumeSeekBar.setProgress(volume);
                        }

                        if (playing) {
                            playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                        } else {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24px);
                        }


                        break;
                    default:

                        break;
                }
            }
        };
    }

    private TextView titleView;
    private TextView pathView;



    /**
     * Reads the "theme" setting, with "red" as the default; a value matching none of the four
     * keeps the layout's own background.
     */
    private void applyTheme() {

        String skin = ConfigStore.getInstance(this).getString("theme", "red");
        View generalView = findViewById(R.id.ll_general);
        if (skin.equals("blue")) {
            generalView.setBackgroundResource(R.drawable.blue_bg);

        } else if (skin.equals("red")) {
            generalView.setBackgroundColor(Color.parseColor("#960001"));
        } else if (skin.equals("dark")) {
            generalView.setBackgroundColor(Color.parseColor("#000000"));

        } else if (skin.equals("green")) {
            generalView.setBackgroundResource(R.drawable.green_bg);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediarender);
        activity = this;
        titleView = (TextView) findViewById(R.id.tv_main_title);
        pathView = (TextView) findViewById(R.id.tv_path);
        playButton = (ImageView) findViewById(R.id.iv_play);
        previousButton = (ImageView) findViewById(R.id.iv_previous);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        currentTimeView = (TextView) findViewById(R.id.tv_curtime);
        shareButton = (Button) findViewById(R.id.bt_share);
        downloadButton = (Button) findViewById(R.id.bt_download);
        volumeDownView = findViewById(R.id.iv_volume_down);
        volumeUpView = findViewById(R.id.iv_volume_up);
        adContainer = (LinearLayout)findViewById(R.id.fl_adplaceholder);
        playSeekBar = (SeekBar) findViewById(R.id.sb_play);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volume);


        playSeekBar.setOnSeekBarChangeListener(seekListener);
        volumeSeekBar.setOnSeekBarChangeListener(seekListener);

        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        pathView.getPaint().setFakeBoldText(true);

        findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MediaRenderActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // The node list, starting index and render device all come from the application object.
        rmapplication application = (rmapplication) getApplication();
        nodeList = application.getContentNodes();
        index = application.getCurrentIndex();
        titleView.setText(getString(R.string.dlna_renderer_title));
        // Runs before the handler and device are set up; it touches only views and the node list.
        showCurrentItem();

        device = application.getRenderDevice();

        initHandler();
        applyTheme();
        // Started even when showCurrentItem has just finished the screen; onDestroy stops it.
        poller = new PlaybackPoller();
        poller.start();
        // showCurrentItem finishes the screen when it has no item to play.
        if (isFinishing()) {
            return;
        }
        // Starts playing the current item's first resource on the device.
        ResourceNode node = ((ItemNode) nodeList.get(index)).getFirstResource();
        playUrl(device, node.getURL());


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Same slide-out animation as the on-screen back button.
        MediaRenderActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loop sees the flag at its next check, so the thread may run up to about one more
        // round after the screen is gone.
        poller.stopPolling();
        poller = null;
        destroyed = true;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Polling thread, one per screen. running is volatile so that stopPolling, called from the
     * main thread, is seen by the loop.
     */
    public class PlaybackPoller extends Thread {
        private volatile boolean running = true;

        public void stopPolling() {
            running = false;
        }

        public void run() {
            MediaController controller = MediaController.getDefault();
            // The device is read once, so a later change to the device field is not followed by
            // this thread.
            Device d = device;

            while (running) {
                try {
                    duration = controller.getduration(d);
                    currentTime = controller.getplaycurtime(d);
                    String state = controller.getTransport(d);
                    volume = controller.getplayvolume(d);
                    muted = controller.getplaymute(d);


                    // Checked again after the device queries, which can be slow, so no message is
                    // posted once stopPolling has been called.
                    if (running) {
                        // Any other state string leaves playing as it was.
                        if (state.equals("STOPPED")) {
                            playing = false;
                        } else if (state.equals("PLAYING")) {
                            playing = true;
                        } else if (state.equals("TRANSITIONING")) {
                            playing = true;
                        } else if (state.equals("PAUSED_PLAYBACK")) {
                            playing = false;
                        }


                        // Message 3 hands all view updates to the handler on the main thread.
                        handler.sendEmptyMessage(3);

                        Thread.sleep(1000);
                    } else {
                        // Get out - this Activity is dead!!
                        return;
                    }
                } catch (Exception e) {
                    // A failed round waits as long as a full one, so a device that does not answer
                    // is not asked again at once.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    /**
     * Saves the current url into the public Downloads folder under fileName through the system
     * DownloadManager. From API 23 the write permission must be granted at run time; without it,
     * this call only asks for it with request code 101 and downloads nothing.
     */
    private void downloadCurrent() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);


            } else {
                DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(fileName);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // The description names the renderer device's friendly name after the "from" text.
                request.setDescription(getString(R.string.dlna_from)+" " + device.getFriendlyName());
                mgr.enqueue(request);
            }
        } else {
            DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setDescription(getString(R.string.dlna_from) + " " + device.getFriendlyName());
            mgr.enqueue(request);
        }

    }

    /**
     * Routes each control by view id; the back button has its own listener set in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.iv_play:
            {
                // Toggles from the last polled state, so a tap right after a state change may send
                // the command the device is already in.
                setPlaying(!playing);
                break;
            }


            case R.id.iv_previous:
            {
                playPrevious();
                break;
            }
            case R.id.iv_next:
            {
                playNext();
                break;
            }
            case R.id.iv_mute:
            {
                setMute(device, !muted);
                break;
            }

            case R.id.bt_download:
            {
                // The first download shows a notice. Pressing OK stores the flag and downloads, so
                // later taps download at once; dismissing the dialog leaves the flag false, and it
                // shows again next time.
                boolean hasAllowedDlna = ConfigStore.getInstance(this).getBoolean("DLNA_DOWNLOAD_NOTICE", false);

                if (hasAllowedDlna) {

                    downloadCurrent();
                } else {

                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dlna_notice))
                            .setMessage(getString(R.string.dlna_notice_content))
                            .setPositiveButton(getString(R.string.web_add_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ConfigStore.getInstance(activity).putBoolean("DLNA_DOWNLOAD_NOTICE", true);
                                    downloadCurrent();

                                }
                            }).show();
                }

                break;
            }

            case R.id.bt_share:
            {

                // Opens the system list of downloads rather than sharing the item.
                Intent downloads = new Intent("android.intent.action.VIEW_DOWNLOADS");
                startActivity(downloads);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Position of the current entry in nodeList; onCreate sets it from the application's current
     * index.
     */
    private int index = 0;

    /**
     * Does nothing on the last entry. Otherwise the index moves on even when the new node is a
     * folder or has no usable URL; such a node plays nothing and leaves the previous item shown.
     */
    public void playNext() {
        if (index < nodeList.size() - 1) {
            index++;
            showCurrentItem();
            ContentNode node = nodeList.get(index);
            if (node.isItemNode()) {
                ItemNode item = (ItemNode) node;
                ResourceNode res = item.getFirstResource();
                if (res != null) {
                    final String url = res.getURL();
                    if (url != null && url.length() > 0) {


                        playUrl(device, url);

                    }
                }

            }

        }
    }

    /**
     * Sends stop first when the device was last seen playing, then sets the new URI and plays only
     * when msi_seturi returns true. Failures are dropped silently.
     */
    public void playUrl(final Device device, final String url) {

        final MediaController controller = MediaController.getDefault();

        class PlayUrlThread extends Thread {

            public void run() {
                try {

                    if (playing) {
                        controller.stop(device);
                    }
                    if (controller.msi_seturi(device, url)) {

                        controller.play(device);

                    }


                } catch (Exception e) {

                }
            }
        }
        PlayUrlThread thread = new PlayUrlThread();
        thread.start();


    }


    /**
     * Sends the mute state from its own thread; the muted field changes only when the next poll
     * reads the device back.
     */
    public void setMute(final Device device, final boolean mute) {

        final MediaController controller = MediaController.getDefault();

        class MuteThread extends Thread {

            public void run() {
                try {

                    controller.setplaymute(device, mute);

                } catch (Exception e) {

                }
            }
        }
        MuteThread thread = new MuteThread();
        thread.start();

    }


    /**
     * play is effectively final, so the thread can capture it; the icon follows only after the
     * next poll.
     */
    public void setPlaying(boolean play) {

        class PlayPauseThread extends Thread {

            public void run() {

                final MediaController controller = MediaController.getDefault();

                try {
                    if (play) {
                        controller.play(device);
                    } else {
                        controller.pause(device);
                    }
                } catch (Exception e) {

                }

            }

        }
        PlayPauseThread playpt = new PlayPauseThread();
        playpt.start();
    }


    /**
     * Does nothing at the first entry; otherwise it mirrors playNext, moving back one step.
     */
    public void playPrevious() {
        if (index != 0) {
            index--;
            showCurrentItem();

            ContentNode node = nodeList.get(index);
            if (node.isItemNode()) {
                ItemNode item = (ItemNode) node;
                ResourceNode res = item.getFirstResource();
                if (res != null) {
                    final String url = res.getURL();
                    if (url != null && url.length() > 0) {
                        playUrl(device, url);
                    }
                }

            }

        }
    }
}
