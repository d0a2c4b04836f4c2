// Stands in for LitePal's org.litepal.crud.DataSupport (LitePal 1.x), which no registry here serves: only the calls
// this app makes, on Android's SQLite. Table = lower-cased simple class name, a column per non-static field
// (int/long/short/boolean INTEGER, String TEXT, float/double REAL) and an auto-increment "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /** Tables created (or checked) on the database opened last. */
    private static final Set<String> sTables = new HashSet<>();
    private static SQLiteDatabase sTablesDb;

    /** Row id once saved or loaded, 0 before. */
    long baseObjId;

    /**
     * where("userId = ? and x >= ?", "1", "5"): the first string is the condition, the others its bound values.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int count(Class<?> modelClass) {
        return where().count(modelClass);
    }

    /**
     * Deletes the rows that match the conditions (all rows when none are given); returns how many went.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = open(modelClass);
        return db.delete(tableName(modelClass), condition(conditions), args(conditions));
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts the object, or updates its row once it is saved.
     */
    public synchronized boolean save() {
        SQLiteDatabase db = open(getClass());
        ContentValues values = toValues(this);
        if (isSaved()) {
            return db.update(tableName(getClass()), values, "id = ?", new String[]{"" + baseObjId}) > 0;
        }
        long id = db.insert(tableName(getClass()), null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    /**
     * Updates every row that matches the conditions with this object's values, or saves it when none match.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends DataSupport> rows = where(conditions).find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        SQLiteDatabase db = open(getClass());
        db.update(tableName(getClass()), toValues(this), condition(conditions), args(conditions));
        if (rows.size() == 1) {
            baseObjId = rows.get(0).baseObjId;
        }
        return true;
    }

    /**
     * Deletes this object's row; returns the number of rows deleted (0 when it was never saved).
     */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int count = open(getClass()).delete(tableName(getClass()), "id = ?", new String[]{"" + baseObjId});
        baseObjId = 0;
        return count;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    static String condition(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /**
     * Fields holding other models or collections get no column here, whereas LitePal maps them as
     * associations.
     */
    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Date and char fields, which LitePal stores, give null here, so they get no column and are
     * neither saved nor loaded.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    /**
     * Opens the database and creates the model's table, or adds its missing columns, on first use.
     */
    static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(modelClass);
        synchronized (sTables) {
            if (db != sTablesDb) {
                sTables.clear();
                sTablesDb = db;
            }
            if (sTables.add(table)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                Set<String> existing = new HashSet<>();
                Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
                }
                cursor.close();
                for (Field field : columns(modelClass)) {
                    if (!existing.contains(field.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " "
                                + sqlType(field.getType()));
                    }
                }
            }
        }
        return db;
    }

    private static ContentValues toValues(DataSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number && sqlType(field.getType()).equals("REAL")) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static <T> T fromCursor(Class<T> modelClass, List<Field> fields, Cursor cursor) throws Exception {
        java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(model, cursor.getShort(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else {
                field.set(model, cursor.getDouble(index));
            }
        }
        return model;
    }
}
