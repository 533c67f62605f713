/*
 * Inflates the news screen and hosts a Taboola classic unit inside a frame, along with a trending
 * section, a floating game button, a banner image and a search bar. create must run first: it
 * looks up the child views and connects them to the listener's callbacks. onShow then builds the
 * unit on first use, only on Lollipop or later with a WebView provider present. Later calls either
 * fetch or refresh the unit's content, depending on the frame's visibility. Scrolling the page
 * past 100 pixels hides the floating button and banner. destroy releases the unit.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.news.api.MobiTechInterface;
import com.welrovan.smart.android.weather.util.WeatherApi;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLStoriesListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.HashMap;

public class NewsLayout extends FrameLayout {

    private FrameLayout frameRootLayout;
    private TBLClassicUnit mTaboolaWidget;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    private TrendingLayout mLayout;
    private boolean isProInstalled = false;

    /**
     * Registers the publisher with the Taboola SDK; setupTaboola calls Taboola.getClassicPage, so
     * this has to have run before any onShow.
     */
    public static void initTaboola() {
        Taboola.init(new TBLPublisherInfo("cmmlauncher-app-android-sdkstandard"));
    }


    public NewsLayout(Context context) {
        this(context, null);
    }

    public NewsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_news, this);
    }

    /**
     * Any exception from the provider lookup counts as having no WebView, which makes
     * inflateTaboola tear down the unit instead of building it.
     */
    private static boolean hasWebview(Context context) {
        try {
            return WebViewCompat.getCurrentWebViewPackage(context) != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Three outcomes: when the unit is not wanted, any existing unit is cleared and destroyed, the
     * frame is emptied and hidden, and the field is nulled; when it is wanted and already built,
     * nothing changes; otherwise the frame is emptied and a new unit is built. If any of this
     * throws, the frame ends up empty and GONE.
     */
    private void inflateTaboola(Activity ac) {
        try {
            boolean needTaboola = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    hasWebview(ac);
            // Reached both for "not wanted" and for "already built"; the inner check separates the
            // teardown case from the keep-as-is case.
            if (!needTaboola || mTaboolaWidget != null) {
                if (!needTaboola) {
                    if (mTaboolaWidget != null) {
                        mTaboolaWidget.clear();
                        mTaboolaWidget.onDestroy();
                    }

                    frameRootLayout.removeAllViews();
                    frameRootLayout.setVisibility(GONE);
                    mTaboolaWidget = null;
                }
                return;
            }
            frameRootLayout.removeAllViews();
            setupTaboola(ac);
        } catch (Exception e) {
            frameRootLayout.removeAllViews();
            frameRootLayout.setVisibility(GONE);
        }
    }

    /**
     * Assigns frameRootLayout and the other child views that onShow and inflateTaboola use, so it
     * must be called before onShow.
     */
    public void create(Activity ac, IOnNewsLayoutListener onNewsLayoutListener) {
        frameRootLayout = findViewById(R.id.frame_in_taboola);

        NestedScrollView scrollView = findViewById(R.id.scroll_news);
        btnFab = findViewById(R.id.fab_to_game);
        imgBanner = findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);
        mLayout = findViewById(R.id.trending);
        mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(view -> onNewsLayoutListener.onSearchSetting());
        // isProInstalled still holds its earlier value here (false on the first call), because the
        // listener's answer is only read at the end of this method; later onShow calls pass the
        // refreshed value to the trending layout.
        mLayout.create(ac, !isProInstalled);

        btnFab.setOnClickListener(v -> onNewsLayoutListener.onSwithToGameClicked());

        TextView searchBar = findViewById(R.id.mt_searchbar);
        searchBar.setTextColor(0xFF595959);
        searchBar.setOnClickListener(v -> {
            onNewsLayoutListener.onSearchClicked();
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int old_scrollX, int old_scrollY) {
                // Runs on every scroll change, so the controls toggle as the page crosses the
                // threshold: scrollY 150 hides them and scrollY 80 shows them again.
                if (scrollY > 100) {
                    btnFab.hide(true);
                    imgBanner.hide(true);
                } else {
                    btnFab.show(true);
                    imgBanner.show(true);
                }
            }
        });
        isProInstalled = onNewsLayoutListener.isProInstalled();
    }

    /**
     * Builds the unit, sizes it, adds it to the frame and leaves the frame INVISIBLE. That
     * non-VISIBLE state is what makes the first onShow call fetchContent rather than
     * updateContent.
     */
    private void setupTaboola(Activity ac) {
        if (frameRootLayout == null) return;
        TBLStoriesListener tboolaListener = new TBLStoriesListener() {
            @Override
            public void onUpdateContentCompleted() {
                super.onUpdateContentCompleted();
            }

            @Override
            public void onAdReceiveSuccess() {
                super.onAdReceiveSuccess();
            }

            @Override
            public void onAdReceiveFail(String s) {
                super.onAdReceiveFail(s);
            }

            // Organic recommendations open in FullNewsActivity, and returning false keeps the SDK
            // from handling the click itself; other clicks return true and are left to the SDK.
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String isHot) {
                if (organic) {
                    // Organic items open in-app; only when the activity is still alive
                    if (ac != null && !ac.isDestroyed() && !ac.isFinishing()) {
                        FullNewsActivity.openTaboola(ac, clickUrl);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onEvent(int i, String s) {
                super.onEvent(i, s);
            }

            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public void onStoriesError(String s) {
                super.onStoriesError(s);
            }

            @Override
            public void onStoriesViewLoaded() {
                super.onStoriesViewLoaded();
            }

            @Override
            public void onUnitResize(int i) {
                super.onUnitResize(i);
            }

            @Override
            public void onResize(int i) {
                super.onResize(i);
            }
        };

        TBLClassicPage page = Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android", "category");
        page.setTargetType("mix");

        mTaboolaWidget = page.build(ac, "App Below Main Column Thumbnails", "thumbnails-a", 3, tboolaListener);

        // Auto-resize is turned off below, so the unit keeps this fixed height: a display 2000 px
        // tall gives a 4000 px unit.
        int height = TBLSdkDetailsHelper.getDisplayHeight(ac) * 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        frameRootLayout.setVisibility(VISIBLE);
        frameRootLayout.removeAllViews();
        frameRootLayout.addView(mTaboolaWidget);

        mTaboolaWidget.setLayoutParams(params);
        mTaboolaWidget.setProgressBarEnabled(true);
        mTaboolaWidget.setProgressBarDuration(1f);
        mTaboolaWidget.setProgressBarColor(0xFFDE454E);
        mTaboolaWidget.setAutoResizeHeight(false);
        mTaboolaWidget.setInterceptScroll(true);
        mTaboolaWidget.setScrollEnabled(true);

        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put("useOnlineTemplate", "true");
        mTaboolaWidget.setUnitExtraProperties(extraProperties);

        // The frame was made VISIBLE only while the unit was added; it is hidden again here so
        // onShow can tell a fresh unit from one that has already fetched.
        frameRootLayout.setVisibility(INVISIBLE);
    }

    /**
     * Works only when the view's context is an Activity; otherwise it returns false and does
     * nothing. With no network, the frame is hidden and the method returns early, so the trending
     * layout is not updated and the callback is not run. The first call after setupTaboola makes
     * the frame visible and fetches content; later calls refresh it. The result is true only when
     * the frame ends up VISIBLE.
     */
    public boolean onShow(Runnable onLoadComplete) {
        if (!(getContext() instanceof Activity)) return false;
        Activity ac = (Activity) getContext();
        inflateTaboola(ac);
        if (mTaboolaWidget != null) {
            if (!WeatherApi.isNetworkAvailable(ac)) {
                frameRootLayout.setVisibility(GONE);
                return false;
            }
            if (frameRootLayout.getVisibility()!= VISIBLE) {
                frameRootLayout.setVisibility(VISIBLE);
                mTaboolaWidget.setInterceptScroll(true);
                if (mTaboolaWidget != null) {
                    mTaboolaWidget.fetchContent();
                    onLoadComplete.run();
                }
            } else {
                if (mTaboolaWidget != null) {
                    mTaboolaWidget.updateContent();
                    onLoadComplete.run();
                }
            }
        }
        if (mLayout != null) {
            mLayout.update(!isProInstalled);
        }
        onLoadComplete.run();
        return frameRootLayout.getVisibility()== VISIBLE;
    }

    public void destroy() {
        if (mTaboolaWidget != null) {
            mTaboolaWidget.onDestroy();
        }
    }


    /**
     * Reports only whether the network is available; it does not check whether a unit has been
     * built.
     */
    public boolean isTaboola() {
        return MobiTechInterface.isNetworkAvailable(getContext());
    }
}
