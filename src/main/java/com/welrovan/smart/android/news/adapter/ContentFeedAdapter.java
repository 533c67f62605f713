/*
 * Feeds a RecyclerView with at most two rows: a trending header and a Taboola feed row, or a
 * placeholder with a reload button. The row count depends on the pro flag fixed at construction
 * and on whether showTaboola has been called. While loadMore is in effect, every row uses the
 * loading layout. The click listener for the feed unit is created only when pro is not installed;
 * without it, the feed row becomes the placeholder. The scrolling setting is kept in a field so
 * that feed units created later pick it up.
 */
package com.welrovan.smart.android.news.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.R;
import com.welrovan.smart.android.news.TrendingLayout;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.Date;
import java.util.HashMap;

public class ContentFeedAdapter extends RecyclerView.Adapter<ContentFeedAdapter.BaseHolder> {

    /**
     * View-type ids; only their distinctness matters to getItemViewType and onCreateViewHolder.
     */
    private static final int _TYPE_HEADER = 1;
    private static final int _TYPE_LOADING = 4;
    private static final int _TYPE_HEADER_TABOOLA = 6;
    public interface OnIDocumentClickListener {
        void onLoadFinished();

        void onItemClick();
    }

    private final LayoutInflater mInflater;
    private final OnIDocumentClickListener mClickListener;

