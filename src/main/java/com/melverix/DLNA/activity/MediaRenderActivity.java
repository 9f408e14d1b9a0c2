/*
 * Drives playback of one entry from a shared content list on a UPnP renderer device, using the
 * controller, node list, start index and device that onCreate takes from the application object.
 * showCurrentItem fills the screen for the selected entry: an image is loaded with Picasso, while
 * other media get the time, progress and volume controls. Commands to the device (set URI, play,
 * pause, stop, seek, volume) run on short-lived threads. PollThread reads duration, position,
 * transport state and volume about once a second into shared fields, then posts message 3 so the
 * handler redraws them on the main thread. Downloads of the current URL go through
 * DownloadManager.
 */
package com.melverix.DLNA.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.sql.Time;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

/**
 * 渲染播放控制
 */
public class MediaRenderActivity extends Activity implements View.OnClickListener {

	// 控制点 ，同时也是数据源界面传递过来的，由application类保存了
	private MediaController mediaController;

	// 渲染设备， 设置播放动作的数据源时需要
	private Device device = null;

	// 拖动seekbar标志，拖动时不自动更新
	private boolean seekTouching = false;

	// 拖动音量seekbar标志
	private boolean volumeTouching = false;

	// 视频进度
	private SeekBar progressBar;
	// 视频音量
	private SeekBar volumeBar;

	/**
	 * Last positions the user dragged the bars to; they are only sent to the device when the
	 * finger is lifted.
	 */
	private int seekProgress = 0;
	private int volumeProgress = 0;

	/**
	 * Written by PollThread on its own thread and read by the handler after each message 3;
	 * curTime is also set directly by a finished seek.
	 */
	private String duration;
	private String curTime;
	private int volume;

	// 控制播放 暂停
	private ImageView playView;
	private ImageView previousView;
	private ImageView nextView;

	/**
	 * Both buttons, like the play and skip views, are routed through onClick by view id.
	 */
	private Button shareButton, downloadButton;
	private View volumeDownView, volumeUpView;
	private LinearLayout adContainer;

	// 主界面标题
	private TextView titleView;
	// 路径
	private TextView pathView;

	private TextView timeView;

	// 处理刷新
	private Handler handler;

	/**
	 * Always this activity; it lets the anonymous dialog listener reach the activity.
	 */
	private Activity context;

	// 用于刷新时间进度
	private PollThread pollThread;
	// 记录销毁状态
	private boolean destroyed = false;
	// 保存的文件信息,在Application中传过来的
	private List<ContentNode> nodes;
	// 当前选择的播放文件的索引
	private int index;
	/**
	 * Set by showCurrentItem and used by downloadFile, so a download always takes the entry last
	 * shown.
	 */
	private String url;
	private String title;


	// 下载时使用的文件名（标题加扩展名）
	private String fileName;

	/**
	 * 解析时间为秒数
	 * @param strTime
	 * @return
	 */
	private int parseTime(String strTime) {
		// Any string that Time.valueOf rejects, or null, counts as zero seconds; callers treat
		// zero as unknown length.
		if (strTime == null) return 0;
		try {
			Time time = Time.valueOf(strTime);
			// Example: "01:02:03" gives 1*3600 + 2*60 + 3 = 3723.
			return time.getHours() * 3600 + time.getMinutes() * 60
					+ time.getSeconds();
		} catch (IllegalArgumentException ex) {
			return 0;
		}
	}

