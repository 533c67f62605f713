// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

/**
 * Hands out pages; the stand-in serves no content, so the publisher changes nothing.
 */
public class Taboola {

    public static void init(TBLPublisherInfo info) {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl);
    }
}
