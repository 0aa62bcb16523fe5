package com.facebook.video.downloader.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.video.downloader.WtvApplication;

/**
 * Process-wide access to the app database "wtv.db", created on first use with the application
 * context. The tables are created when the database file is first made.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "wtv.db";
    private static final int DB_VERSION = 1;

    private static GreenDaoManager instance;

    private final DaoSession mDaoSession;

    private GreenDaoManager() {
        mDaoSession = new DaoSession(new OpenHelper(WtvApplication.getInstance()));
    }

    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            HistoryBeanDao.createTable(db);
            VideoModelDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
