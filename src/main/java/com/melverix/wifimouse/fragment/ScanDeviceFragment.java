/*
 * Shows a radar-style scan screen that lists mouse servers found on the network and connects to
 * one picked from the list or typed in as an IP address. Discovery results come in through
 * onCommand, and connection status comes in as EventBus string events. Both are turned into
 * Message codes on handler, which makes every list and status change on the thread that created it
 * in onCreate. makeConnect stores the outcome of a ConnectTask on the application object and then
 * posts an event, and the power buttons write line commands to the socket stored there.
 * onViewCreated must bind the views before onStart starts the animations, the UdpCommandReceiver
 * and the ServerSearchThread; onStop stops all of them.
 */
package com.melverix.wifimouse.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MainActivity;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.ConnectTask;
import com.melverix.wifimouse.util.UdpCommandReceiver;
import com.melverix.wifimouse.util.ServerSearchThread;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.MyTextView;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists servers found by UdpCommandReceiver and connects to one, either picked from the list or typed as
 * an IP, then sends power commands over the shared socket.
 */
public class ScanDeviceFragment extends Fragment implements UdpCommandReceiver.ReceiveListener,View.OnClickListener	{

	private ImageView mRadarIv;
	private Button mNetBtn;
	private RecyclerView mDeviceList;
	private ImageView mSignalIv;
	private ImageView mRaderOuterIv;
	private ImageView mRaderMidIv;
	private ImageView mRaderInnerIv;
	private AnimationDrawable mFrameAnimation;
	private DeviceAdapter deviceAdapter;
	private UdpCommandReceiver scanner;
	private ServerSearchThread  searchthread;
	private EditText edt_input_ip;
	private TextView tv_scanning;
	private Handler handler;
	private GridLayout gl_shutdown;
	private ImageView iv_mac_logout;
	private ImageView iv_mac_restart;
	private ImageView iv_mac_sleep;
	private ImageView iv_mac_shutdown;
	private LinearLayout ll_scan_all;
	private LinearLayout ll_edit_ip;
	private Button bt_show_edit_ip;
	private Button bt_scan_faqs;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built before registering with EventBus because every event and every
		// onCommand call is forwarded through it; if a message arrived before this line, handler
		// would be null.
		handleMessage();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events reach this fragment after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Uses EventBus's default thread mode, so this runs on the poster's thread, which can be
	 * ConnectTask's callback thread; UI work therefore goes through handler. The events start0,
	 * connected, disconnect and connectfailed map to codes 0, 2, 3 and 4, and any other text is
	 * ignored.
	 */
	@Subscribe
	public void onEventMainThread(busEvent event) {
		if (event.getMsg().equals("start0")) {
			handler.sendEmptyMessage(0);
		} else if (event.getMsg().equals("connected")) {
			handler.sendEmptyMessage(2);
		} else if (event.getMsg().equals("disconnect")) {
			Log.i("scandevicefragment", "receive disconnect");
			handler.sendEmptyMessage(3);
		} else if (event.getMsg().equals("connectfailed")) {
			handler.sendEmptyMessage(4);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scandevice,container,false);
	}

