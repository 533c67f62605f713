package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The news screen's game button; it hides and shows as FloatingActionImage does.
 */
public class FloatingActionButton extends FloatingActionImage {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
