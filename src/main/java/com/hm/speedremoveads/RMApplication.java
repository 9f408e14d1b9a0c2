/*
 * Extends the parent application's startup: it runs a task on its own background thread one second
 * after creation and registers activity lifecycle callbacks.
 */
package com.hm.speedremoveads;

import OooO00o.OooO00o_2;

import OooO0OO.OooO0o;

import android.os.Handler;
import android.os.HandlerThread;

import com.melverix.wifimousefree.globalapplication.rmapplication;

public class RMApplication extends rmapplication {

    @Override
    public final void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread(OooO00o_2.OooO0OO("", ""));
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        new Handler(handlerThread.getLooper()).postDelayed(new OooO0o(this, 0), 1000L);
        registerActivityLifecycleCallbacks(new OooO0OO.OooO00o_2());
    }
}
