package com.facebook.video.downloader.model;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's DAOs, all over the same database.
 */
public class DaoSession {
    private final HistoryBeanDao historyBeanDao;
    private final VideoModelDao videoModelDao;

    public DaoSession(SQLiteOpenHelper helper) {
        historyBeanDao = new HistoryBeanDao(helper);
        videoModelDao = new VideoModelDao(helper);
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

    public VideoModelDao getVideoModelDao() {
        return videoModelDao;
    }
}
