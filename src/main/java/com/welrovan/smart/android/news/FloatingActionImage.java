/*
 * An ImageView that hides and shows itself, either at once or with a fade lasting FADE_TIME
 * milliseconds. Each call first cancels any running fade, so a later call wins over an earlier one
 * that is still animating.
 */
package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view floating over the news screen that hides and shows, fading when animated.
 */
public class FloatingActionImage extends ImageView {
    private static final long FADE_TIME = 200;

    public FloatingActionImage(Context context) {
        this(context, null);
    }

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(boolean animate) {
        // A cancelled fade-out does not run its end action, so a hide that is cut short by show
        // cannot set the view to GONE afterwards.
        animate().cancel();
        if (animate && getVisibility() == VISIBLE) {
            animate().alpha(0f).setDuration(FADE_TIME).withEndAction(() -> setVisibility(GONE));
        } else {
            setVisibility(GONE);
        }
    }

    public void show(boolean animate) {
        animate().cancel();
        if (animate && getVisibility() != VISIBLE) {
            // Starting from alpha 0 makes the fade visible. The else branch resets alpha to 1
            // because a cancelled fade may have left it partway.
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(FADE_TIME);
        } else {
            setAlpha(1f);
            setVisibility(VISIBLE);
        }
    }
}
