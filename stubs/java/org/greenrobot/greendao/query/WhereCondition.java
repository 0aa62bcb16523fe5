// Working replacement for the greenDAO library (org.greenrobot.greendao): a query condition.
package org.greenrobot.greendao.query;

/**
 * A SQL fragment with one "?" placeholder and the value bound to it. The value always travels as a
 * selection argument, never inside the SQL text.
 */
public class WhereCondition {
    private final String sql;
    private final Object value;

    public WhereCondition(String sql, Object value) {
        this.sql = sql;
        this.value = value;
    }

    public String getSql() {
        return sql;
    }

    /** The value as a selection argument; a column with numeric affinity compares it as a number. */
    public String getArg() {
        return String.valueOf(value);
    }
}
