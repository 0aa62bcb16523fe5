package com.facebook.video.downloader.model;

import java.io.Serializable;

/**
 * A video found on a page, downloading or downloaded; stored by VideoModelDao and passed to
 * PlayActivity as a serialized list. type: 1 found or downloading, 2 paused or failed, 3 finished; 51-53
 * mark ad rows in the finished list (never stored). Numbers start at 0 and strings at null.
 */
public class VideoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private String title;
    /** Total bytes. */
    private long size;
    private String url;
    /** Bytes downloaded so far. */
    private int currentSize;
    private String cover;
    /** Milliseconds. */
    private long duration;
    private String durationStr;
    /** Download folder, ending with a separator. */
    private String filePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
