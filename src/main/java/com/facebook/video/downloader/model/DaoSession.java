/*
 * Builds both table DAOs over one shared database connection. GreenDaoManager makes a single
 * session, and callers take a DAO from its getters to read or write rows.
 */
package com.facebook.video.downloader.model;

import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The app's DAOs, all over the same database. Entities are not cached: every query reads new objects.
 */
public class DaoSession {
    private final HistoryBeanDao historyBeanDao;
    private final VideoModelDao videoModelDao;

    public DaoSession(SQLiteOpenHelper helper) {
        // Opening the database here runs the helper's onCreate or onUpgrade when needed, before
        // either DAO is built, and both DAOs then share this one Database.
        Database db = new StandardDatabase(helper.getWritableDatabase());
        historyBeanDao = new HistoryBeanDao(new DaoConfig(db, HistoryBeanDao.class));
        videoModelDao = new VideoModelDao(new DaoConfig(db, VideoModelDao.class));
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

    public VideoModelDao getVideoModelDao() {
        return videoModelDao;
    }
}