	public static boolean isIPAddress(String ipaddr) {
		Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
		Matcher m = pattern.matcher(ipaddr);
		return m.matches();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mRadarIv = (ImageView)view.findViewById(R.id.iv_radar);
		mNetBtn = (Button)view.findViewById(R.id.bt_man_link);
		mNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String sipaddr = edt_input_ip.getText().toString();
				// The IP is saved under "manip" before connecting so it refills the field on the
				// next onViewCreated. It is passed as both address and device name, so the status
				// line shows the IP.
				if (sipaddr.length() > 1 && isIPAddress(sipaddr)) {
					ConfigStore.getInstance(getActivity()).putString("manip",sipaddr);
					makeConnect(sipaddr,sipaddr);
				} else {
					Toast.makeText(getActivity(),getString(R.string.scan_invalid_ip), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mDeviceList = (RecyclerView)view.findViewById(R.id.recycler_device_list);
		mDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
		deviceAdapter = new DeviceAdapter(getActivity());
		deviceAdapter.setListener(new OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
          // The name list and the IP list share indices, so the same position gives the address to
          // connect to and the name to show once connected.
          makeConnect(deviceAdapter.getItemIP(position),deviceAdapter.getItem(position));
			}
		});
		mDeviceList.setAdapter(deviceAdapter);
		mSignalIv = (ImageView)view.findViewById(R.id.iv_signal);
		mFrameAnimation = new AnimationDrawable();
		// Adds frames ic_signal_level_1 to ic_signal_level_3, 500 ms each, looping forever.
		// onStart starts the animation and onStop stops it.
		for (int i = 1; i< 4; i++) {
			int id = getResources().getIdentifier("ic_signal_level_" + i, "mipmap", getActivity().getPackageName());
			Drawable mBitDrawable=getActivity().getResources().getDrawable(id);
			mFrameAnimation.addFrame(mBitDrawable, 500);
		}
		mFrameAnimation.setOneShot(false);
		mSignalIv.setBackgroundDrawable(mFrameAnimation);
		mRaderOuterIv = (ImageView)view.findViewById(R.id.iv_radar_outer);
		mRaderMidIv = (ImageView)view.findViewById(R.id.iv_radar_midder);
		mRaderInnerIv = (ImageView)view.findViewById(R.id.iv_radar_inner);
		edt_input_ip = (EditText)view.findViewById(R.id.edt_input_ip);
		tv_scanning = (TextView)view.findViewById(R.id.tv_scanning);
		gl_shutdown = (GridLayout)view.findViewById(R.id.gl_shutdown);
		// The power-command grid stays hidden until handler case 2 reports a connection.
		gl_shutdown.setVisibility(View.GONE);
		iv_mac_logout = (ImageView)view.findViewById(R.id.iv_mac_logout);
		iv_mac_restart = (ImageView)view.findViewById(R.id.iv_mac_restart);
		iv_mac_sleep = (ImageView)view.findViewById(R.id.iv_mac_sleep);
		iv_mac_shutdown = (ImageView)view.findViewById(R.id.iv_mac_shutdown);

		iv_mac_logout.setOnClickListener(this);
		iv_mac_restart.setOnClickListener(this);
		iv_mac_sleep.setOnClickListener(this);
		iv_mac_shutdown.setOnClickListener(this);
		// The watcher is attached before the saved IP is restored, so restoring it also runs
		// afterTextChanged. The check below sets the same background for the case where nothing
		// was saved.
		edt_input_ip.addTextChangedListener(watcher);
		String smanip = ConfigStore.getInstance(getActivity()).getString("manip","");
		if (smanip.length() > 0) {
			edt_input_ip.setText(smanip);
		}
		if (edt_input_ip.getText().length() > 0) {
			mNetBtn.setBackgroundResource(R.drawable.selector_scan_link);
		} else {
			mNetBtn.setBackgroundResource(R.mipmap.input_dic);
		}
		ll_scan_all = (LinearLayout)view.findViewById(R.id.ll_scan_all);
		ll_edit_ip = (LinearLayout)view.findViewById(R.id.ll_edit_ip);
		bt_show_edit_ip = (Button)view.findViewById(R.id.bt_show_edit_ip);
		bt_show_edit_ip.setOnClickListener(this);
		// Touching the scan area collapses the manual IP row back to its show button. Returning
		// false lets the touch still reach the list and other children.
		ll_scan_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_edit_ip.setVisibility(View.GONE);
					bt_show_edit_ip.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		bt_scan_faqs = (Button)view.findViewById(R.id.bt_scan_faqs);
		bt_scan_faqs.setOnClickListener(this);
		// The notice appears on every view creation until OK is pressed, because only that button
		// sets the flag. setCancelable(false) leaves OK as the only way to dismiss it.
		if (!ConfigStore.getInstance(getActivity()).getBoolean("3.0.0",false)) {
			new AlertDialog.Builder(getActivity()).setMessage("To make sure WiFi Mouse"
					+ " works well, please update mouse server from http://mouse-server.example").setCancelable(false).setNegativeButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ConfigStore.getInstance(getActivity()).putBoolean("3.0.0",true);
					Intent versionIntent =new Intent("android.intent.action.VIEW");
					versionIntent.setData(Uri.parse(
							"http://mouse-server.example/#setup"));
					startActivity(versionIntent);
				}
			}).show();
		}
	}

	/**
	 * Shows the link-button background while the field has text and the input_dic image when it is
	 * empty.
	 */
	final TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (edt_input_ip.getText().length() > 0) {
				mNetBtn.setBackgroundResource(R.drawable.selector_scan_link);
			} else {
				mNetBtn.setBackgroundResource(R.mipmap.input_dic);
			}
		}
	};

	/**
	 * The callback stores the socket, the system name, the address and the given name on the
	 * application even when the connection fails. The connectfailed text therefore shows the
	 * attempted name. An exception thrown inside the callback is caught and dropped, so no event
	 * is posted in that case.
	 */
	public void makeConnect(final String sip,final String name) {
		ConnectTask cthread = new ConnectTask(sip);
		cthread.setCallback(new ConnectTask.ConnectCallback() {
			@Override
			public void onConnectResult(boolean success, Socket socket,String connectedText) {
				try {
					rmapplication rmapp = (rmapplication) getActivity().getApplication();
					rmapp.setSystemName(connectedText);
					rmapp.setSocket(socket);
					rmapp.setServerAddress(sip);
					rmapp.setDeviceName(name);
					if (success == false) {
						EventBus.getDefault().post(new busEvent("connectfailed"));
					} else {
						EventBus.getDefault().post(new busEvent("connected"));
					}
				} catch (Exception e) {

				}
			}
		});
		cthread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rotates about the view's centre with linear speed and repeats forever.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		mRadarIv.startAnimation(rotateAnimation);
		// This one animation object is also started on the outer and inner rings, so those views
		// share it.
		rotateAnimation.setDuration(4000);
		mRaderOuterIv.startAnimation(rotateAnimation);
		// The middle ring turns from 360 to 0 degrees, the opposite direction to the other rings.
		RotateAnimation reversalRotateAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reversalRotateAnimation.setInterpolator(new LinearInterpolator());
		reversalRotateAnimation.setDuration(4000);
		reversalRotateAnimation.setRepeatCount(Animation.INFINITE);
		reversalRotateAnimation.setFillAfter(true);
		mRaderMidIv.startAnimation(reversalRotateAnimation);
		mRaderInnerIv.startAnimation(rotateAnimation);
		mFrameAnimation.start();
		// A new receiver and a new search thread are made on each start, because onStop ends the
		// previous ones.
		scanner = new UdpCommandReceiver();
		scanner.setListener(this);
		scanner.startReceiving();
		searchthread = new ServerSearchThread();
		searchthread.start();
	}
	@Override
	public void onStop() {
		super.onStop();
		mRadarIv.clearAnimation();
		mFrameAnimation.stop();
		mRaderInnerIv.clearAnimation();
		mRaderMidIv.clearAnimation();
		mRaderOuterIv.clearAnimation();
		scanner.stopReceiving();
		// Stops discovery in step with the animations, so no new onCommand results are expected
		// while the fragment is stopped.
		searchthread.requestStop();
	}
	/**
	 *item click
	 */
	public interface OnItemClickLitener   
	{  
	  void onItemClick(View view, int position);  
	}  

	/**
	 * Keeps the display names and their IPs in two parallel lists that must stay the same length
	 * and order; every add and remove touches both.
	 */
	class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
		private Context mContext;
		private List<String> mDataList;
		private List<String> mIPList;
		private OnItemClickLitener mListener;

		private DeviceAdapter(Context context) {
			mContext = context;
			mDataList = new ArrayList<>();
			mIPList = new ArrayList<>();
		}
		
		public void setListener(OnItemClickLitener listener)
		{
			this.mListener = listener;
		}

		public void clear(){
			mDataList.clear();
			mIPList.clear();
		}
		/**
		 * Inserts into both lists at the same index and tells the RecyclerView about that single
		 * insertion. handler always passes the current count, which appends to the end.
		 */
		public void addItem(String content,String sip,int position) {
			mDataList.add(position, content);
			mIPList.add(position, sip);
			notifyItemInserted(position);
		}

		/**
		 * Looks up the first row whose name equals content and removes that index from both lists.
		 */
		public void removeItem(String content) {
			int position = mDataList.indexOf(content);
			mDataList.remove(position);
			mIPList.remove(position);
			notifyItemRemoved(position);
		}

		public String getItemIP(int position) {
           // Returns null for positions past the end instead of throwing.
           return position < mIPList.size()?mIPList.get(position) : null;
		}

		public String getItem(int position) {
			return position < mDataList.size()?mDataList.get(position) : null;
		}

		@Override
		public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			DeviceViewHolder holder = new DeviceViewHolder(LayoutInflater.from(ScanDeviceFragment.this.getActivity()).inflate(R.layout.device_list_item, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
			holder.mDeviceTv.setText(mDataList.get(position));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
					{
						// The position is the one captured when this row was bound.
						mListener.onItemClick(holder.itemView, position);
					}
				}
			});
			holder.itemView.setTag(mDataList.get(position));
		}

		@Override
		public int getItemCount() {
			return mDataList.size();
		}

		class DeviceViewHolder extends RecyclerView.ViewHolder {
			MyTextView mDeviceTv;

			public DeviceViewHolder(View itemView) {
				super(itemView);
				mDeviceTv = (MyTextView)itemView.findViewById(R.id.tv_device_address);
				mDeviceTv.setTextColor(Color.WHITE);
				mDeviceTv.setTextUnderLineColor(Color.GRAY);
			}
		}
	}

	/**
	 * Only the four power icons set a command string. For any other view sbuffer stays empty, so
	 * after its case runs, an empty write and a flush still go to the socket. If no socket is
	 * stored, the exception is caught and ignored.
	 */
	@Override
	public void onClick(View v) {
		   String sbuffer = "";
		   switch (v.getId()) {
			   case R.id.bt_scan_faqs:
			   		startActivity(new Intent(getActivity(), SetupActivity.class));
			   		MainActivity.mContext.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			   		break;
			   case R.id.bt_show_edit_ip:
					bt_show_edit_ip.setVisibility(View.GONE);
					ll_edit_ip.setVisibility(View.VISIBLE);
					break;
			   case R.id.iv_mac_logout:
			   		sbuffer = "logoff\n";
			   		break;
			   case R.id.iv_mac_restart:
				    sbuffer = "reboot\n";
				     break;
			   case R.id.iv_mac_sleep:
				    sbuffer = "sleep\n";
					break;
			   case R.id.iv_mac_shutdown:
				    sbuffer = "poweroff\n";
					break;
			   default:
			   	break;
		   }
		rmapplication rmapp = (rmapplication) getActivity().getApplication();
		try {
		   OutputStream ops = rmapp.getSocket().getOutputStream();
		   ops.write(sbuffer.getBytes());
		   ops.flush();
		} catch (Exception e) {

		}


	}

	/**
	 * Creates the handler that updates the device list and the connection status.
	 */
	public void handleMessage() {
		 // A Handler made without a Looper binds to the current thread's looper, here the thread
		 // running onCreate. Messages posted from background threads are handled there.
		 handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (deviceAdapter != null) {
						// Code 0 (start0) empties both lists and redraws the whole list.
						deviceAdapter.clear();
						deviceAdapter.notifyDataSetChanged();
					}
					break;
                case 1:
                	   String sobj = (String)msg.obj;
                	   // msg.obj is "name,ip" as built in onCommand, so parts[0] is the name and parts[1]
                	   // the IP. Messages with fewer than two parts are dropped.
                	   String[] parts = sobj.split(",");
                	   if (parts.length > 1) {
                		   // Duplicates are judged by name only. A second server announcing a name
                		   // already listed is ignored, even if its IP differs.
                		   boolean isfound = false;
                	   	for	(int i = 0; i < deviceAdapter.getItemCount(); i++) {
                			   if (deviceAdapter.getItem(i).equals(parts[0])) {
                				   isfound = true;
                				   break;
							   }
						}
						if (!isfound) {
							int position = deviceAdapter.getItemCount();
							deviceAdapter.addItem(parts[0],parts[1],position);
						}
					}
					break;
				 case 2:
					 rmapplication rmapp = (rmapplication) getActivity().getApplication();
				 	String stt = getString(R.string.scan_connected_to) + " " + rmapp.getDeviceName();
					tv_scanning.setTextColor(Color.parseColor("#09dee7"));
				 	// Text over 26 characters is cut to its first 24 plus "...". For example, a
				 	// 30-character status becomes 27 characters.
				 	if (stt.length() > 26) {
						tv_scanning.setText(stt.substring(0,24) + "...");
					} else {
						tv_scanning.setText(stt);
					}
					// Showing the grid makes the power commands reachable only after a connected
					// event.
					gl_shutdown.setVisibility(View.VISIBLE);
				 	break;
				 case 3:
					 // Code 3 (disconnect) restores the scanning text in white and hides the power
					 // commands again.
					 tv_scanning.setText(getString(R.string.scan_scanning));
					 tv_scanning.setTextColor(Color.parseColor("#ffffff"));
					 gl_shutdown.setVisibility(View.GONE);
					 break;
				 case 4:
				 	rmapplication rm = (rmapplication) getActivity().getApplication();
					 // Code 4 reads the name that makeConnect stored, and uses the same 26/24
					 // truncation as case 2.
					 String sf = getString(R.string.scan_failed_connected) + " " + rm.getDeviceName();
				 	if (sf.length() > 26) {
						tv_scanning.setText(sf.substring(0,24) + "...");
					} else {
						tv_scanning.setText(sf);
					}
					tv_scanning.setTextColor(Color.parseColor("#00eeee"));
					gl_shutdown.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCommand(String sip, String sname) {
		// Packs the result as name first, then a comma, then the IP. The split in case 1 takes the
		// first two comma-separated fields.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = sname + "," + sip;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure() {
		Message msg = new Message();
		// Code 11 matches no case in handler, so it falls to default and changes nothing.
		msg.what = 11;
		handler.sendMessage(msg);
	}
}
