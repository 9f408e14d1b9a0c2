/*
 * On creation it connects a RemoteController to the shared socket's output and binds the four menu
 * rows to one click handler. That handler maps the row to a text command, sends it and closes the
 * screen.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.RemoteController;

/**
 * Power menu for the connected computer: log out, restart, shut down or sleep. A choice sends its
 * command and closes the menu.
 */
public class Shutdown extends Activity implements View.OnClickListener {
	private RemoteController commandSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shutdown);
		commandSender = new RemoteController(this, 0);
		// A missing or closed connection is swallowed here, so the menu still opens, and the
		// controller is then left without an output.
		try {
			commandSender.setOutput(((rmapplication) getApplication()).getSocket().getOutputStream());
		} catch (Exception e) {
		}
		findViewById(R.id.ll_logout).setOnClickListener(this);
		findViewById(R.id.ll_restart).setOnClickListener(this);
		findViewById(R.id.ll_shutdown).setOnClickListener(this);
		findViewById(R.id.ll_sleep).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_logout:
			commandSender.sendText("logout");
			break;
		case R.id.ll_restart:
			commandSender.sendText("restart");
			break;
		case R.id.ll_shutdown:
			commandSender.sendText("shutdown");
			break;
		case R.id.ll_sleep:
			commandSender.sendText("sleep");
			break;
		}
		// This runs after every click, so each choice sends exactly one command and the menu never
		// stays open for a second one.
		finish();
	}
}
