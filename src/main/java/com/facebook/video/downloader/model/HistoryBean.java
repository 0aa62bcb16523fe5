package com.facebook.video.downloader.model;

/**
 * One search-history entry: the text typed on the search screen, keyed by the time it was saved.
 */
public class HistoryBean {
    private final long id;
    private final String url;
    private final int type;

    public HistoryBean(long id, String url, int type) {
        this.id = id;
        this.url = url;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
