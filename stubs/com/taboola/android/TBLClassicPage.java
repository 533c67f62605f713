// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

/**
 * A page holds its url and attaches units to it.
 */
public class TBLClassicPage {
    private final String pageUrl;

    TBLClassicPage(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * The stand-in serves no content, so the target type changes nothing.
     */
    public void setTargetType(String targetType) {
    }

    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        TBLClassicUnit unit = new TBLClassicUnit(context);
        addUnitToPage(unit, placement, mode, placementType, listener);
        return unit;
    }

    public void addUnitToPage(TBLClassicUnit unit, String placement, String mode, int placementType, TBLClassicListener listener) {
        unit.attach(pageUrl, placement, listener);
    }
}