	/**
	 * 格式化时间，格式xx:xx:xx
	 * @param time
	 * @return
	 */
	private String formatTime(int time) {
		// Example: 3723 gives second 3, minuteTemp 62, then minute 2 and hour 1, so "01:02:03"; 45
		// has minuteTemp 0 and gives "00:00:45".
		int second = time % 60;
		int minuteTemp = time / 60;
		if (minuteTemp > 0) {
			int minute = minuteTemp % 60;
			int hour = minuteTemp / 60;
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		else {
			return String.format("00:%02d:%02d", minuteTemp, second);
		}
	}

	/**
	 * 显示当前列表项对应的文件播放信息
	 */
	private void showCurrentItem() {
		// Closing the screen here is what onCreate checks with isFinishing before it tries to
		// auto-play.
		if (nodes == null) {
			finish();
			return;
		}
		// index must lie within the list, because get throws for any position outside it.
		ContentNode node = nodes.get(index);
		if (node == null) {
			finish();
			return;
		}
		// A folder in the list has nothing to show or play.
		if (!node.isItemNode()) {
			return;
		}
		// 加载当前播放的影音文件信息
		ItemNode item = (ItemNode) nodes.get(index);
		ResourceNode res = item.getFirstResource();

		// Without a resource, title, url and fileName keep the values of the entry shown before.
		if (res == null)
			return;
		// 初始化 标题
		title = nodes.get(index).getTitle();
		// 获取路径
		url = res.getURL();
		// 获取文件名
		int extIndex = res.getURL().lastIndexOf(".");
		if (extIndex > 0) {
			fileName = toFileName(title + res.getURL().substring(extIndex));
		}
		pathView.setText(title);//在路径中显示标题

		Log.i("node type", " =" + res.isImageClass(nodes.get(index).getUPnPClass())) ;
		//根据 isImageClass(nodes.get(index).getUPnPClass()) 的返回值判断是否为图片
		ImageView iv = (ImageView) findViewById(R.id.iv_image);
		// The image fills the screen width less 40dp at a 4:3 ratio; for example, 1080 px less 120
		// px gives 960 x 720 with centre cropping.
		int screenWidth = (int) DisplayUtil.getScreenWidth(this);
		int margin = (int) DisplayUtil.dpToPx(this, 40.0F);
		int width = screenWidth - margin ;
		if(res.isImageClass(nodes.get(index).getUPnPClass()))
		{
			iv.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			volumeBar.setVisibility(View.INVISIBLE);
			volumeDownView.setVisibility(View.INVISIBLE);
			volumeUpView.setVisibility(View.INVISIBLE);
			adContainer.setVisibility(View.INVISIBLE);
			Picasso.with(this).load(url).resize(width,  width*3/4 ).centerCrop().into(iv);
		}else{
			iv.setVisibility(View.INVISIBLE);
			timeView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			volumeBar.setVisibility(View.VISIBLE);
			volumeDownView.setVisibility(View.VISIBLE);
			volumeUpView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 将名称中的路径分隔符替换为下划线，使其只作为单个文件名
	 * @param name
	 * @return
	 */
	private String toFileName(String name) {
		// Turning both kinds of slash into '_' keeps the name a single entry inside the Downloads
		// directory; "." and ".." become "_" and "__".
		String result = name.replace('/', '_').replace('\\', '_');
		if (result.equals(".") || result.equals("..")) {
			return result.replace('.', '_');
		}
		return result;
	}

	/**
	 * 初始化处理信息
	 */
	private void initHandler() {
		// Only message 3 is handled; it runs on the thread that created the handler, so the views
		// are touched from there and not from PollThread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 轮询线程发来的刷新消息
					case 3:
						// 刷新seek时间
						if (!seekTouching) {
							// 刷新时间
							timeView.setText(curTime);
							int iDuration = parseTime(duration);
							int iCurTime = parseTime(curTime);
							// An unknown length shows a full bar. Example: 600 s total at 150 s
							// gives 150*100/600 = 25; a position past the length leaves the bar
							// unchanged.
							if (iDuration == 0) {
								progressBar.setProgress(100);
							}
							if (iDuration > 0 && iCurTime >= 0 && iDuration >= iCurTime) {
								int per = iCurTime * 100 / iDuration;
								progressBar.setProgress(per);
							}
						}

						if (!volumeTouching) {
							volumeBar.setProgress(volume);
						}
						if (playing) {
							playView.setImageResource(R.drawable.ic_pause_black_24dp);
						} else {
							playView.setImageResource(R.drawable.ic_play_arrow_black_24px);
						}
						break;
				}
			}

		};
	}


	/**
	 * 应用保存的背景主题给当前界面
	 */
	private void applyTheme() {
		ConfigStore preferences = ConfigStore.getInstance(this);
		// A theme value other than the four listed leaves the layout's own background.
		String theme = preferences.getString("theme" , "blue");
		View ll = findViewById(R.id.ll_general);
		if(theme.equals("blue"))
		{
			ll.setBackgroundResource(R.drawable.blue_bg);
		}else if(theme.equals("red")) {
			ll.setBackgroundColor(Color.parseColor("#960001"));
		}else if(theme.equals("dark")) {
			ll.setBackgroundColor(Color.parseColor("#000000"));
		}else if(theme.equals("green")) {
			ll.setBackgroundResource(R.drawable.green_bg);
		}
	}


