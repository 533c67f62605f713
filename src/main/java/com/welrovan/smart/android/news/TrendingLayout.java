package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The trending section: its title with the settings button, and a support row shown only when
 * asked for.
 */
public class TrendingLayout extends LinearLayout {

    public TrendingLayout(Context context) {
        this(context, null);
    }

    public TrendingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_trending, this);
    }

    public void create(Activity activity, boolean showSupport) {
        update(showSupport);
    }

    public void update(boolean showSupport) {
        findViewById(R.id.support_row).setVisibility(showSupport ? VISIBLE : GONE);
    }
}
