/*
 * Maps VideoModel to its ten-column table for greenDAO. bindValues writes every field by position
 * on insert or update, readEntity reads the fields back from the same positions, and the row id is
 * written back into the entity after an insert. Unlike HistoryBeanDao, rows can also be read into
 * an existing VideoModel.
 */
package com.facebook.video.downloader.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Table VIDEO_MODEL, one row per VideoModel, keyed by its id.
 */
public class VideoModelDao extends AbstractDao<VideoModel, Long> {
    public static final String TABLENAME = "VIDEO_MODEL";

    /** The columns, numbered in the order readEntity reads them. */
    public static class Properties {
        /**
         * Each ordinal is the column's place in CREATE TABLE, the offset readEntity adds, and one
         * less than its bind index, so changing one means changing all three.
         */
        public static final Property Id = new Property(0, long.class, "id", true, "_id");
        public static final Property type = new Property(1, int.class, "type", false, "TYPE");
        public static final Property title = new Property(2, String.class, "title", false, "TITLE");
        public static final Property size = new Property(3, long.class, "size", false, "SIZE");
        public static final Property url = new Property(4, String.class, "url", false, "URL");
        public static final Property currentSize = new Property(5, int.class, "currentSize", false, "CURRENT_SIZE");
        public static final Property cover = new Property(6, String.class, "cover", false, "COVER");
        public static final Property duration = new Property(7, long.class, "duration", false, "DURATION");
        public static final Property durationStr = new Property(8, String.class, "durationStr", false, "DURATION_STR");
        public static final Property filePath = new Property(9, String.class, "filePath", false, "FILE_PATH");
    }

    public VideoModelDao(DaoConfig config) {
        super(config);
    }

    static void createTable(SQLiteDatabase db) {
        // Numeric columns are NOT NULL because their fields are primitives and are always bound.
        // Text columns allow NULL for strings that were never set.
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

    /** Binds every column in column order (1-based); a null text stays unbound, which is NULL. */
    @Override
    protected void bindValues(DatabaseStatement stmt, VideoModel entity) {
        // Clearing first matters because the statement is reused, so a null text field would
        // otherwise keep the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getType());
        bindText(stmt, 3, entity.getTitle());
        stmt.bindLong(4, entity.getSize());
        bindText(stmt, 5, entity.getUrl());
        // The int byte count is widened to long for binding.
        stmt.bindLong(6, entity.getCurrentSize());
        bindText(stmt, 7, entity.getCover());
        stmt.bindLong(8, entity.getDuration());
        bindText(stmt, 9, entity.getDurationStr());
        bindText(stmt, 10, entity.getFilePath());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Shared with HistoryBeanDao. For example, a VideoModel with a null title leaves index 3
     * unbound, so TITLE is stored as NULL.
     */
    static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    protected VideoModel readEntity(Cursor cursor, int offset) {
        VideoModel video = new VideoModel();
        // Filling through the three-argument overload keeps one column mapping for both new and
        // existing objects.
        readEntity(cursor, video, offset);
        return video;
    }

    @Override
    protected void readEntity(Cursor cursor, VideoModel video, int offset) {
        // With offset 0 this reads column 0 (_id) through column 9 (FILE_PATH). A larger offset
        // shifts all ten columns together.
        video.setId(cursor.getLong(offset + Properties.Id.ordinal));
        video.setType(cursor.getInt(offset + Properties.type.ordinal));
        video.setTitle(cursor.getString(offset + Properties.title.ordinal));
        video.setSize(cursor.getLong(offset + Properties.size.ordinal));
        video.setUrl(cursor.getString(offset + Properties.url.ordinal));
        video.setCurrentSize(cursor.getInt(offset + Properties.currentSize.ordinal));
        video.setCover(cursor.getString(offset + Properties.cover.ordinal));
        video.setDuration(cursor.getLong(offset + Properties.duration.ordinal));
        video.setDurationStr(cursor.getString(offset + Properties.durationStr.ordinal));
        video.setFilePath(cursor.getString(offset + Properties.filePath.ordinal));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoModel entity, long rowId) {
        // Because the id is always bound and _id is an INTEGER PRIMARY KEY, rowId equals that id.
        // A plain insert of an id already stored fails the key constraint.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(VideoModel entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(VideoModel entity) {
        return true;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows can be updated in place, which matches the readEntity overload that fills an
        // existing VideoModel.
        return true;
    }
}
