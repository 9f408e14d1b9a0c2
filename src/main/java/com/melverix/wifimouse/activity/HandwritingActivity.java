/*
 * Shows the handwriting layout, with the theme background chosen from ConfigStore in onCreate. The
 * on-screen back button and the hardware back key both go through closeWithAnimation, which
 * finishes the activity with a right-slide transition.
 */
package com.melverix.wifimouse.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

public class HandwritingActivity extends android.support.v7.app.AppCompatActivity {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_handwriting);
		findViewById(R.id.bt_media_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWithAnimation();
			}
		});
		applyTheme();
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean isConsumed = false;
	       switch(keyCode){ 
	        case KeyEvent.KEYCODE_BACK:
	        	closeWithAnimation();
	        	isConsumed = true;
	        	break;
	        }
	        
	        // Back returns true after closing, and any other key falls through to the default
	        // handling.
	        return isConsumed ? isConsumed : super.onKeyDown(keyCode, event);
	    }
	 
		    private void closeWithAnimation(){
		    	// overridePendingTransition comes right after finish, so the slide applies to this
		    	// closing transition.
		    	finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    }

			private void applyTheme() {
				// Same theme mapping as the settings screen: "blue" is the default, and unknown
				// names leave the background unchanged.
				String theme = ConfigStore.getInstance(this).getString("theme", "blue");
				View ll = findViewById(R.id.ll_general);
				if(theme.equals("red")){
					ll.setBackgroundResource(R.drawable.gold_bg);
				}else if(theme.equals("green")){
					ll.setBackgroundResource(R.drawable.green_bg);
				}else if(theme.equals("dark")){
					ll.setBackgroundColor(Color.parseColor("#000000"));
				}else if(theme.equals("blue")){
					ll.setBackgroundResource(R.drawable.blue_bg);
				}
			}

}
