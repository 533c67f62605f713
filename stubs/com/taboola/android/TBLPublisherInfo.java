// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

/**
 * The publisher, named when the app registers; the stand-in keeps nothing of it.
 */
public class TBLPublisherInfo {

    public TBLPublisherInfo(String publisherName) {
    }
}
