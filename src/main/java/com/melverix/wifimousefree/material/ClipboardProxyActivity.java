/*
 * Runs a short-lived screen whose behaviour is set by the launching intent's extras: a command
 * string plus a target name and password. "CMD_POWER_MENU" shows a dialog with four option views
 * and returns. Any other command, including a missing one, is handed to a delayed runnable, and
 * the activity schedules its own finish. runCommand starts one CommandThread per call, and the
 * thread reports back through a SetupPageProvider bound to this activity.
 */
package com.melverix.wifimousefree.material;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.melverix.wifimouse.R;

import unnamed.CommandThread;
import unnamed.MessageCallback;
import unnamed.DelayedFinishRunnable;
import unnamed.PowerMenuClickListener;
import unnamed.DismissListener;
import unnamed.DelayedCommandRunnable;
import unnamed.SetupPageProvider;

public class ClipboardProxyActivity extends Activity {
    public String targetPcName;
    public String targetPcPassword;
    public Handler handler;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of these extras may be absent, so command, targetPcName and targetPcPassword can
        // each be null.
        String command = getIntent().getStringExtra("EXTRA_CMD");
        targetPcName = getIntent().getStringExtra("TARGET_PC_EMAIL");
        targetPcPassword = getIntent().getStringExtra("TARGET_PC_PASSWORD");

        // Created before the branch, so the handler exists on both the dialog path and the delayed
        // path.
        handler = new Handler(new MessageCallback(this));

        // Calling equals on the constant keeps a null command from throwing; a null command takes
        // the delayed path.
        if ("CMD_POWER_MENU".equals(command)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(this);
            View powerMenuView = inflater.inflate(R.layout.fragment_shutdown, null);

            builder.setView(powerMenuView);
            builder.setTitle(targetPcName);
            final AlertDialog powerMenuDialog = builder.create();

            // All four options share one listener class and the same dialog, told apart by the
            // byte: 0 logout, 1 restart, 2 shutdown, 3 sleep.
            powerMenuView.findViewById(R.id.ll_logout).setOnClickListener(new PowerMenuClickListener(this, powerMenuDialog, (byte) 0));

            powerMenuView.findViewById(R.id.ll_restart).setOnClickListener(new PowerMenuClickListener(this, powerMenuDialog, (byte) 1));

            powerMenuView.findViewById(R.id.ll_shutdown).setOnClickListener(new PowerMenuClickListener(this, powerMenuDialog, (byte) 2));

            powerMenuView.findViewById(R.id.ll_sleep).setOnClickListener(new PowerMenuClickListener(this, powerMenuDialog, (byte) 3));

            powerMenuDialog.setOnDismissListener(new DismissListener(this));
            powerMenuDialog.show();

            // Returning here skips both delayed posts, so on this path nothing here finishes the
            // activity on a timer.
            return;
        }

        // Both delays count from this moment on the main looper, so the command runnable at 350 ms
        // always runs before the finish runnable at 1500 ms, about 1150 ms apart.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedCommandRunnable(this, command), 350L);
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedFinishRunnable(this), 1500L);
    }

    public final void runCommand(String command) {
        CommandThread commandThread = new CommandThread(command);
        // The callback is assigned before start(), so it is already in place when the thread
        // begins running.
        commandThread.callback = new SetupPageProvider(this);
        commandThread.start();
    }
}
