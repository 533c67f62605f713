// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android.listeners;

/**
 * What a unit tells its host.
 */
public abstract class TBLClassicListener {

    /**
     * Returns whether the SDK should open the item itself.
     */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String isHot) {
        return true;
    }

    public void onTaboolaWidgetOnTop() {
    }
}
