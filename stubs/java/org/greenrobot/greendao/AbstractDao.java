// Working replacement for the greenDAO library (org.greenrobot.greendao): the DAO base class, doing
// the SQL over android.database.sqlite.
package org.greenrobot.greendao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes entities of type T in one table, keyed by K. A subclass names the table and its
 * columns (exactly one of them the primary key), puts an entity into ContentValues and reads one
 * back from a cursor whose columns come in the order of the column list. The database is taken from
 * the open helper on every call, so a closed database is opened again.
 */
public abstract class AbstractDao<T, K> {
    private final SQLiteOpenHelper helper;
    private final String tablename;
    private final String[] columns;
    private Property pk;

    protected AbstractDao(SQLiteOpenHelper helper, String tablename, Property[] properties) {
        this.helper = helper;
        this.tablename = tablename;
        columns = new String[properties.length];
        for (Property property : properties) {
            columns[property.ordinal] = property.columnName;
            if (property.primaryKey) {
                pk = property;
            }
        }
    }

    /** Puts every column of entity, the key included, into values. */
    protected abstract void bindValues(ContentValues values, T entity);

    /** Builds an entity from the cursor's current row. */
    protected abstract T readEntity(Cursor cursor);

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Deletes all rows. */
    public void deleteAll() {
        db().delete(tablename, null, null);
    }

    /** Inserts entity, replacing the row with the same key if there is one. */
    public void insertOrReplace(T entity) {
        ContentValues values = new ContentValues();
        bindValues(values, entity);
        db().insertWithOnConflict(tablename, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the row with this key. */
    public void deleteByKey(K key) {
        db().delete(tablename, pk.columnName + " = ?", new String[]{String.valueOf(key)});
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    /**
     * Rows matching selection (with its "?" filled from selectionArgs), in orderBy order; null
     * selection and orderBy mean all rows in table order. Used by QueryBuilder.
     */
    public List<T> query(String selection, String[] selectionArgs, String orderBy) {
        List<T> entities = new ArrayList<>();
        try (Cursor cursor = db().query(tablename, columns, selection, selectionArgs, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                entities.add(readEntity(cursor));
            }
        }
        return entities;
    }
}
