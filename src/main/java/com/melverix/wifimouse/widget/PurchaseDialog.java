/*
 * Confirmation dialog built from the dialog_purchase layout, with a title, an icon, message text,
 * an OK button and a close button. The layout is inflated and its views bound in the constructor,
 * so the setters work before the dialog is shown. onCreate then attaches that view, sizes the
 * window and wires the buttons. Only OK notifies the OnConfirmListener, and both buttons dismiss
 * the dialog.
 */
package com.melverix.wifimouse.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.DisplayUtil;

public class PurchaseDialog extends Dialog {
    private Button okButton;
    private Button closeButton;
    private TextView contentView;
    private OnConfirmListener confirmListener;

    private Context context;
    private LayoutInflater inflater;
    private ImageView iconView;
    private TextView titleView;

    private View rootView;

    public PurchaseDialog(Context context) {
        // Uses the app's dialog style as the default theme.
        this(context, R.style.dialog);
    }

    public PurchaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        // Inflated without a parent because onCreate installs it as the dialog's content view.
        rootView = inflater.inflate(R.layout.dialog_purchase, null, false);

        bindViews(rootView);
    }

    private void bindViews(View v) {
        okButton = (Button) v.findViewById(R.id.btn_dialog_ok);
        closeButton = (Button) v.findViewById(R.id.bt_close);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        // Draws the title in synthetic bold through the text paint instead of a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        iconView = (ImageView) v.findViewById(R.id.iv_purchase);
        contentView = (TextView) v.findViewById(R.id.tv_content);
    }

    public void setIconResource(int res) {
        // Sets the image as the view's background, not as its source drawable.
        iconView.setBackgroundResource(res);
    }

    public void setOnConfirmListener(OnConfirmListener l) {
        confirmListener = l;
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setTitleText(int id) {
        titleView.setText(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(rootView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window width is the screen width minus 60 dp, leaving a margin at the sides.
        lp.width = (int) DisplayUtil.getScreenWidth(context) - (int)DisplayUtil.dpToPx(context, 60);
        dialogWindow.setAttributes(lp);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, OK only dismisses the dialog.
                if (confirmListener != null)
                    confirmListener.onConfirm();
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
