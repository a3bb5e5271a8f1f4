// Stand-in for LitePal 2.x (not served on Maven Central): a store over android.database.sqlite, one table per entity class;
// assets/litepal.xml names the database, its version (a new one drops the tables) and the classes made at start.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LitePal {
    private static final List<Class<?>> INTEGER = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            short.class, Short.class, boolean.class, Boolean.class);
    private static final List<Class<?>> REAL = Arrays.asList(float.class, Float.class, double.class, Double.class);
    private static final Map<Class<?>, List<Field>> columns = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> idFields = new ConcurrentHashMap<>();
    private static SQLiteDatabase db;

    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        List<String> mapped = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = p.getAttributeValue(null, "value");
                if (p.getName().equals("dbname")) name = value;
                else if (p.getName().equals("version")) version = Integer.parseInt(value);
                else if (p.getName().equals("mapping")) mapped.add(p.getAttributeValue(null, "class"));
            }
            if (db != null) db.close();
            db = new SQLiteOpenHelper(context, name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // On a new version every table is dropped and its rows are lost, unlike LitePal,
                // which alters the mapped tables to the new fields and keeps their data.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    List<String> tables = new ArrayList<>();
                    try (Cursor cur = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
                        while (cur.moveToNext()) tables.add(cur.getString(0));
                    }
                    for (String t : tables) db.execSQL("DROP TABLE \"" + t + '"');
                }
            }.getWritableDatabase();
            columns.clear();
            for (String c : mapped) table(Class.forName(c));
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: assets/litepal.xml", e);
        }
    }

    public static Query where(String... conditions) {
        Query q = new Query();
        q.conditions = conditions;
        return q;
    }

    public static Query order(String column) {
        Query q = new Query();
        q.order = column;
        return q;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new Query().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db.delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(db, table(modelClass));
    }

    public static class Query {
        private String[] conditions = {};
        private String order, limit;

        public Query limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            String table = table(modelClass);
            List<T> list = new ArrayList<>();
            try (Cursor cur = db.query(table, null, clause(conditions), args(conditions), null, null, order, limit)) {
                Constructor<T> make = modelClass.getDeclaredConstructor();
                make.setAccessible(true);
                while (cur.moveToNext()) {
                    T model = make.newInstance();
                    for (Field f : columns.get(modelClass)) {
                        Object value = read(cur, cur.getColumnIndexOrThrow(f.getName()), f.getType());
                        if (value != null || !f.getType().isPrimitive()) f.set(model, value);
                    }
                    setId(model, cur.getLong(cur.getColumnIndexOrThrow("id")));
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }
    }

    /**
     * LitePalSupport.save() (no conditions) and saveOrUpdate(conditions): update the matching rows; when none match,
     * save(): a model already saved updates its own row (inserting nothing, even when that row is gone), a new one is inserted.
     */
    public static boolean store(LitePalSupport model, long savedId, String... conditions) {
        String table = table(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns.get(model.getClass())) put(values, '"' + f.getName() + '"', f.get(model));
            List<Long> ids = new ArrayList<>();
            if (conditions.length > 0) {
                try (Cursor cur = db.query(table, new String[]{"id"}, clause(conditions), args(conditions), null, null, null)) {
                    while (cur.moveToNext()) ids.add(cur.getLong(0));
                }
            }
            if (ids.isEmpty() && savedId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(savedId)});
                return true;
            }
            long id = -1;
            for (long rowId : ids) {
                if (db.update(table, values, "id = ?", new String[]{String.valueOf(rowId)}) > 0 && id < 0) id = rowId;
            }
            if (id < 0) id = db.insert(table, null, values);
            if (id < 0) return false;
            setId(model, id);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes the class's table on first use: an INTEGER PRIMARY KEY id and a column per persistable field. */
    private static synchronized String table(Class<?> c) {
        String name = c.getSimpleName();
        if (columns.containsKey(c)) return name;
        List<Field> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> k = c; k != LitePalSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                String type = f.getType() == String.class ? "TEXT"
                        : INTEGER.contains(f.getType()) ? "INTEGER" : REAL.contains(f.getType()) ? "REAL" : null;
                // Fields of any other type get no column in this stub, for example java.util.Date,
                // char, byte or byte[], unlike LitePal, which also stores Date, char and byte
                // array fields.
                if (type == null) continue;
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    idFields.put(c, f);
                    continue;
                }
                list.add(f);
                sql.append(", \"").append(f.getName()).append("\" ").append(type);
            }
        }
        db.execSQL(sql.append(')').toString());
        columns.put(c, list);
        return name;
    }

    private static void setId(Object model, long id) throws ReflectiveOperationException {
        Field base = LitePalSupport.class.getDeclaredField("baseObjId");
        base.setAccessible(true);
        base.setLong(model, id);
        Field f = idFields.get(model.getClass());
        if (f != null) f.set(model, f.getType() == long.class || f.getType() == Long.class ? (Object) id : (Object) (int) id);
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) values.putNull(key);
        else if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Float || value instanceof Double) values.put(key, ((Number) value).doubleValue());
        else values.put(key, ((Number) value).longValue());
    }

    private static Object read(Cursor cur, int i, Class<?> type) {
        if (cur.isNull(i)) return null;
        if (type == String.class) return cur.getString(i);
        if (type == int.class || type == Integer.class) return cur.getInt(i);
        if (type == long.class || type == Long.class) return cur.getLong(i);
        if (type == short.class || type == Short.class) return cur.getShort(i);
        if (type == float.class || type == Float.class) return cur.getFloat(i);
        if (type == double.class || type == Double.class) return cur.getDouble(i);
        return cur.getInt(i) != 0;
    }
}
