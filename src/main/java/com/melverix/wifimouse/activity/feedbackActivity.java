/*
 * Lets the user type feedback and send it as an email: the send button builds an ACTION_SEND
 * intent with a fixed recipient, a subject from a string resource and the typed text, then opens
 * an app chooser. If no app can take it, a toast says so. Leaving by the back button or back key
 * runs a slide-out animation, and the saved theme is applied to the background on every resume.
 */
package com.melverix.wifimouse.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

public class feedbackActivity extends AppCompatActivity {

    private Context context;
    private View backButton;
    private View sendButton;
    private EditText messageInput;

    /**
     * Shared by the back button and back key so both leave with the same slide animation.
     */
    private void exitActivity(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void applyTheme() {
        // Defaults to "blue" when no theme is saved; any other unknown value leaves the background
        // as set in the layout.
        String theme = ConfigStore.getInstance(this).getString("theme","blue");
        View mainLayout = findViewById(R.id.ll_general);
        if(theme.equals("blue")){
            mainLayout.setBackgroundResource(R.drawable.blue_bg);
        }else if(theme.equals("red")){
            mainLayout.setBackgroundResource(R.drawable.gold_bg);
        }else if(theme.equals("dark")){
            mainLayout.setBackgroundColor(Color.parseColor("#000000"));
        }else if(theme.equals("green")){
            mainLayout.setBackgroundResource(R.drawable.green_bg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        backButton = findViewById(R.id.bt_media_back);
        messageInput = (EditText)findViewById(R.id.et_feedback);
        sendButton = findViewById(R.id.bt_send);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data=new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                data.setType("message/rfc822");
                String to[] = {
                        "feedback@mail.example"
                };
                data.putExtra(Intent.EXTRA_EMAIL, to);
                data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_feedback));
                // The body is whatever is in the input at the moment of the tap, even when it is
                // empty.
                data.putExtra(Intent.EXTRA_TEXT, messageInput.getText().toString());
                try {
                    // Wrapping in a chooser lets the user pick an email app each time instead of a
                    // default.
                    startActivity(Intent.createChooser(
                            data,
                            getString(R.string.server_email_select_app)
                    ));
                }catch(ActivityNotFoundException e){
                    // Shown when no activity can handle the intent, so the tap fails quietly
                    // instead of crashing the screen.
                    Toast.makeText(context, getString(R.string.server_email_no_app), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consumed so the custom exit animation runs instead of the default back handling.
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Applied on every resume, so a theme changed elsewhere takes effect when the user comes
        // back.
        applyTheme();
    }
}
