// Stand-in for code injected into the app from outside it (called in the main screen's onCreate);
// nothing in the tree shows what it does, so it does nothing.
package com.zx;

import android.app.Activity;

public class LB {
    public static void ll(Activity activity) {
    }
}
