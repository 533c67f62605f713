/*
 * Drives the Launcher's news area and the feed adapter under Robolectric. Helpers build a Launcher
 * with a WebView package reported present, advance the main looper 300 ms so delayed work runs,
 * and pop the next started activity to check its request code and target. Tests cover the search
 * bar, settings and game buttons, hiding the game button and banner on scroll, the news unit's
 * refresh and hide paths, which rows the feed shows, and the time-ago text.
 */
package com.welrovan.smart.android.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The page the unit's row is expected to open after onShow has refreshed it.
     */
    private static final String PAGE = "https://play.google.com/store/apps/details?id=com.welrovan.smart.android";

    private static void idle() {
        // Advances the looper clock 300 ms, so tasks posted with a delay up to that run, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Robolectric reports a WebView provider only when one is set; null makes the app see a device
     * without WebView.
     */
    private static void webView(boolean present) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(present ? info : null);
    }

    private static Launcher launcher() {
        webView(true);
        Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        return l;
    }

    private static NewsLayout news(Activity a) {
        // Relies on the scroll view sitting directly inside the NewsLayout.
        return (NewsLayout) a.findViewById(R.id.scroll_news).getParent();
    }

    private static Intent next(Activity a, int requestCode) {
        // Activity.startActivity goes through startActivityForResult with code -1, so a plain
        // start shows up here as -1; each call consumes one recorded start.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    private static Intent assertOpens(Activity a, String url) {
        Intent i = next(a, -1);
        assertEquals(FullNewsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra(FullNewsActivity.EXTRA_URL));
        return i;
    }

    @Test
    public void searchSettingsAndGameReachLauncherActions() {
        Launcher l = launcher();
        View search = l.findViewById(R.id.mt_searchbar);
        // With READ_CONTACTS not granted and show_search_permission not yet off, the first tap
        // only asks for that one permission.
        search.performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(l).getLastRequestedPermission().requestedPermissions);
        // commit writes at once, so the second tap already reads false; earlier starts are cleared
        // so next reads only what that tap starts.
        l.getSharedPreferences("search_settings", 0).edit().putBoolean("show_search_permission", false).commit();
        shadowOf(l).clearNextStartedActivities();
        search.performClick();
        // With the prompt off, the tap starts a web search as a plain start.
        assertEquals(Intent.ACTION_WEB_SEARCH, next(l, -1).getAction());

        l.findViewById(R.id.btn_open_settings).performClick();
        // The settings button opens this app's details page for result with code 993; its data is
        // "package:" plus the package name.
        Intent settings = next(l, 993);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + l.getPackageName(), settings.getDataString());

        l.findViewById(R.id.fab_to_game).performClick();
        // Building FullNewsActivity from the very intent the game button started shows that intent
        // is enough to load the page.
        Activity page = Robolectric.buildActivity(FullNewsActivity.class, assertOpens(l, "https://www.gamezop.com/")).setup().get();
        // The page's WebView is expected as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void scrollHidesAndShowsGameButtonAndBanner() {
        Launcher l = launcher();
        NestedScrollView scroll = l.findViewById(R.id.scroll_news);
        View fab = l.findViewById(R.id.fab_to_game), banner = l.findViewById(R.id.fab_gamezop_banner);
        // Scrolling down 200 px hides both the game button and the banner.
        scroll.scrollTo(0, 200);
        idle();
        assertEquals(200, scroll.getScrollY());
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        // At 50 px, still below the top, both come back fully opaque once the idle lets any fade
        // finish, so any upward scroll shows them, not only a return to 0.
        scroll.scrollTo(0, 50);
        idle();
        for (View v : new View[]{fab, banner}) {
            assertTrue(v.isShown());
            assertEquals(1f, v.getAlpha(), 0f);
        }
    }

    @Test
    public void showFetchesThenUpdatesUnitAndRowOpensPage() {
        Launcher l = launcher();
        ViewGroup frame = l.findViewById(R.id.frame_in_taboola);
        // Before onShow the frame already shows a unit holding one row.
        assertTrue(frame.isShown());
        ViewGroup unit = (ViewGroup) frame.getChildAt(0);
        View row = unit.getChildAt(0);
        assertTrue(row.isShown());

        // onShow returns true here; the unit still holds one row, but a different view, so the row
        // was replaced rather than rebound.
        assertTrue(news(l).onShow(() -> { }));
        assertEquals(1, unit.getChildCount());
        assertNotSame(row, unit.getChildAt(0));

        // Tapping the new row opens FullNewsActivity on PAGE as a plain start.
        unit.getChildAt(0).performClick();
        assertOpens(l, PAGE);
    }

    @Test
    public void noWebViewRemovesUnitAndHidesFrame() {
        Launcher l = launcher();
        ViewGroup frame = l.findViewById(R.id.frame_in_taboola);
        // WebView disappears only after the Launcher is built, so onShow itself must notice,
        // return false and empty the frame.
        webView(false);
        assertFalse(news(l).onShow(() -> { }));
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void noNetworkHidesFrameAndReturnsFalse() {
        Launcher l = launcher();
        // A null active network makes the app see no connection.
        shadowOf(l.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(news(l).onShow(() -> { }));
        assertEquals(View.GONE, l.findViewById(R.id.frame_in_taboola).getVisibility());
    }

    /**
     * Ignores both callbacks, for adapters whose events these tests don't check.
     */
    private static final ContentFeedAdapter.OnIDocumentClickListener NONE = new ContentFeedAdapter.OnIDocumentClickListener() {
        public void onLoadFinished() { }

        public void onItemClick() { }
    };

    private static RecyclerView feed(Activity a, ContentFeedAdapter adapter) {
        RecyclerView rv = new RecyclerView(a);
        // Without an item animator, replaced rows leave at once instead of lingering as children
        // that rows would count.
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(adapter);
        a.setContentView(rv);
        idle();
        return rv;
    }

    /** H header, U Taboola unit, L loading. */
    private static String rows(RecyclerView rv) {
        // Idles first so pending adapter changes are laid out before the children are read.
        idle();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // A row is classed by its content: the trending view marks a header, taboola_view a
            // unit, a progress bar as first child a loading row; anything else gives '?', which no
            // expected string contains.
            b.append(v.findViewById(R.id.trending) != null ? 'H' : v.findViewById(R.id.taboola_view) != null ? 'U'
                    : ((ViewGroup) v).getChildAt(0) instanceof ProgressBar ? 'L' : '?');
        }
        // Every adapter item must be laid out as a child, so an item left off screen fails here.
        assertEquals(rv.getAdapter().getItemCount(), b.length());
        return b.toString();
    }

    /**
     * Records the rows at three points, joined by commas: just after attaching, after loadMore,
     * and after showing the unit and reloading.
     */
    private static String feedRows(boolean pro) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ContentFeedAdapter adapter = new ContentFeedAdapter(a, pro, NONE);
        RecyclerView rv = feed(a, adapter);
        String s = rows(rv);
        adapter.loadMore();
        s += "," + rows(rv);
        adapter.showTaboola();
        adapter.reload();
        return s + "," + rows(rv);
    }

    @Test
    public void feedRowsWithAndWithoutHeaderWhileLoading() {
        // With pro false: a lone unit, then only a loading row, then header over unit; with pro
        // true: no rows twice, then only the header.
        assertEquals("U,L,HU", feedRows(false));
        assertEquals(",,H", feedRows(true));
    }

    @Test
    public void reloadButtonRebindsHeader() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ContentFeedAdapter adapter = new ContentFeedAdapter(a, true, NONE);
        adapter.showTaboola();
        RecyclerView rv = feed(a, adapter);
        // With pro true and the unit shown, the feed is one header whose support row shows.
        assertEquals("H", rows(rv));
        assertTrue(rv.findViewById(R.id.support_row).isShown());
        // A row type the feed has no unit for gets the reload placeholder.
        View placeholder = ((RecyclerView.ViewHolder) adapter.onCreateViewHolder(rv, 0)).itemView;
        // The flag changes first, then the placeholder's reload button makes the header rebind,
        // after which its support row is gone.
        adapter.setProInstalled(true);
        placeholder.findViewById(R.id.btn_reload).performClick();
        idle();
        assertEquals(View.GONE, rv.findViewById(R.id.support_row).getVisibility());
    }

    @Test
    public void timeAgoInMinutes() {
        // getTimeAgo takes epoch seconds, so now/1000 minus 300 is five minutes back.
        assertEquals("5 minutes ago", ContentFeedAdapter.getTimeAgo(System.currentTimeMillis() / 1000 - 300));
    }
}
