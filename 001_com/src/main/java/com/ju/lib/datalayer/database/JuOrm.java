/*
 * Maps plain objects to SQLite rows by reflection. Every operation first calls table(), which
 * opens the writable database and, on a class's first use by this instance, creates its table from
 * fields(). key() and isAutoKey() choose the key column used by the create statement, by insert
 * and by delete by object. insert writes numbers and booleans (1 or 0) as integers and other
 * values as text, and query reads them back into objects made with the class's no-argument
 * constructor.
 */
package com.ju.lib.datalayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ju.lib.datalayer.database.asist.QueryBuilder;
import com.ju.lib.datalayer.database.asist.WhereBuilder;
import com.ju.lib.datalayer.database.config.DatabaseConfig;
import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain entity objects in one SQLite database. Each entity class has a table named after
 * it, with one column per instance field (int, long, boolean or String) under the field's name.
 * A field named id is the key, numbered by the database when it is 0; a class without one is
 * keyed by its first field, so inserting an object with a stored key replaces that row.
 */
public class JuOrm {

    private static final String TAG = "JuOrm";

    private final DatabaseConfig mConfig;
    private final SQLiteOpenHelper mHelper;
    /**
     * Classes whose CREATE TABLE has run through this instance; only touched inside the
     * synchronized table().
     */
    private final Set<Class<?>> mTables = new HashSet<>();

    private JuOrm(DatabaseConfig config) {
        mConfig = config;
        // Nothing is created or migrated here: tables come from table(), and a higher dbVersion
        // runs the empty onUpgrade, so existing tables keep their columns.
        mHelper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when their class is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each call builds a new instance with its own helper and its own set of created tables.
     */
    public static JuOrm newSingleInstance(DatabaseConfig config) {
        return new JuOrm(config);
    }

    /**
     * Returns the row id, or -1 when the row could not be written.
     */
    public long insert(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        ContentValues values = new ContentValues();
        Field key = key(entity.getClass());
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                // An auto key still at 0 is left out, so SQLite numbers the row; the Number cast
                // holds because isAutoKey accepts only int and long.
                if (f == key && isAutoKey(f) && ((Number) v).longValue() == 0) {
                    continue;
                }
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    // Integer and long values go in as long, matching the INTEGER column table()
                    // declared.
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            // With CONFLICT_REPLACE, a row holding the same key is deleted and this one is written
            // in its place; -1 means the insert failed.
            long row = db.insertWithOnConflict(name(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Writes the row id back into the id field: inserting an object with id 0 into an
            // empty table gives row 1, and its id becomes 1.
            if (row != -1 && isAutoKey(key)) {
                setNumber(key, entity, row);
            }
            debug("insert ", values, " -> ", row);
            return row;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the stored rows of these objects by key; returns how many were deleted.
     */
    public int delete(Collection<?> entities) {
        if (entities == null || entities.isEmpty()) {
            return 0;
        }
        // The table and key come from the first element, so every element must be of that class.
        // Otherwise key.get throws and the transaction is rolled back.
        Class<?> clazz = entities.iterator().next().getClass();
        SQLiteDatabase db = table(clazz);
        Field key = key(clazz);
        int count = 0;
        // All deletes commit together; endTransaction without setTransactionSuccessful undoes any
        // deletes already made.
        db.beginTransaction();
        try {
            for (Object e : entities) {
                count += db.delete(name(clazz), key.getName() + "=?", new String[]{String.valueOf(key.get(e))});
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
        debug("delete ", count, " of ", entities.size());
        return count;
    }

    public int delete(WhereBuilder where) {
        // An empty WhereBuilder gives a null clause, which deletes every row of the table.
        int count = table(where.getTableClass()).delete(name(where.getTableClass()), where.getWhere(), where.getWhereArgs());
        debug("delete where ", where.getWhere(), " -> ", count);
        return count;
    }

    public int deleteAll(Class<?> clazz) {
        return table(clazz).delete(name(clazz), null, null);
    }

    public <T> List<T> query(QueryBuilder<T> builder) {
        Class<T> clazz = builder.getQueryClass();
        List<T> list = new ArrayList<>();
        try (Cursor c = table(clazz).query(name(clazz), null, builder.getWhere(), builder.getWhereArgs(),
                null, null, null, builder.getLimit())) {
            List<Field> fields = fields(clazz);
            // The class needs a no-argument constructor, of any visibility; without one, the
            // NoSuchMethodException comes out wrapped in IllegalStateException.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    // A missing column or a NULL value leaves the field as the constructor set it.
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    if (t == String.class) {
                        f.set(entity, c.getString(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        // Booleans are read back from the 1 or 0 that insert stored.
                        f.set(entity, c.getLong(i) != 0);
                    } else {
                        setNumber(f, entity, c.getLong(i));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        debug("query ", builder.getWhere(), " -> ", list.size());
        return list;
    }

    public long queryCount(QueryBuilder<?> builder) {
        Class<?> clazz = builder.getQueryClass();
        return DatabaseUtils.queryNumEntries(table(clazz), name(clazz), builder.getWhere(), builder.getWhereArgs());
    }

    /**
     * Synchronized so that concurrent first uses of a class run its CREATE once and the HashSet is
     * never changed by two threads at once.
     */
    private synchronized SQLiteDatabase table(Class<?> clazz) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (mTables.add(clazz)) {
            Field key = key(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(clazz)).append(" (");
            for (Field f : fields(clazz)) {
                Class<?> t = f.getType();
                // String fields become TEXT and every other type INTEGER: a class Foo with long id
                // and String name gives "CREATE TABLE IF NOT EXISTS Foo (id INTEGER PRIMARY KEY
                // AUTOINCREMENT,name TEXT)".
                sql.append(f.getName()).append(t == String.class ? " TEXT" : " INTEGER");
                if (f == key) {
                    sql.append(isAutoKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                sql.append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            debug(sql);
            db.execSQL(sql.toString());
        }
        return db;
    }

    private static String name(Class<?> clazz) {
        // Only the simple name is used, so same-named classes in different packages share one
        // table.
        return clazz.getSimpleName();
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        // getDeclaredFields gives only the class's own fields, not inherited ones, and in no
        // guaranteed order.
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static Field key(Class<?> clazz) {
        List<Field> fields = fields(clazz);
        for (Field f : fields) {
            if ("id".equals(f.getName())) {
                return f;
            }
        }
        // Without an id field, the first listed field is the key, so which field that is follows
        // reflection order; a class with no fields throws here.
        return fields.get(0);
    }

    private static boolean isAutoKey(Field f) {
        Class<?> t = f.getType();
        // Only an int or long field named id is numbered by the database; an Integer or Long id is
        // a plain primary key.
        return "id".equals(f.getName()) && (t == long.class || t == int.class);
    }

    private static void setNumber(Field f, Object entity, long value) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            // Values outside the int range are narrowed by the cast, keeping the low 32 bits.
            f.set(entity, (int) value);
        } else {
            f.set(entity, value);
        }
    }

    private void debug(Object... msg) {
        // Logs only when the config's debugged flag is on.
        if (mConfig.debugged) {
            LogUtil.d(TAG, msg);
        }
    }
}
