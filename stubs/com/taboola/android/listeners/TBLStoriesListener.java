// Stand-in for the Taboola SDK, an ad and content service that no registry serves: called members
// only, serving no content.
package com.taboola.android.listeners;

/**
 * The listener for units with stories.
 */
public abstract class TBLStoriesListener extends TBLClassicListener {

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onEvent(int actionType, String data) {
    }

    public void onStoriesError(String error) {
    }

    public void onStoriesViewLoaded() {
    }

    public void onUnitResize(int height) {
    }

    public void onResize(int height) {
    }
}
