// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

/**
 * After fetchContent the unit shows one plain placeholder row; a tap on it reports the page's
 * url to the listener's onItemClick as an organic item.
 */
public class TBLClassicUnit extends FrameLayout {
    private String pageUrl;
    private String placement;
    private TBLClassicListener listener;

    public TBLClassicUnit(Context context) {
        this(context, null);
    }

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void attach(String pageUrl, String placement, TBLClassicListener listener) {
        this.pageUrl = pageUrl;
        this.placement = placement;
        this.listener = listener;
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float duration) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setAutoResizeHeight(boolean autoResize) {
    }

    public void setInterceptScroll(boolean intercept) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void showProgressBar() {
    }

    public void fetchContent() {
        removeAllViews();
        TextView row = new TextView(getContext());
        row.setText(pageUrl);
        row.setPadding(32, 32, 32, 32);
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(placement, "0", pageUrl, true, "false");
            }
        });
        addView(row);
    }

    public void updateContent() {
        fetchContent();
    }

    public void clear() {
        removeAllViews();
    }

    public void onDestroy() {
        clear();
        listener = null;
    }
}
