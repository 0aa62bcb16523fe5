package com.facebook.video.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Table HISTORY_BEAN, one row per search-history entry, keyed by its id.
 */
public class HistoryBeanDao extends AbstractDao<HistoryBean, Long> {
    public static final String TABLENAME = "HISTORY_BEAN";

    /** The columns, numbered in the order readEntity reads them. */
    public static class Properties {
        public static final Property id = new Property(0, "_id", true);
        public static final Property url = new Property(1, "URL", false);
        public static final Property type = new Property(2, "TYPE", false);
    }

    public HistoryBeanDao(SQLiteOpenHelper helper) {
        super(helper, TABLENAME, new Property[]{Properties.id, Properties.url, Properties.type});
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "URL TEXT, "
                + "TYPE INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(ContentValues values, HistoryBean entity) {
        values.put(Properties.id.columnName, entity.getId());
        values.put(Properties.url.columnName, entity.getUrl());
        values.put(Properties.type.columnName, entity.getType());
    }

    @Override
    protected HistoryBean readEntity(Cursor cursor) {
        return new HistoryBean(cursor.getLong(Properties.id.ordinal),
                cursor.getString(Properties.url.ordinal),
                cursor.getInt(Properties.type.ordinal));
    }
}
