/*
 * A password prompt dialog whose layout is inflated and wired in the constructor, so
 * setMessageText works before the dialog is shown. onCreate sets the content view, sizes the
 * window to 300 by 200 dp and connects the buttons. Cancel only dismisses. OK dismisses and passes
 * the entered text to the OkClickListener.
 */
package com.melverix.wifimouse.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.DisplayUtil;

public class PasswordDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;
    private View mRootView;
    private EditText mContentPassword;
    private Button mCancelBtn;
    private Button mOkBtn;
    private TextView tv_message;

    private OkClickListener mOkClickListener;

    public PasswordDialog(Context context) {
        // Uses R.style.dialog as the default theme.
        this(context, R.style.dialog);
    }

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Inflating here, not in onCreate, makes the child views exist as soon as the dialog is
        // constructed.
        mRootView = mInflater.inflate(R.layout.dialog_password, null, false);
        initView(mRootView);
    }

    private void initView(View rootView) {
        mContentPassword = (EditText) rootView.findViewById(R.id.edt_dialog_input_password);
        tv_message = (TextView) rootView.findViewById(R.id.tv_message);
        mCancelBtn = (Button) rootView.findViewById(R.id.btn_dialog_cancel);
        mOkBtn = (Button) rootView.findViewById(R.id.btn_dialog_ok);

        mContentPassword.requestFocus();
    }

    private void setEdittextCursor() {
        int color = Color.parseColor("#304ffe");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(1, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A fixed size in dp, converted to pixels for the window attributes.
        lp.width = (int) DisplayUtil.dpToPx(mContext, 300);
        lp.height = (int) DisplayUtil.dpToPx(mContext, 200);
        window.setAttributes(lp);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and the callback gets the same
                // entered text as both arguments.
                dismiss();
                if (mOkClickListener != null) {
                    mOkClickListener.onClick(mContentPassword.getText().toString(), mContentPassword.getText().toString());
                }
            }
        });
    }

    public void setMessageText(String text) {
        tv_message.setText(text);
    }

    public void setOkClickListener(OkClickListener onClickListener) {
        mOkClickListener = onClickListener;
    }

    /**
     * Receives the text from the OK button; a null listener just means nothing is reported.
     */
    public interface OkClickListener {
        public void onClick(String name, String content);
    }


}
