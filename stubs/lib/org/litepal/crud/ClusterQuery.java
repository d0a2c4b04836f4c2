// Stands in for LitePal's org.litepal.crud.ClusterQuery (LitePal 1.x): the where(...).order(...).find(...) chain.
package org.litepal.crud;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Only order, find and count exist in this stub; LitePal's ClusterQuery also offers select, limit,
 * offset and aggregate queries.
 */
public class ClusterQuery {

    private final String[] mConditions;
    private String mOrderBy;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    /**
     * order("sleep_id asc")
     */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    /**
     * The matching rows as objects of the model class; an empty list when none match.
     */
    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        List<Field> fields = DataSupport.columns(modelClass);
        Cursor cursor = DataSupport.open(modelClass).query(DataSupport.tableName(modelClass), null,
                DataSupport.condition(mConditions), DataSupport.args(mConditions), null, null, mOrderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(DataSupport.fromCursor(modelClass, fields, cursor));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public int count(Class<?> modelClass) {
        String where = DataSupport.condition(mConditions);
        Cursor cursor = DataSupport.open(modelClass).rawQuery("SELECT COUNT(*) FROM "
                + DataSupport.tableName(modelClass) + (where == null ? "" : " WHERE " + where),
                DataSupport.args(mConditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
