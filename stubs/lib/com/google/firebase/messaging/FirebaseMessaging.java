// Stand-in for Firebase Cloud Messaging (push), a service that cannot be had here: the library is
// served, but it needs the app's own Firebase project settings. There is no push token, so getToken() fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    /**
     * Always fails; the real getToken() gives a push token.
     */
    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("no push service here"));
    }
}
