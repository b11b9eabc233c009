/*
 * Stand-in for the LayaAir engine's (LayaNative Android export) NotchUtils: whether the window has
 * a display cutout and the status bar's height, read from the framework.
 */
package layaair.game.browser;

import android.app.Activity;
import android.content.Context;
import android.view.WindowInsets;

public class NotchUtils {

    public static boolean isNotch(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
