package com.facebook.video.downloader.model;

/**
 * A url or search words to load on the home page, with how it was entered ("search", "paste",
 * "facebook", ...). Posted on the "LOAD_URL_FROM_SEARCH" bus tag.
 */
public class KeyAction {
    private final String url;
    private final String action;

    public KeyAction(String url, String action) {
        this.url = url;
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "KeyAction{url='" + url + "', action='" + action + "'}";
    }
}