    /**
     * Set through setProInstalled; it only decides the support flag passed to the header.
     * isProInstalled, fixed in the constructor, decides the row count and whether a feed unit is
     * created.
     */
    private boolean proInstalled = false;
    private boolean loading = false;
    private boolean mEnableWidgetScroll;
    private String categories = "";
    private boolean showHeader = false;
    private final TBLClassicListener tblClassicListener;
    private long lastNewsFeedTime = 0L;
    private TBLClassicUnit mGlobalTaboolaView;
    private Activity context;
    private boolean isProInstalled=false;
    public ContentFeedAdapter(Activity context, boolean isIProInstalled, OnIDocumentClickListener clickListener) {
        this.context=context;
        this.isProInstalled = isIProInstalled;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;

        // A null listener marks the pro case; onCreateViewHolder then never builds a
        // TaboolaHolder.
        if (!isIProInstalled) {
            tblClassicListener = new TBLClassicListener() {
                @Override
                public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String isHot) {
                    // Organic items open in FullNewsActivity, and false stops the SDK from
                    // handling the click; sponsored items return true and are left to the SDK.
                    if (organic) {
                        FullNewsActivity.openTaboola(context, clickUrl);
                        return false;
                    }
                    return true;
                }

                @Override
                public void onTaboolaWidgetOnTop() {
                    super.onTaboolaWidgetOnTop();
                }
            };
        } else {
            tblClassicListener = null;
        }
    }

    /**
     * Applies to the most recently created feed unit right away; showing its progress bar happens
     * only when scrolling is being enabled.
     */
    public void enableWidgetScrolling(boolean enableWidgetScrolling) {
        mEnableWidgetScroll = enableWidgetScrolling;
        if (mGlobalTaboolaView != null) {
            if (enableWidgetScrolling) {
                mGlobalTaboolaView.showProgressBar();
            }
            mGlobalTaboolaView.setInterceptScroll(enableWidgetScrolling);
            mGlobalTaboolaView.setScrollEnabled(enableWidgetScrolling);

        }
    }

    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Makes the header row count and clears loading, so getItemViewType goes back to header and
     * feed types.
     */
    public void showTaboola() {
        showHeader = true;
        loading = false;
        mClickListener.onLoadFinished();
    }


    public void loadMore() {
        loading = true;
        notifyDataSetChanged();
    }

    /**
     * Without pro: header shown gives 2 rows (header and feed), otherwise 1 (feed only). With pro
     * there is no feed row, so the count is 1 or 0.
     */
    @Override
    public int getItemCount() {
        if (isProInstalled) {
            return showHeader ? 1 : 0;
        }
        return showHeader ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading takes precedence at every position, so even the header row shows the loading
        // layout.
        if (loading) return _TYPE_LOADING;
        if (position == 0 && showHeader) return _TYPE_HEADER;
        return _TYPE_HEADER_TABOOLA;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == _TYPE_HEADER) {
            return new HeaderHolder(mInflater.inflate(R.layout.holder_content_header, parent, false), !proInstalled, mClickListener);
        }
        if (viewType == _TYPE_LOADING) {
            return new BaseHolder(mInflater.inflate(R.layout.holder_content_loading, parent, false));
        }
        // When the listener is null or pro is installed, the feed type falls through to the reload
        // placeholder below.
        if (viewType == _TYPE_HEADER_TABOOLA && tblClassicListener != null && !isProInstalled) {
            TaboolaHolder taboolaHolder = new TaboolaHolder(mInflater.inflate(R.layout.holder_content_taboola, parent, false),this);
            removeOnScrollListener();
            // Only the newest unit is kept, so enableWidgetScrolling acts on that one alone.
            mGlobalTaboolaView = taboolaHolder.mTaboolaWidget;
            return taboolaHolder;
        }
        return new EmptyHolder(mInflater.inflate(R.layout.holder_content_empty, parent, false),this);
    }

    /**
     * Only header rows are rebound; a feed unit fetches once, in its holder's constructor, so
     * rebinding does not refetch it.
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(!proInstalled);
        }
    }

    public long getTime() {
        return lastNewsFeedTime;
    }

    static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderHolder extends BaseHolder {
        private final TrendingLayout mLayout;
        public HeaderHolder(View itemView, boolean showSupport, OnIDocumentClickListener clickListener) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.trending);
            mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onItemClick();
                }
            });
            mLayout.create((Activity) itemView.getContext(), showSupport);
        }

        public void bind(boolean showSupport) {
            mLayout.update(showSupport);
        }
    }

    /**
     * time is in seconds and is scaled to milliseconds; one posted 120 seconds before now yields a
     * string such as "2 minutes ago", with minute resolution.
     */
    public static String getTimeAgo(long time) {
        long now = new Date().getTime();
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(time * 1000, now, DateUtils.MINUTE_IN_MILLIS);
        if (timeAgo == null) {
            return "";
        }
        return timeAgo.toString();
    }

    public boolean isEnableWidgetScroll() {
        return mEnableWidgetScroll;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Adds the unit to the same page and placement that NewsLayout uses, with a fixed height of
     * twice the display height. The scroll setting is copied from the adapter at creation, and
     * content is fetched immediately.
     */
    static class TaboolaHolder extends BaseHolder {
        private final TBLClassicUnit mTaboolaWidget;

        public TaboolaHolder(View itemView, ContentFeedAdapter contentFeedAdapter) {
            super(itemView);
            mTaboolaWidget = itemView.findViewById(R.id.taboola_view);
            Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android", "category")
                    .addUnitToPage(mTaboolaWidget, "App Below Main Column Thumbnails", "thumbnails-a", 2, contentFeedAdapter.tblClassicListener);
            int height = TBLSdkDetailsHelper.getDisplayHeight(itemView.getContext()) * 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            mTaboolaWidget.setLayoutParams(params);
            mTaboolaWidget.setProgressBarEnabled(true);
            mTaboolaWidget.setProgressBarDuration(1f);
            mTaboolaWidget.setProgressBarColor(0xFFDE454E);
            mTaboolaWidget.setAutoResizeHeight(false);
            mTaboolaWidget.setInterceptScroll(contentFeedAdapter.mEnableWidgetScroll);
            mTaboolaWidget.setScrollEnabled(contentFeedAdapter.mEnableWidgetScroll);
            HashMap<String, String> extraProperties = new HashMap<>();
            extraProperties.put("useOnlineTemplate", "true");
            mTaboolaWidget.setUnitExtraProperties(extraProperties);
            mTaboolaWidget.fetchContent();
        }
    }

    public void setProInstalled(boolean proInstalled) {
        this.proInstalled = proInstalled;
    }
    /**
     * The reload button calls notifyDataSetChanged, so the view types are chosen again; in the pro
     * case this placeholder comes back.
     */
    static class EmptyHolder extends BaseHolder {
        public EmptyHolder(View itemView, ContentFeedAdapter adapter) {
            super(itemView);
            ImageButton button = itemView.findViewById(R.id.btn_reload);
            button.setColorFilter(0xff696969, PorterDuff.Mode.SRC_ATOP);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.reload();
                }
            });
        }
    }

    public void removeOnScrollListener() {
    }
}
