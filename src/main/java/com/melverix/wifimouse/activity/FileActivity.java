/*
 * Browses the file system of the connected computer over the application's shared socket streams
 * and asks that computer to open a chosen file. FileBrowser keeps the folders walked so far in
 * pathStack, starting with the base path from the intent extra "base". Each change of folder
 * starts a FileLoadThread, which shows a progress dialog through message 0, sends a "fileexplorer"
 * request, parses the reply into a new entryList, and through message 1 hides the dialogs and
 * rebuilds the FileAdapter. The loading flag blocks taps and upward steps while a load runs.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.widget.LoadingOverlay;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileActivity extends Activity implements OnClickListener
{
	private ListView listView = null;
	private List<FileEntry> entryList = new ArrayList<FileEntry>();

	private Handler handler;
	private ProgressDialog progressDialog = null;
	private Activity activity = null;
	private String basePath = "/";
	/**
	 * True from startLoadThread until message 1 is handled.
	 */
	private boolean loading = false;
	
	private TextView titleTextView;
	private TextView pathTextView;
	private FileBrowser navigator;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra leaves basePath null, so the next check falls back to "/".
		if(getIntent() != null)
			basePath = getIntent().getStringExtra("base");
		
		if(basePath == null || basePath.length() == 0)
			basePath = "/";
		
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		boolean keepScreen = ConfigStore.getInstance(this).getBoolean("keepscreen", true);
		if(keepScreen)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_fileexplor);
		activity = this;

		titleTextView = (TextView)findViewById(R.id.tv_main_title);
		pathTextView = (TextView) findViewById(R.id.tv_path);
		listView = (ListView) findViewById(R.id.lv_files);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				navigator.openEntry(position);
			}
		});
		
		findViewById(R.id.bt_media_back).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		initHandler();
		applyTheme();

		
		// Hidden again when message 1 is handled.
		LoadingOverlay.attach(this).show();
		navigator = new FileBrowser(this, basePath);
		navigator.startLoadThread();

	}

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	public class FileBrowser {
		
		private Context context = null;
		
		/**
		 * The bottom element is the base path; goBack never pops it, so the stack never empties.
		 */
		Stack<String> pathStack = new Stack<String>();
		
		public FileBrowser(Context context, String basePath){
			this.context = context;
			pathStack.clear();
			pathStack.push(basePath);
			updatePathText();
		}
		
		private void updatePathText() {
			pathTextView.setText(getString(R.string.dlna_path) + ": ");
			pathTextView.append(buildPathString());
		}
		
		/**
		 * Adds no "/" after an element that is exactly "/", so "/", "home", "docs" gives
		 * "/home/docs", while a base of "C:" with "x" above it gives "C:/x".
		 */
		private String buildPathString() {
			String path = "";
			for(int i = 0; i < pathStack.size(); i++){
				path += pathStack.get(i);
				if(i != pathStack.size()-1 && !pathStack.get(i).equals("/"))
					path += "/";
			}
			return path;
		}
		
		
		
		/**
		 * Runs on the load thread. It fills a new entryList, so the list the shown adapter holds
		 * does not change under it.
		 */
		private void loadEntries() {
			entryList = new ArrayList<FileEntry>();
			rmapplication app = (rmapplication)getApplication();
			OutputStream outputStream = app.getOutputStream();
			InputStream inputStream = app.getInputStream();
			try{
				// drop anything still pending before sending the request
				int length = inputStream.available();
				if (length > 0) {
					byte[] buffer = new byte[length];
					length = inputStream.read(buffer, 0, length);
				}
				// A write failure is only logged, and the read below then waits out its timeout.
				String sendStr = "fileexplorer " + buildPathString() +"\n";
				outputStream.write(sendStr.getBytes());
				outputStream.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			String data = "";
			// timeOutCnt is never reset when data arrives, so the loop allows 20 empty polls of
			// 100 ms in all across the whole reply.
			int timeOutCnt = 0;
		
			// read until the reply ends with a newline, nothing arrives for about 2 seconds or the
			// stream fails
			while (true) {
				try {
					int length = inputStream.available();
					if (length > 0) {
						byte[] buffer = new byte[length];
						if (inputStream.read(buffer, 0, length) > 0) {
							data += new String(buffer, "UTF-8");
						}
						
						if (data.endsWith("\n")) {
							break;
						}
					} else {
						if(timeOutCnt < 20){
							Thread.sleep(100);
							timeOutCnt ++;
						}
						else{
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			// A reply of two characters or fewer leaves entryList empty, and the list then shows
			// no rows.
			if(data.length() <= 2)
				return;

			// entries are separated by \r; the first character is 'f' for a file, anything else for a directory
			data = data.substring(0, data.length() - 2);
			// A reply "dDocs\rfa.txt" plus its two closing characters is cut to "dDocs\rfa.txt",
			// which yields directory Docs and file a.txt.
			String[] lines = data.split("\r");
			
			for (String line : lines) {
				// Empty pieces, from two \r in a row, are skipped so charAt(0) never runs on an
				// empty line.
				if (line.length() == 0)
					continue;
				FileEntry entry = new FileEntry();
				entry.setName(line.substring(1));
				if (line.charAt(0) == 'f')
					entry.setDirectory(false);
				else
					entry.setDirectory(true);
				entryList.add(entry);
			}
		}
		

		public void refreshList(){
			listView.setAdapter(new FileAdapter(context, entryList));
		}
		
		 
		/**
		 * A file sends "openfile" with the current path, "/" and the name; a write failure is
		 * dropped.
		 */
		public void openEntry(int index){
			if (entryList == null || loading)
				return;
			if (index >= entryList.size())
				return;
			if (entryList.get(index).isDirectory()) {
				pathStack.push(entryList.get(index).getName());
				startLoadThread();
				updatePathText();
			}
			else{
				rmapplication app = (rmapplication)getApplication();
				OutputStream outputStream = app.getOutputStream();
				try {
					String sendStr = "openfile " + buildPathString() +"/"+ entryList.get(index).getName() +"\n";
					outputStream.write(sendStr.getBytes());
					outputStream.flush();
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * loading is set here on the UI thread before the thread starts, so a second tap cannot
		 * get in before message 0 is handled.
		 */
		public void startLoadThread(){
			loading = true;
			FileLoadThread fileLoadThread = new FileLoadThread();
			fileLoadThread.start();
		}
		
		/**
		 * At the base level back closes the screen even during a load; above it, back is ignored
		 * while loading.
		 */
		public  void goBack(){
			if (pathStack.size() == 1)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else if (!loading)
			{
				pathStack.pop();
				startLoadThread();
				updatePathText();
			}
		}
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Messages are handled in order on one handler, so message 0 creates
					// progressDialog before message 1 dismisses it.
					case 0:
						loading = true;
						progressDialog = new ProgressDialog(activity);
						progressDialog.setMessage(getString(R.string.app_name));
						progressDialog.show();
						break;
					case 1:
						loading = false;
						progressDialog.dismiss();
						LoadingOverlay.attach(activity).hide();
						navigator.refreshList();
						break;
				}
			}
		}; 
	}
	
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View general = findViewById(R.id.ll_general);
		if(theme.equals("blue"))
			general.setBackgroundResource(R.drawable.blue_bg);	
		else if(theme.equals("red"))
			general.setBackgroundResource(R.drawable.gold_bg);	
		else if(theme.equals("dark"))
			general.setBackgroundColor(Color.parseColor("#000000"));	
		else if(theme.equals("green"))
			general.setBackgroundResource(R.drawable.green_bg);	
	}

	
	/**
	 * If loadEntries throws, message 1 is never sent, so loading stays true and the dialog stays
	 * up.
	 */
	public class FileLoadThread extends Thread {

		public void run()
		{
			try { 
				handler.sendEmptyMessage(0);
				navigator.loadEntries();
				handler.sendEmptyMessage(1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		navigator.goBack();
	}
	
	
	public class FileEntry {

		private String name;
		private boolean dir;

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public void setDirectory(final boolean dir) {
			this.dir = dir;
		}

		public boolean isDirectory() {
			return dir;
		}
	}
	

	public class FileAdapter extends BaseAdapter
	{
		private List<FileEntry> list;
		private LayoutInflater mInflater;
		private Context context;
		
		public FileAdapter(Context context, List<FileEntry> list)
		{
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.vlist_files, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
			TextView titleTxt = (TextView) convertView.findViewById(R.id.title);
			
			titleTxt.setText((list.get(position)).getName());
			
			if (list.get(position).isDirectory()){
				imageView.setImageResource(R.drawable.ic_folder_black_24dp);
			}
			else{
				imageView.setImageResource(R.drawable.ic_content_paste_black_24dp);
			}
			

			return convertView;
		}
		
	}
}
