// Stand-in for code injected into the app from outside it (called first in the main screen's
// onCreate); nothing in the tree shows what it does, so it does nothing.
package unnamed;

import android.app.Activity;

public class GameStarter {
    public static void StartGame(Activity activity) {
    }
}
