/*
 * Shows a fixed-size dialog with name and content fields. OK hands both texts to the registered
 * AddItemListener and then closes the dialog; Cancel only closes it. The layout is inflated and
 * its views found in the constructor, so they exist before onCreate installs the layout as the
 * content view and sizes the window to 300 by 170 dp.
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
import android.widget.EditText;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.DisplayUtil;

public class AddItemDialog extends Dialog {
    
    private EditText nameInput, contentInput;
    private Button okButton, cancelButton;
    private LayoutInflater inflater;
    private View contentView;
    private Context context;
    private AddItemListener listener;
    
    public AddItemDialog(Context context) {
        // Uses the app's dialog style by default.
        this(context, R.style.dialog);
    }
    
    public AddItemDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated without a parent; the window size set in onCreate decides the dialog's
        // dimensions.
        contentView = inflater.inflate(R.layout.dialog_add_item, null, false);
        bindViews(contentView);
    }
    
    private void bindViews(View view) {
        contentInput = (EditText) view.findViewById(R.id.edt_dialog_input);
        nameInput = (EditText) view.findViewById(R.id.edt_dialog_input_name);
        cancelButton = (Button) view.findViewById(R.id.btn_dialog_cancel);
        okButton = (Button) view.findViewById(R.id.btn_dialog_ok);
    }
    
    public void setAddListener(AddItemListener listener) {
        this.listener = listener;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) DisplayUtil.dpToPx(context, 300f);
        params.height = (int) DisplayUtil.dpToPx(context, 170f);
        window.setAttributes(params);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK just closes the dialog. The texts are passed unchecked,
                // so either one may be empty.
                if (listener != null) {
                    listener.onAdd(nameInput.getText().toString(), contentInput.getText().toString());
                }
                dismiss();
            }
        });
    }
    
    /**
     * Receives the name first and the content second.
     */
    public interface AddItemListener {
        void onAdd(String name, String content);
    }

}
