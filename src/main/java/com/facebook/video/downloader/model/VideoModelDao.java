package com.facebook.video.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Table VIDEO_MODEL, one row per VideoModel, keyed by its id.
 */
public class VideoModelDao extends AbstractDao<VideoModel, Long> {
    public static final String TABLENAME = "VIDEO_MODEL";

    /** The columns, numbered in the order readEntity reads them. */
    public static class Properties {
        public static final Property Id = new Property(0, "_id", true);
        public static final Property type = new Property(1, "TYPE", false);
        public static final Property title = new Property(2, "TITLE", false);
        public static final Property size = new Property(3, "SIZE", false);
        public static final Property url = new Property(4, "URL", false);
        public static final Property currentSize = new Property(5, "CURRENT_SIZE", false);
        public static final Property cover = new Property(6, "COVER", false);
        public static final Property duration = new Property(7, "DURATION", false);
        public static final Property durationStr = new Property(8, "DURATION_STR", false);
        public static final Property filePath = new Property(9, "FILE_PATH", false);
    }

    public VideoModelDao(SQLiteOpenHelper helper) {
        super(helper, TABLENAME, new Property[]{
                Properties.Id, Properties.type, Properties.title, Properties.size, Properties.url,
                Properties.currentSize, Properties.cover, Properties.duration, Properties.durationStr,
                Properties.filePath});
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "TYPE INTEGER NOT NULL, "
                + "TITLE TEXT, "
                + "SIZE INTEGER NOT NULL, "
                + "URL TEXT, "
                + "CURRENT_SIZE INTEGER NOT NULL, "
                + "COVER TEXT, "
                + "DURATION INTEGER NOT NULL, "
                + "DURATION_STR TEXT, "
                + "FILE_PATH TEXT)");
    }

    @Override
    protected void bindValues(ContentValues values, VideoModel entity) {
        values.put(Properties.Id.columnName, entity.getId());
        values.put(Properties.type.columnName, entity.getType());
        values.put(Properties.title.columnName, entity.getTitle());
        values.put(Properties.size.columnName, entity.getSize());
        values.put(Properties.url.columnName, entity.getUrl());
        values.put(Properties.currentSize.columnName, entity.getCurrentSize());
        values.put(Properties.cover.columnName, entity.getCover());
        values.put(Properties.duration.columnName, entity.getDuration());
        values.put(Properties.durationStr.columnName, entity.getDurationStr());
        values.put(Properties.filePath.columnName, entity.getFilePath());
    }

    @Override
    protected VideoModel readEntity(Cursor cursor) {
        VideoModel video = new VideoModel();
        video.setId(cursor.getLong(Properties.Id.ordinal));
        video.setType(cursor.getInt(Properties.type.ordinal));
        video.setTitle(cursor.getString(Properties.title.ordinal));
        video.setSize(cursor.getLong(Properties.size.ordinal));
        video.setUrl(cursor.getString(Properties.url.ordinal));
        video.setCurrentSize(cursor.getInt(Properties.currentSize.ordinal));
        video.setCover(cursor.getString(Properties.cover.ordinal));
        video.setDuration(cursor.getLong(Properties.duration.ordinal));
        video.setDurationStr(cursor.getString(Properties.durationStr.ordinal));
        video.setFilePath(cursor.getString(Properties.filePath.ordinal));
        return video;
    }
}
