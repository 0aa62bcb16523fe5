/*
 * Maps HistoryBean to its table for greenDAO. Inserts bind the three fields by position, queries
 * build a new HistoryBean from each row, and the key always comes from the entity itself. Rows are
 * never read into an existing object.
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
 * Table HISTORY_BEAN, one row per search-history entry, keyed by its id.
 */
public class HistoryBeanDao extends AbstractDao<HistoryBean, Long> {
    public static final String TABLENAME = "HISTORY_BEAN";

    /** The columns, numbered in the order readEntity reads them. */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are both the offsets readEntity adds and, plus one, the parameter
         * indexes bindValues uses.
         */
        public static final Property id = new Property(0, long.class, "id", true, "_id");
        public static final Property url = new Property(1, String.class, "url", false, "URL");
        public static final Property type = new Property(2, int.class, "type", false, "TYPE");
    }

    public HistoryBeanDao(DaoConfig config) {
        super(config);
    }

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a second run against an existing table do nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "URL TEXT, "
                + "TYPE INTEGER NOT NULL)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, HistoryBean entity) {
        // The compiled statement is reused between rows, so without clearing it a null url would
        // keep the previous row's url.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // A null url is left unbound, so the row stores NULL.
        VideoModelDao.bindText(stmt, 2, entity.getUrl());
        stmt.bindLong(3, entity.getType());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    protected HistoryBean readEntity(Cursor cursor, int offset) {
        return new HistoryBean(cursor.getLong(offset + Properties.id.ordinal),
                cursor.getString(offset + Properties.url.ordinal),
                cursor.getInt(offset + Properties.type.ordinal));
    }

    /** A HistoryBean cannot be changed; the DAO is only asked for new entities. */
    @Override
    protected void readEntity(Cursor cursor, HistoryBean entity, int offset) {
        throw new UnsupportedOperationException("HistoryBean is immutable");
    }

    @Override
    protected Long updateKeyAfterInsert(HistoryBean entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the bound id and rowId
        // are the same value.
        return entity.getId();
    }

    @Override
    protected Long getKey(HistoryBean entity) {
        return entity.getId();
    }

    @Override
    protected boolean hasKey(HistoryBean entity) {
        // The id is a primitive long, so every entity has a key, even one whose id is 0.
        return true;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return false;
    }
}
