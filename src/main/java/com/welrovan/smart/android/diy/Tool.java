package com.welrovan.smart.android.diy;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class Tool {

    /**
     * The navigation bar's height in pixels: the display's real height less the height that apps
     * get, or 0 when the bar takes no room.
     */
    public static int getNavigationHeight(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }
}
