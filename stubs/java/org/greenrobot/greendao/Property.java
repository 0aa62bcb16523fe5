// Working replacement for the greenDAO library (org.greenrobot.greendao): one column of an entity
// table, used to build query conditions and orderings.
package org.greenrobot.greendao;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * A column of a DAO's table. ordinal is the column's index in the DAO's column list, which is also
 * its index in the cursors the DAO reads.
 */
public class Property {
    public final int ordinal;
    public final String columnName;
    public final boolean primaryKey;

    public Property(int ordinal, String columnName, boolean primaryKey) {
        this.ordinal = ordinal;
        this.columnName = columnName;
        this.primaryKey = primaryKey;
    }

    /** column = value */
    public WhereCondition eq(Object value) {
        return new WhereCondition(columnName + " = ?", value);
    }

    /** column &lt;&gt; value */
    public WhereCondition notEq(Object value) {
        return new WhereCondition(columnName + " <> ?", value);
    }
}
