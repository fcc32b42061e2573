package com.ju.lib.datalayer.database.asist;

import java.util.ArrayList;
import java.util.List;

/**
 * A select on the table of one entity class: where clauses joined in the order they are appended,
 * values always bound as arguments, and an optional limit.
 */
public class QueryBuilder<T> {

    private final Class<T> mClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mLimit;

    private QueryBuilder(Class<T> clazz) {
        mClass = clazz;
    }

    public static <T> QueryBuilder<T> create(Class<T> clazz) {
        return new QueryBuilder<>(clazz);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        mWhere.append(column).append("=?");
        mArgs.add(String.valueOf(value));
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        mWhere.append(" AND ");
        return this;
    }

    /**
     * Takes count rows starting at row start.
     */
    public QueryBuilder<T> limit(int start, int count) {
        mLimit = start + "," + count;
        return this;
    }

    public Class<T> getQueryClass() {
        return mClass;
    }

    public String getWhere() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] getWhereArgs() {
        return mArgs.toArray(new String[0]);
    }

    public String getLimit() {
        return mLimit;
    }
}
