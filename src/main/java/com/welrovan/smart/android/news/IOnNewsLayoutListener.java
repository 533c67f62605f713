package com.welrovan.smart.android.news;

/**
 * The news screen's actions, carried out by the activity that hosts it (the Launcher).
 */
public interface IOnNewsLayoutListener {
    void onSearchSetting();

    void onSwithToGameClicked();

    void onSearchClicked();

    boolean isProInstalled();
}
