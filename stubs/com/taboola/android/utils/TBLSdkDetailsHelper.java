// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class TBLSdkDetailsHelper {

    /**
     * The display's real height in pixels.
     */
    public static int getDisplayHeight(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }
}