	/**
	 * 下载文件
	 */
	private void downloadFile() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Without write permission the request is shown and nothing is queued; the download
			// only starts on a later call once the permission is granted.
			if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
				return;
			}
		}
		DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
		req.setTitle(fileName);
		req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		// The queued entry shows fileName as title and the renderer's friendly name as
		// description.
		req.setDescription(getString(R.string.dlna_from) + " " + device.getFriendlyName());
		dm.enqueue(req);
	}

	/**
	 * 播放下一个文件
	 */
	public void playNext() {

		// At the last entry nothing changes; otherwise the index moves even if the new entry is a
		// folder that cannot be played.
		if (index >= nodes.size() - 1) {
			return;
		}
		index++;
		showCurrentItem();


		ContentNode node = nodes.get(index);
		if (node.isItemNode()) {
			ItemNode item = (ItemNode) nodes.get(index);
			ResourceNode res = item.getFirstResource();
			if (res == null) {
				return;
			}

			String itemUrl = res.getURL();
			if (itemUrl == null || itemUrl.length() <= 0)
				return;
			playUrl(device, itemUrl);
			return;
		}

	}

	/**
	 * stop runs before the new URI is set while playing is true, and play is only sent if setting
	 * the URI reported success; any exception ends the thread silently.
	 */
	public void playUrl(final Device device, final String url)
	{
		class PlayUrlThread extends Thread
		{
			public void run() {
				try {
					if (playing) {
						mediaController.stop(device);//同步停止
					}
					if (mediaController.msi_seturi(device, url)) {
						mediaController.play(device);
					}
				} catch (Exception e) {

				}
			}
		}
		new PlayUrlThread().start();
	}

	/**
	 * 播放或暂停
	 * @param play
	 */
	public void setPlaying(boolean play) {
		// The command is sent off the main thread; the play icon only changes when the next poll
		// reports the new transport state.
		class PlayPauseThread extends Thread {
			public void run() {
				try {
					if (play) {
						mediaController.play(device);
					}
					else {
						mediaController.pause(device);
					}
				} catch (Exception e) {

				}
			}
		}
		new PlayPauseThread().start();

	}

	/**
	 * 播放前一个文件
	 */
	public void playPrevious() {
		// Mirrors playNext: nothing happens at the first entry.
		if (index == 0) {
			return;
		}
		index--;
		showCurrentItem();

		// 加载当前播放的影音文件信息
		ContentNode node = nodes.get(index);
		if (node.isItemNode()) {
			ItemNode item = (ItemNode) nodes.get(index);
			ResourceNode res = item.getFirstResource();
			if (res == null) {
				return;
			}

			String itemUrl = res.getURL();
			if (itemUrl == null || itemUrl.length() <= 0)
				return;
			playUrl(device, itemUrl );
			return;
		}

	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; the call is followed by the slide-out animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	/**
	 * 处理播放控制、分享和下载按钮的点击
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_play:
				// playing is the last state seen by the poll, so a tap sends pause while the
				// device reports playing or transitioning.
				setPlaying(!playing);
				break;

			case R.id.iv_previous:
				playPrevious();
				break;

			case R.id.iv_next:
				playNext();
				break;
			case R.id.bt_share:
				// Opens the system list of downloads.
				Intent intent=new Intent("android.intent.action.VIEW_DOWNLOADS");
				startActivity(intent);
				break;
			case R.id.bt_download:
				// The notice appears until the user confirms it once; confirming saves the flag
				// and downloads, while dismissing it saves nothing, so it appears again next time.
				if (!ConfigStore.getInstance(this).getBoolean("DLNA_DOWNLOAD_NOTICE", false)) {
					new AlertDialog.Builder(this).setTitle(getString(R.string.dlna_notice))
							.setMessage(getString(R.string.dlna_notice_content))
							.setPositiveButton(getString(R.string.web_add_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ConfigStore.getInstance(context).putBoolean("DLNA_DOWNLOAD_NOTICE", true);
									downloadFile();
								}
							}).show();
					return;
				}
				downloadFile();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigStore preferences = ConfigStore.getInstance(this);
		// Keeping the screen on is the default when the setting was never saved.
		boolean keepScreen = preferences.getBoolean("keepscreen", true);
		if (keepScreen) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mediarender);
		context = this;
		titleView = (TextView) findViewById(R.id.tv_main_title);
		pathView = (TextView) findViewById(R.id.tv_path);
		playView = (ImageView) findViewById(R.id.iv_play);
		previousView = (ImageView) findViewById(R.id.iv_previous);
		nextView = (ImageView) findViewById(R.id.iv_next);
		timeView = (TextView) findViewById(R.id.tv_curtime);
		shareButton = (Button) findViewById(R.id.bt_share);
		downloadButton = (Button) findViewById(R.id.bt_download);
		volumeDownView = findViewById(R.id.iv_volume_down);
		volumeUpView = findViewById(R.id.iv_volume_up);
		adContainer = (LinearLayout) findViewById(R.id.fl_adplaceholder);

		progressBar = (SeekBar) findViewById(R.id.sb_play);
		volumeBar = (SeekBar) findViewById(R.id.sb_volume);

		progressBar.setOnSeekBarChangeListener(seekBarListener);
		volumeBar.setOnSeekBarChangeListener(seekBarListener);

		playView.setOnClickListener(this);
		previousView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		// 路径标题显示粗体
		pathView.getPaint().setFakeBoldText(true);

		// 给返回按钮增加事件响应
		View homeReturn = findViewById(R.id.bt_media_back);
		homeReturn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// The list, index, controller and device all come from the application object, filled by
		// the screen that opened this one.
		rmapplication app = (rmapplication) getApplication();
		mediaController = app.getMediaController();
		// 设置保存着所有文件信息的node对象集合
		nodes = app.getContentNodes();
		// 设置当前播放的文件索引
		index = app.getCurrentIndex();

		// 显示DLNA媒体播放标题
		titleView.setText(getString(R.string.dlna_renderer_title));
		// 显示当前播放的文件名
		showCurrentItem();

		// 引入当前渲染设备
		device = app.getRenderDevice();

		// 初始化handler
		initHandler();


		applyTheme();

		// PollThread copies mediaController and device when it runs, so both are assigned above
		// this point.
		pollThread = new PollThread();
		pollThread.start();

		// showCurrentItem finishes the screen when it has no item to play.
		if (isFinishing()) {
			return;
		}
		// 尝试自动播放
		ItemNode item = (ItemNode) nodes.get(index);
		ResourceNode res = item.getFirstResource();
		playUrl(device,res.getURL() );
	}

	/**
	 * 轮循更新SEEK进度
	 */
	public class PollThread extends Thread {

		/**
		 * volatile so that requestStop, called on the main thread, is seen by the loop without
		 * delay.
		 */
		private volatile boolean running = true;

		public void requestStop() {
			running = false;
		}

		public void run() {
			MediaController con = mediaController;
			Device dev = device;
			while (running) {
				try {
					duration = con.getduration(dev);
					curTime = con.getplaycurtime(dev);
					String strTransport = con.getTransport(dev);
					volume = con.getplayvolume(dev);

					// A stop requested during the four device calls is checked again here, so no
					// further message is posted for a destroyed screen.
					if (!running) {
						break;
					}
					// Any other transport state leaves playing unchanged.
					if (strTransport.equals("STOPPED")) {
						// Example: "PLAYING" or "TRANSITIONING" set playing to true, "STOPPED" or
						// "PAUSED_PLAYBACK" to false.
						playing = false;
					}
					else if (strTransport.equals("PLAYING")) {
						playing = true;
					}
					else if (strTransport.equals("TRANSITIONING")) {
						playing = true;
					}
					else if (strTransport.equals("PAUSED_PLAYBACK")) {
						playing = false;
					}

					handler.sendEmptyMessage(3);

					// One round plus this pause means the screen refreshes a little less than once
					// per second.
					sleep(1000);
				} catch (Exception e) {
					// A failed round waits as long as a full one, so a device that does not answer
					// is not asked again at once.
					try {
						sleep(1000);
					} catch (InterruptedException ie) {
					}
				}

			}
		}

	}

	/**
	 * SEEK进度条事件监听
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Changes from setProgress in the handler are ignored, so only the user's drag sets
			// the values to send.
			if (!fromUser)
				return;
			if (seekBar == progressBar) {
				seekProgress = progress;
			} else {
				volumeProgress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (seekBar == progressBar) {
				seekTouching = true;
			} else {
				volumeTouching = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar == progressBar) {
				seekTouching = false;
				// The local duration hides the field, hence the qualified name; the field holds
				// the last polled text.
				int duration = parseTime(MediaRenderActivity.this.duration);
				// An unknown or unparsable length reads as 0, and then nothing is sought.
				if (duration <= 0)
					return;
				// Example: 600 s total with the bar at 25 gives 150 s, sent as "00:02:30" and
				// shown at once through curTime.
				int iTime = duration * seekProgress / 100;
				final String time = formatTime(iTime);
				Log.i("seek time", time );
				curTime = time;

				// 在子线程中处理耗时的操作
				class SeekThread extends Thread {
					public void run() {
						try {
							mediaController.seek(device, time);
						} catch (Exception ex) {

						}
					}
				}
				new SeekThread().start();
			} else {
				volumeTouching = false;
				// 在子线程中处理耗时的操作
				class VolumeThread extends Thread {
					public void run() {
						try {
							// The bar's progress value goes to the device unchanged as the new
							// volume.
							mediaController.setplayvolume(device,volumeProgress);
						} catch (Exception ex) {

						}
					}
				}
				new VolumeThread().start();
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread stops at its next check of running, which can take up to one pause of about a
		// second.
		pollThread.requestStop();
		pollThread = null;
		destroyed = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts as true, so the first playUrl from onCreate sends stop before setting the URI unless
	 * a poll has already reported a stopped or paused device.
	 */
	private boolean playing = true;
}
