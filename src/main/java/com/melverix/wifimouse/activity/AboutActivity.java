/*
 * Shows the about screen, where five rows open outside pages or other screens and a back button or
 * the back key closes it. onCreate binds the five rows to this activity's single onClick, which
 * tells them apart by comparing view references. onResume repaints the root view from the stored
 * theme each time the screen comes back.
 */
package com.melverix.wifimouse.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener{
	
	private Button backButton; 
	private View   websiteView; 
	private View   facebookView;
	private View   betaView;
	private View   feedbackView;
	private View   ratingView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_aboutus);
		
		backButton           = (Button)findViewById(R.id.bt_media_back);
		websiteView 		 = findViewById(R.id.ll_website);
		facebookView 		 = findViewById(R.id.ll_facebook);
		betaView 	 		 = findViewById(R.id.ll_beta);
		feedbackView         = findViewById(R.id.ll_feedback);
		ratingView			 = findViewById(R.id.ll_rating);

		// All five rows share the onClick method below; the back button gets its own listener.
		websiteView.setOnClickListener(this);
		facebookView.setOnClickListener(this);
		betaView.setOnClickListener(this);
		feedbackView.setOnClickListener(this); 
		ratingView.setOnClickListener(this); 
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The slide-right pair runs right after finish, so the exit moves opposite to the
				// slide-left used when this screen opens something forward.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, so only these five views trigger anything here.
		if(v==betaView){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://community.example/remote-mouse"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v==facebookView){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://social.example/remote-mouse"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v==websiteView){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://remote-mouse.example"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
		}else if(v==feedbackView){
			// Feedback stays inside the app and opens feedbackActivity directly by class, without
			// a URI.
			Intent intent = new Intent(this, feedbackActivity.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v==ratingView){			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market scheme is opened by whatever app on the device handles store links; with
			// none the row does nothing.
			intent.setData(Uri.parse("market://details?id=com.example.remotemouse"));
			try {
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Back is consumed by returning true, so the custom slide-right exit runs instead of the
		// default transition; every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish(); 
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The stored theme defaults to "blue". "red" maps to the gold drawable and "dark" to plain
		// black, and any other value leaves the background the layout set.
		String theme = ConfigStore.getInstance(this).getString("theme", "blue");
		
		View mainView = findViewById(R.id.ll_general); 
		
		if(theme.equals("blue")){
			mainView.setBackgroundResource(R.drawable.blue_bg);
		}else if(theme.equals("red")){
			mainView.setBackgroundResource(R.drawable.gold_bg);
		}
		else if(theme.equals("dark")){
			mainView.setBackgroundColor(Color.parseColor("#000000")); 
		}else if(theme.equals("green")){
			mainView.setBackgroundResource(R.drawable.green_bg);
		}
	}
}
