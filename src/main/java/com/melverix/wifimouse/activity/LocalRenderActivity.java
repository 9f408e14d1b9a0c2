/*
 * Plays one file from a list on a chosen UPnP renderer and mirrors the renderer's state on screen.
 * onCreate takes the file list, current index and renderer from the application object and shows
 * the entry. It then starts a polling thread and sends the file's phone-server address to the
 * renderer. The poller writes duration, position, volume, muted and playing from its own thread
 * and posts message 3, which the main-thread handler turns into time text, bar positions and the
 * play icon. Each control action runs its MediaController call on a new short-lived thread, and
 * the next poll shows the result.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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

import java.io.File;
import java.sql.Time;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;

public class LocalRenderActivity extends Activity implements View.OnClickListener {
    private TextView pathView;
    private TextView titleView;
    private Activity activity;
    /**
     * Set in onCreate before the poller starts, because the poller reads it only once, when it
     * begins.
     */
    private Device renderer = null;
    private List<File> files;
    private Handler handler;

    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView muteButton;
    private TextView timeView;
    private SeekBar seekBar;
    private SeekBar volumeBar;
    private Button shareButton;
    private Button downloadButton;
    private View volumeUpView;
    private View volumeDownView;

    private LinearLayout adContainer;
    private PollingThread poller;
    /**
     * Raw time text as the renderer reports it, written by the poller thread; parseTime turns it
     * into seconds.
     */
    private String duration;
    private String position;
    /**
     * True while the user drags the seek or volume bar; the handler then leaves that bar alone so
     * a poll does not pull the thumb back.
     */
    private boolean seekDragging = false;
    private boolean volumeDragging = false;
    /**
     * Last user-set positions of the two bars; seekProgress is read as a percent of the duration,
     * and volumeProgress is sent to the renderer as the volume.
     */
    private int seekProgress = 0;
    private int volume;
    private int volumeProgress = 0;
    private boolean destroyed = false;

    /**
     * Position of the shown entry in files; playNext and playPrevious keep it inside the list.
     */
    private int index;

    /**
     * Turns "hh:mm:ss" into seconds through java.sql.Time, e.g. "01:02:03" gives 3600 + 120 + 3 =
     * 3723. Null, or text that Time.valueOf rejects, gives 0, which callers read as an unknown
     * time.
     */
    private int parseTime(String time) {
        int result = 0;
        if (time != null) {
            try {
                Time parsed = Time.valueOf(time);
                result = 3600 * parsed.getHours() + 60 * parsed.getMinutes() + parsed.getSeconds();
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    /**
     * Inverse of parseTime, zero-padded: 3723 gives "01:02:03". Hours are not wrapped at 24, so
     * 90000 gives "25:00:00".
     */
    private String formatTime(int seconds) {
        int secs = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    // Polls the renderer state once per second and notifies the handler.
    public class PollingThread extends Thread {
        /**
         * Volatile so the flag set by stopPolling on the UI thread is seen by the loop; the stop
         * takes effect at the next check, as the thread is never interrupted.
         */
        private volatile boolean running = true;

        public void stopPolling() {
            running = false;
        }

        @Override
        public void run() {
            MediaController mediaControl = MediaController.getDefault();
            // Copied once, so the whole run talks to the device that was set before start.
            Device device = renderer;
            while (running) {
                try {
                    duration = mediaControl.getduration(device);
                    position = mediaControl.getplaycurtime(device);
                    String status = mediaControl.getTransport(device);
                    volume = mediaControl.getplayvolume(device);
                    muted = mediaControl.getplaymute(device);
                    // Checked again after the slow queries, so a stop that came during them posts
                    // no update and skips the sleep. An unrecognised status keeps the previous
                    // playing value; a null status throws and lands in the catch.
                    if (running) {
                        if (status.equals("STOPPED"))
                            playing = false;
                        else if (status.equals("PLAYING"))
                            playing = true;
                        else if (status.equals("TRANSITIONING"))
                            playing = true;
                        else if (status.equals("PAUSED_PLAYBACK"))
                            playing = false;
                        // Message 3 is the only one handleMessage acts on.
                        handler.sendEmptyMessage(3);
                        Thread.sleep(1000);
                    }
                } catch (Exception ignored) {
                    // A failed round waits as long as a full one, so a renderer that does not
                    // answer is not asked again at once.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stopped) {
                    }
                }
            }

        }
    }

    /**
     * One listener serves both bars; any bar other than seekBar is treated as the volume bar.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves are recorded, so the handler's own setProgress calls never overwrite
            // the drag target.
            if (fromUser) {
                if (seekBar == LocalRenderActivity.this.seekBar)
                    seekProgress = progress;
                else
                    volumeProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == LocalRenderActivity.this.seekBar)
                seekDragging = true;
            else
                volumeDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == LocalRenderActivity.this.seekBar) {
                seekDragging = false;
                int duration = parseTime(LocalRenderActivity.this.duration);
                // An unknown or unparsable duration reads as 0, and then nothing is sought.
                if (duration > 0) {
                    // Progress is a percent: a 600-second duration with the bar at 25 gives 150
                    // seconds, "00:02:30".
                    int seconds = duration * seekProgress / 100;
                    final String time = formatTime(seconds);
                    Log.i("seek time", time);
                    // The target shows as the position until the next poll replaces it with the
                    // renderer's own report.
                    position = time;
                    // The seek is sent from its own thread so the UPnP call does not block the UI
                    // thread; a failure is dropped and the bar just follows the next poll.
                    class SeekTask extends Thread {
                        @Override
                        public void run() {
                            try {
                                MediaController mediaControl = MediaController.getDefault();
                                mediaControl.seek(renderer, time);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    SeekTask st = new SeekTask();
                    st.start();
                }
            } else {
                class VolumeTask extends Thread {
                    @Override
                    public void run() {
                        try {
                            MediaController mediaControl = MediaController.getDefault();
                            // Sent in the bar's own scale, the same scale the handler writes back
                            // from getplayvolume.
                            mediaControl.setplayvolume(renderer, volumeProgress);
                        } catch (Exception ignored) {
                        }
                    }
                }
                volumeDragging = false;
                VolumeTask vt = new VolumeTask();
                vt.start();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediarender);
        activity = this;

        titleView = (TextView)findViewById(R.id.tv_main_title);
        pathView = (TextView)findViewById(R.id.tv_path);
        playButton = (ImageView) findViewById(R.id.iv_play);
        prevButton = (ImageView) findViewById(R.id.iv_previous);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        timeView = (TextView) findViewById(R.id.tv_curtime);
        shareButton = (Button) findViewById(R.id.bt_share);
        downloadButton = (Button) findViewById(R.id.bt_download);
        volumeDownView = findViewById(R.id.iv_volume_down);
        volumeUpView = findViewById(R.id.iv_volume_up);
        adContainer = (LinearLayout) findViewById(R.id.fl_adplaceholder);

        seekBar = (SeekBar) findViewById(R.id.sb_play);
        volumeBar = (SeekBar) findViewById(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(seekListener);
        volumeBar.setOnSeekBarChangeListener(seekListener);

        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        // Share and download stay hidden, and onClick has no case for them, so their clicks do
        // nothing.
        shareButton.setVisibility(View.INVISIBLE);
        downloadButton.setVisibility(View.INVISIBLE);
        pathView.getPaint().setFakeBoldText(true);

        View backButton = findViewById(R.id.bt_media_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });

        // The list, index and renderer are put on the application object by the file screen before
        // it starts this one.
        final rmapplication application = (rmapplication) getApplication();
        files = application.getFileList();
        index = application.getCurrentIndex();
        titleView.setText("DLNA play");
        refreshView();
        renderer = application.getRenderDevice();
        // The handler must exist before the poller starts, since each round posts to it; the
        // renderer is set first for the same reason, as the poller copies it at start.
        createHandler();
        applyTheme();
        poller = new PollingThread();
        poller.start();
        // refreshView finishes the screen when no file list was handed over.
        if (isFinishing()) {
            return;
        }
        // The renderer is told to play the file's address on the phone's file server.
        playUri(renderer, LocalServerActivity.fileUrl(files.get(index).getPath()));
    }

    /**
     * Mirrors of the renderer, written only by the poller; they read as playing and unmuted until
     * the first poll.
     */
    private boolean playing = true;
    private boolean muted = false;

    /**
     * Images are shown on the phone through Picasso with timing and volume controls hidden; other
     * files show those controls instead. The mute button is hidden in both cases.
     */
    private void refreshView() {
        if (files == null) {
            finish();
            return;
        }

        pathView.setText(files.get(index).getName());
        ImageView imgView = (ImageView)findViewById(R.id.iv_image);
        // The image box is the screen width less 40 dp at 4:3, e.g. a 1080-px screen at density 3
        // gives 960 by 720; centerCrop fills it without distortion.
        int width = (int) DisplayUtil.getScreenWidth(LocalRenderActivity.this)
                - (int) DisplayUtil.dpToPx(LocalRenderActivity.this, 40.0F);
        int height = width * 3 / 4;

        if (LocalServerActivity.isImageFile(files.get(index).getName())) {
            imgView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            volumeBar.setVisibility(View.INVISIBLE);
            volumeDownView.setVisibility(View.INVISIBLE);
            volumeUpView.setVisibility(View.INVISIBLE);
            adContainer.setVisibility(View.INVISIBLE);
            muteButton.setVisibility(View.GONE);
            Picasso.with(LocalRenderActivity.this).load(files.get(index)).resize(width, height).centerCrop().into(imgView);
        } else {
            imgView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            volumeBar.setVisibility(View.VISIBLE);
            volumeDownView.setVisibility(View.VISIBLE);
            volumeUpView.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
            adContainer.setVisibility(View.INVISIBLE);

        }

    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int duration, seconds;
                switch (msg.what) {
                    case 3:
                        if (!seekDragging) {
                            timeView.setText(position);
                            duration = parseTime(LocalRenderActivity.this.duration);
                            seconds = parseTime(position);
                            // An unknown duration (0) pins the bar at its end. A known one sets
                            // percent progress, e.g. 150 of 600 seconds gives 25; a position past
                            // the duration leaves the bar where it was.
                            if (duration == 0) {
                                seekBar.setProgress(100);
                            }
                            if (duration > 0 && seconds >= 0 && duration >= seconds) {
                                int progress = seconds * 100 / duration;
                                seekBar.setProgress(progress);
                            }
                        }
                        if (!volumeDragging)
                            volumeBar.setProgress(volume);

                        // The icon shows the action a tap would take: pause while playing.
                        if (playing)
                            playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                        else
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24px);

                        break;
                }
            }
        };
    }

    /**
     * Header colour from the saved theme, "red" by default; an unknown name leaves the layout's
     * own background.
     */
    private void applyTheme() {
        String theme = ConfigStore.getInstance(this).getString("theme", "red");
        View head = findViewById(R.id.ll_general);

        if (theme.equals("blue"))
            head.setBackgroundResource(R.drawable.blue_bg);
        else if (theme.equals("red"))
            head.setBackgroundColor(Color.parseColor("#960001"));
        else if (theme.equals("dark"))
            head.setBackgroundColor(Color.parseColor("#000000"));
        else if (theme.equals("green"))
            head.setBackgroundResource(R.drawable.green_bg);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the poll loop after the round in progress.
        poller.stopPolling();
        poller = null;
        destroyed = true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

    }





    /**
     * Stops at the last entry, with no wrap. The view moves to directories as well, but only files
     * are sent to the renderer.
     */
    public void playNext() {
        if (index < files.size() - 1) {
            index++;
            refreshView();
            if (files.get(index).isFile()) {
                playUri(renderer, LocalServerActivity.fileUrl(files.get(index).getPath()));
            }

        }

    }

    /**
     * Mirror of playNext, stopping at the first entry.
     */
    public void playPrevious() {
        if (index != 0) {
            index--;
            refreshView();
            if (files.get(index).isFile()) {
                playUri(renderer, LocalServerActivity.fileUrl(files.get(index).getPath()));
            }

        }

    }

    /**
     * Stops the renderer first when the last poll said it was playing, then sets the new address
     * and starts play only if the renderer accepted it. Errors are swallowed, so a failed change
     * shows only through the next poll.
     */
    public void playUri(final Device device, final String uri) {
        final MediaController controller = MediaController.getDefault();
        class PlayUriTask extends Thread {
            @Override
            public void run() {
                try {
                    if (playing)
                        controller.stop(device);
                    boolean uriAccepted = controller.msi_seturi(device, uri);
                    if (uriAccepted) {
                        controller.play(device);
                    }
                } catch (Exception ignored) {
                }

            }
        }
        PlayUriTask mt = new PlayUriTask();
        mt.start();

    }

    /**
     * Sends the wanted mute state; muted itself changes only when the next poll reads it back.
     */
    public void setMute(final Device device, final boolean mute) {
        final MediaController controller = MediaController.getDefault();
        class SetMuteTask extends Thread {
            @Override
            public void run() {
                try {
                    controller.setplaymute(device, mute);
                } catch (Exception ignored) {
                }
            }
        }
        SetMuteTask mt = new SetMuteTask();
        mt.start();
    }

    /**
     * The parameter shadows the field; the field, and with it the play icon, changes only when the
     * poller sees the new transport state.
     */
    public void setPlaying(final boolean playing) {
        class PlayPauseTask extends Thread {
            @Override
            public void run() {
                MediaController controller = MediaController.getDefault();
                try {
                    if (playing)
                        controller.play(renderer);
                    else
                        controller.pause(renderer);
                } catch (Exception ignored) {
                }

            }
        }
        PlayPauseTask mt = new PlayPauseTask();
        mt.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Toggles against the last polled state, so two taps within one poll interval both
                // send the same request.
                setPlaying(!playing);
                break;
            case R.id.iv_mute:
                setMute(renderer, !muted);
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_previous:
                playPrevious();
                break;


        }
    }
}
