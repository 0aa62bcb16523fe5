// Working replacement for the greenDAO library (org.greenrobot.greendao): builds and runs a query
// over one DAO's table.
package org.greenrobot.greendao.query;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions given to where() are joined with AND. list() runs the query each time it is called.
 */
public class QueryBuilder<T> {
    private final AbstractDao<T, ?> dao;
    private final List<WhereCondition> conditions = new ArrayList<>();
    private final List<Property> ascending = new ArrayList<>();

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T> where(WhereCondition condition) {
        conditions.add(condition);
        return this;
    }

    /** Orders the result by the given columns, ascending. */
    public QueryBuilder<T> orderAsc(Property... properties) {
        for (Property property : properties) {
            ascending.add(property);
        }
        return this;
    }

    /** All matching rows. */
    public List<T> list() {
        StringBuilder selection = new StringBuilder();
        String[] args = new String[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            selection.append('(').append(conditions.get(i).getSql()).append(')');
            args[i] = conditions.get(i).getArg();
        }
        StringBuilder orderBy = new StringBuilder();
        for (Property property : ascending) {
            if (orderBy.length() > 0) {
                orderBy.append(", ");
            }
            orderBy.append(property.columnName).append(" ASC");
        }
        return dao.query(conditions.isEmpty() ? null : selection.toString(),
                conditions.isEmpty() ? null : args,
                ascending.isEmpty() ? null : orderBy.toString());
    }
}
