/*
 * Builds a where clause and its bound arguments for JuOrm.delete. Each condition adds placeholders
 * to the text and adds its values, as strings, to the argument list in the same order.
 */
package com.ju.lib.datalayer.database.asist;

import java.util.ArrayList;
import java.util.List;

/**
 * The where clause of a delete on the table of one entity class. Values are bound as arguments.
 */
public class WhereBuilder {

    private final Class<?> mClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    private WhereBuilder(Class<?> clazz) {
        mClass = clazz;
    }

    public static WhereBuilder create(Class<?> clazz) {
        return new WhereBuilder(clazz);
    }

    public WhereBuilder equals(String column, Object value) {
        mWhere.append(column).append("=?");
        mArgs.add(String.valueOf(value));
        return this;
    }

    /**
     * Conditions are not joined automatically; and() must be called between two of them.
     */
    public WhereBuilder and() {
        mWhere.append(" AND ");
        return this;
    }

    public WhereBuilder notIn(String column, Object[] values) {
        mWhere.append(column).append(" NOT IN (");
        for (int i = 0; i < values.length; i++) {
            // Values a, 7 and true give "col NOT IN (?,?,?)" with arguments "a", "7" and "true".
            mWhere.append(i == 0 ? "?" : ",?");
            mArgs.add(String.valueOf(values[i]));
        }
        mWhere.append(')');
        return this;
    }

    public Class<?> getTableClass() {
        return mClass;
    }

    public String getWhere() {
        // An empty builder gives null, which makes JuOrm.delete remove every row.
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] getWhereArgs() {
        return mArgs.toArray(new String[0]);
    }
}
