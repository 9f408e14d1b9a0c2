/*
 * A labelled button with a checked marker and a delete icon that acts as one of a single-choice
 * group among sibling CombineButtons in the same parent. A click clears the check on every
 * sibling, checks this button and reports its text through onSelected. A long click enters delete
 * mode, which shows the delete icon and disables the button. Clicking the icon reports onDelete
 * with the text, and a long click on the icon or a call to exitDeleteMode leaves delete mode.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;

public class CombineButton extends FrameLayout {
	
	private Button functionButton;
	private ImageView checkedIcon;
	private ImageView deleteIcon;
	private String text;
	private CombineButtonListener listener;
	private boolean inDeleteMode;
	private boolean checked;
	
	/**
	 * Attribute set used to read android:text from the XML declaration as the initial label.
	 */
	private static final int[] TEXT_ATTRS = new int[] { android.R.attr.text };
	
	public CombineButton(Context context) {
		this(context, null);
	}
	
	public CombineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View view = LayoutInflater.from(context).inflate(R.layout.combine_btn_layout, this, true);
		
		TypedArray arr = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		// Read before bindViews, which sets the button label from this field; it is null when the
		// attribute is absent.
		text = arr.getString(0);
		
		bindViews(view);
		
		arr.recycle();
	}
	
	private void bindViews(View view) {
		functionButton = (Button) view.findViewById(R.id.btn_function);
		checkedIcon = (ImageView) view.findViewById(R.id.iv_function_checked);
		deleteIcon = (ImageView) view.findViewById(R.id.iv_function_delete);
		
		functionButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				deleteIcon.setVisibility(VISIBLE);
				functionButton.setEnabled(false);
				inDeleteMode = true;
				return false;
			}
		});
		
		functionButton.setText(text);
		
		functionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//取消之前选中的btn
				int childCount = ((ViewGroup) getParent()).getChildCount();
				
				// The parent is cast to ViewGroup; children of other types are skipped, so only
				// CombineButtons take part in the group.
				for (int i = 0; i < childCount; i++) {
					View view = ((ViewGroup) getParent()).getChildAt(i);
					if (view instanceof CombineButton) {
						CombineButton btn = (CombineButton) view;
						if (btn.isChecked()) {
							btn.setCombineBtnChecked(false);
						}
					}
				}
				
				setCombineBtnChecked(true);
				
				if (listener != null) {
					// The reported text is the button's current label, which setBtnText may have
					// changed from the XML text.
					listener.onSelected(functionButton.getText().toString());
				}
			}
		});
		
		deleteIcon.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				exitDeleteMode();
				// Returning true consumes the long click so it does not go on to a click.
				return true;
			}
		});
		
		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(functionButton.getText().toString());
				}
			}
		});
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void exitDeleteMode() {
		deleteIcon.setVisibility(GONE);
		inDeleteMode = false;
		functionButton.setEnabled(true);
	}
	
	public void setBtnText(String text){
		functionButton.setText(text);
	}
	
	/**
	 * Keeps the marker's visibility and the checked flag in step; isChecked reads the flag.
	 */
	public void setCombineBtnChecked(boolean checked) {
		if (checked) {
			checkedIcon.setVisibility(VISIBLE);
			this.checked = true;
		} else {
			checkedIcon.setVisibility(GONE);
			this.checked = false;
		}
	}
	
	public void setCombineBtnClickListener(CombineButtonListener listener) {
		this.listener = listener;
	}
	
	public interface CombineButtonListener {
		void onSelected(String text);
		void onDelete(String text);
	}

}
