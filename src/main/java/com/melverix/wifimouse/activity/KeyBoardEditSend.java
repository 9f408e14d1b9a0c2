/*
 * Gives a text box whose contents are typed on the connected computer, plus a touchpad area for
 * pointer input. initSender builds one RemoteController for the server's platform over the
 * application's output stream and hands it to a TouchController attached to the touchpad view. The
 * send button types the text line by line with a return key between lines, then clears the box.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.TypeEditText;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;

public class KeyBoardEditSend extends Activity
{
	private ImageButton sendBtn;
	private View touchpadView;
	private RemoteController commandSender;
	private TypeEditText editor;
	private TouchController touchpadListener;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consuming the key stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		applyTheme();
		// commandSender is created in onCreate, which always runs before the first onResume. The
		// sender is reset on every return to the screen.
		commandSender.loadSettings();
		editor.requestFocus();
		// The keyboard is forced visible each time the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void applyTheme() {
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		View general = findViewById(R.id.ll_general);
		Log.i("setTheme", "theme=" + theme);
		if(theme.equals("blue"))
			general.setBackgroundResource(R.drawable.blue_bg);	
		else if(theme.equals("red"))
			general.setBackgroundResource(R.drawable.gold_bg);	
		else if(theme.equals("dark"))
			general.setBackgroundColor(Color.parseColor("#000000"));	
		else if(theme.equals("green"))
			general.setBackgroundResource(R.drawable.green_bg);	
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		boolean keepScreen = ConfigStore.getInstance(this).getBoolean("keepscreen", true);
		if(keepScreen)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_keyboard_editsend);
		// initViews must run first: initSender reads the editor and attaches to the touchpad view
		// it looks up.
		initViews();
		initSender();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void initSender()
	{
		rmapplication app = (rmapplication)getApplication();
		
		int platform = 0;
		// The server's system (0 windows, 1 mac, 2 linux) is only read while a socket exists, and 0
		// is used otherwise.
		if(app.getSocket()!= null)
		platform = "mac".equals(app.getSystemName()) ? 1 : "linux".equals(app.getSystemName()) ? 2 : 0;
		commandSender = new RemoteController(this, platform);
		// If the stream cannot be fetched or set, the exception is dropped and setup goes on.
		try {
			commandSender.setOutput(app.getOutputStream());
		} catch (Exception e) {
		}
		touchpadListener = new TouchController(platform);
		touchpadListener.setController(commandSender);
		
		sendBtn = (ImageButton) findViewById(R.id.bt_send);
		sendBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String txt = editor.getText().toString();	
				// split drops trailing empty strings, so "a\nb\n" gives "a" and "b": the loop
				// sends a, RTN, b and the endsWith check adds the last RTN. Empty text still gives
				// one empty line to send.
				String lines[] = txt.split("\n");
				
				for (int i = 0; i < lines.length; i++) {
					commandSender.sendUtf8(lines[i]);
					if(i != lines.length-1)
					commandSender.sendKey("RTN");
				}
				if (txt.endsWith("\n"))
					commandSender.sendKey("RTN");		
				editor.setText("");
			}
		});
	
		touchpadView.setOnTouchListener(touchpadListener);
	}


	public void initViews()
	{
		
		findViewById(R.id.bt_media_back).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		TextView title = (TextView)findViewById(R.id.tv_main_title);
		// Appends two spaces and 2 to the title the layout sets.
		title.setText(title.getText() +"  2");
		
		touchpadView = findViewById(R.id.mac_touchpad_view);
		editor = (TypeEditText) findViewById(R.id.et_input);
		editor.setHorizontallyScrolling(false);
		editor.setGravity(Gravity.TOP);
		editor.setImeOptions(EditorInfo.IME_ACTION_NONE);
		editor.setActivity(this);
	}
}
