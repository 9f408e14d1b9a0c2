/*
 * Shows a bonus screen whose share button opens a chooser for a plain-text share message and
 * grants a share bonus when the chooser returns a success result. Both the back icon and the
 * hardware back key leave through exitActivity, which plays a slide-out animation. The floating
 * icon is hidden while this screen is created.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.widget.FloatingIcon;

public class bonusActivity extends Activity {
    private Context context;
    private ImageView backButton;
    private Button shareButton;

    private void exitActivity(){
        finish();
        // Called right after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is treated the same; only RESULT_OK grants the bonus through
        // PurchaseManager, while a cancel only logs.
        if (resultCode == RESULT_OK) {
            Log.i("share ok", "aaaaaaaaaa"+(data == null ? null : data.getAction()));
            PurchaseManager pm = new PurchaseManager(bonusActivity.this);
            pm.grantShareBonus();
        } else if (resultCode == RESULT_CANCELED) {
            Log.i("share cancel", "bbbbbbbbbbbbb");
            // cancel
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        context = this;
        backButton = (ImageView)findViewById(R.id.iv_back);
        shareButton = (Button)findViewById(R.id.bt_share);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is a string resource with a link appended after a space.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + " http://app.example");
                // Started for a result with request code 1 so onActivityResult can see how the
                // share chooser finished.
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.setting_invite_friends)), 1);
            }
        });

        FloatingIcon.getInstance(this).hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the custom exit animation runs instead of the default one.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
