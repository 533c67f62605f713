// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

/**
 * Keeps the publisher and hands out pages.
 */
public class Taboola {
    private static TBLPublisherInfo publisherInfo;

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl, pageType);
    }
}
