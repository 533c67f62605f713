// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android;

/**
 * The publisher's name.
 */
public class TBLPublisherInfo {
    private final String publisherName;

    public TBLPublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }
}
