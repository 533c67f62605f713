/*
 * Hosts a NewsLayout as the activity's whole content and starts LockService, which runs the lock
 * screen. The layout reports its actions through IOnNewsLayoutListener: search, search settings,
 * the game page and the check for the pro package. Search goes through PermisssionUtils first. The
 * game page opens in FullNewsActivity. onCreate prepares SearchSettings and NewsLayout's static
 * setup before it builds the layout, and onDestroy releases the layout before the activity goes.
 */
package com.welrovan.smart.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.utils.PermisssionUtils;

/**
 * The home screen: shows the news screen and starts the lock screen's service.
 */
public class Launcher extends Activity implements IOnNewsLayoutListener {
    /**
     * Page that the game button opens in FullNewsActivity.
     */
    static final String GAME_URL = "https://www.gamezop.com/";
    /**
     * Package name checked by isProInstalled; only its presence on the device counts.
     */
    static final String PRO_PACKAGE = "com.welrovan.smart.android.pro";
    private NewsLayout newsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SearchSettings and NewsLayout's static setup both run before the NewsLayout is
        // constructed.
        SearchSettings.init(this);
        NewsLayout.initTaboola();
        newsLayout = new NewsLayout(this);
        setContentView(newsLayout);
        // create gets this activity twice: once as the host and once as the listener for the
        // layout's actions.
        newsLayout.create(this, this);
        // A started service keeps running after this activity goes, and LockService returns
        // START_STICKY so the system recreates it if it is killed.
        startService(new Intent(this, LockService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onShow is given an empty callback, so nothing follows once the layout shows.
        newsLayout.onShow(() -> {
        });
    }

    @Override
    protected void onDestroy() {
        // The layout is released before super.onDestroy tears the activity down.
        newsLayout.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to PermisssionUtils together with this activity.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSearchSetting() {
        PermisssionUtils.openSetting(this);
    }

    @Override
    public void onSwithToGameClicked() {
        FullNewsActivity.openTaboola(this, GAME_URL);
    }

    @Override
    public void onSearchClicked() {
        // When showSearch returns true, a permission request is made and no search starts on this
        // tap. Otherwise the system web search opens with an empty query.
        if (PermisssionUtils.showSearch(this)) {
            PermisssionUtils.onSearchPermissionRequest(this);
        } else {
            try {
                // If no app handles web search, the tap does nothing.
                startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, ""));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public boolean isProInstalled() {
        try {
            // Flag 0 asks for no extra package details, and a NameNotFoundException means the
            // package is absent.
            getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
