/*
 * Reflection-based persistence: create() opens the database through an SQLiteOpenHelper, and every
 * other public call first asks info() for the class mapping, which scans the fields once, caches
 * them and issues CREATE TABLE IF NOT EXISTS. Writes turn mapped fields into ContentValues through
 * values() and put(); reads walk a cursor and convert each column back with read(). The cache and
 * the schema must stay in step, so dropTable and dropDb also forget cached mappings and the next
 * use recreates the table.
 */
package com.torsadex.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torsadex.db.annotation.Id;
import com.torsadex.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small object store: one table per class (@Table name, else the simple class name), the key is
 * the @Id field or the field named id, and every other plain field (String, Integer, Long,
 * Boolean, Double, Float, Date as millis) is a column. Tables are created when first used.
 */
public class FinalDb {

	/** Called on a version upgrade; with none, every table is dropped. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	/**
	 * Having an entry here means its table was created through this instance, so every drop must
	 * remove the matching entries.
	 */
	private final Map<Class<?>, Info> infos = Collections.synchronizedMap(new HashMap<Class<?>, Info>());

	private FinalDb(Context context, String dbName, int version, final DbUpdateListener listener) {
		// getWritableDatabase runs onCreate or onUpgrade right away; onCreate is empty because
		// tables are made lazily by info().
		db = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				// This runs inside the constructor, before infos holds anything, so tables dropped
				// here are recreated on their first use.
				if (listener != null)
					listener.onUpgrade(d, oldVersion, newVersion);
				else
					dropAll(d);
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName, int version, DbUpdateListener listener) {
		return new FinalDb(context, dbName, version, listener);
	}

	/**
	 * Inserts a new row and writes the key SQLite returns back into the entity; for example a null
	 * key with insert returning 5 sets the key field to 5, as an int or a long to match its type.
	 */
	public void save(Object entity) {
		Info t = info(entity.getClass());
		ContentValues cv = values(t, entity);
		Object id = get(t.id, entity);
		// Only a positive key is sent; null, 0 or a negative key leaves the column out so
		// AUTOINCREMENT picks one.
		if (id != null && ((Number) id).longValue() > 0)
			put(cv, t.idCol, id);
		long row = db.insert(t.table, null, cv);
		// On failure insert returns -1, so the entity keeps its old key.
		if (row > 0) {
			Class<?> type = t.id.getType();
			set(t.id, entity, type == Long.class || type == long.class ? (Object) row : (Object) (int) row);
		}
	}

	public void update(Object entity) {
		Info t = info(entity.getClass());
		// Rewrites every mapped column of the row whose key matches; the key is not among the
		// values, so it never changes, and a null key becomes the text null, which matches no row.
		db.update(t.table, values(t, entity), t.idCol + " = ?", new String[] { String.valueOf(get(t.id, entity)) });
	}

	public void update(Object entity, String where) {
		Info t = info(entity.getClass());
		// The where clause is raw SQL with no bound arguments; null or empty updates every row of
		// the table.
		db.update(t.table, values(t, entity), TextUtils.isEmpty(where) ? null : where, null);
	}

	public void delete(Object entity) {
		Info t = info(entity.getClass());
		// Same key binding as update: a null key deletes nothing.
		db.delete(t.table, t.idCol + " = ?", new String[] { String.valueOf(get(t.id, entity)) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		Info t = info(clazz);
		List<T> list = new ArrayList<T>();
		// A null column list selects all columns; an empty where or orderBy becomes null so no
		// clause is emitted.
		Cursor c = db.query(t.table, null, TextUtils.isEmpty(where) ? null : where, null, null, null,
				TextUtils.isEmpty(orderBy) ? null : orderBy);
		try {
			while (c.moveToNext()) {
				// Needs a no-argument constructor; any reflective failure is rethrown as
				// RuntimeException after finally has closed the cursor.
				T o = clazz.getDeclaredConstructor().newInstance();
				// Columns are found by the same names info() used when creating the table: the key
				// column, then each field name.
				read(c, c.getColumnIndex(t.idCol), o, t.id);
				for (Field f : t.cols)
					read(c, c.getColumnIndex(f.getName()), o, f);
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public void dropTable(Class<?> clazz) {
		// Uses tableName() directly, so it works even for a class never mapped here; removing the
		// cache entry lets the next use recreate the table.
		db.execSQL("DROP TABLE IF EXISTS \"" + tableName(clazz) + "\"");
		infos.remove(clazz);
	}

	public void dropDb() {
		dropAll(db);
		infos.clear();
	}

	private static void dropAll(SQLiteDatabase d) {
		List<String> names = new ArrayList<String>();
		// Lists the user tables, leaving out Android's metadata table and the counter table that
		// AUTOINCREMENT keeps.
		Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		// Names are gathered first and the cursor closed before any DROP changes the schema being
		// read.
		c.close();
		for (String name : names)
			d.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
	}

	/** The mapping of a class, read once; its table is created then (and again after dropTable). */
	private Info info(Class<?> clazz) {
		Info t = infos.get(clazz);
		// get and put are separate steps, so two threads may both build an Info; IF NOT EXISTS
		// keeps the second CREATE harmless.
		if (t == null) {
			t = new Info(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.table)
					.append("\" (\"").append(t.idCol).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : t.cols)
				sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
			db.execSQL(sql.append(")").toString());
			infos.put(clazz, t);
		}
		return t;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class)
			return "TEXT";
		if (type == Double.class || type == double.class || type == Float.class || type == float.class)
			return "REAL";
		if (type == Integer.class || type == int.class || type == Long.class || type == long.class
				|| type == Boolean.class || type == boolean.class || type == Date.class)
			return "INTEGER";
		// null marks a type that cannot be stored; Info leaves such fields out.
		return null;
	}

	private static ContentValues values(Info t, Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : t.cols)
			put(cv, f.getName(), get(f, entity));
		return cv;
	}

	/**
	 * Date and Boolean are tested before Number, so a Date becomes its millis and true becomes 1;
	 * Float widens to double, every other Number to long, and anything else is stored as its
	 * toString.
	 */
	private static void put(ContentValues cv, String key, Object v) {
		if (v == null)
			cv.putNull(key);
		else if (v instanceof Date)
			cv.put(key, ((Date) v).getTime());
		else if (v instanceof Boolean)
			cv.put(key, (Boolean) v ? 1 : 0);
		else if (v instanceof Double || v instanceof Float)
			cv.put(key, ((Number) v).doubleValue());
		else if (v instanceof Number)
			cv.put(key, ((Number) v).longValue());
		else
			cv.put(key, v.toString());
	}

	/** A NULL column leaves a wrapper field null and a primitive at its default. */
	private static void read(Cursor c, int i, Object o, Field f) {
		Class<?> type = f.getType();
		if (c.isNull(i)) {
			if (!type.isPrimitive())
				set(f, o, null);
			return;
		}
		Object v;
		// Each type reads with the matching cursor getter; a Boolean is true for any non-zero
		// value.
		if (type == String.class)
			v = c.getString(i);
		else if (type == Integer.class || type == int.class)
			v = c.getInt(i);
		else if (type == Long.class || type == long.class)
			v = c.getLong(i);
		else if (type == Boolean.class || type == boolean.class)
			v = c.getInt(i) != 0;
		else if (type == Double.class || type == double.class)
			v = c.getDouble(i);
		else if (type == Float.class || type == float.class)
			v = c.getFloat(i);
		else
			v = new Date(c.getLong(i));
		set(f, o, v);
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Mapping of one class: its table name, key field and column, and the other stored fields in
	 * declaration order.
	 */
	private static class Info {
		final String table;
		Field id;
		String idCol;
		final List<Field> cols = new ArrayList<Field>();

		Info(Class<?> clazz) {
			table = tableName(clazz);
			// An @Id field wins wherever it appears; a field named id is taken only while nothing
			// is chosen yet. Only the class's own fields count, not inherited ones.
			for (Field f : clazz.getDeclaredFields())
				if (f.isAnnotationPresent(Id.class) || id == null && f.getName().equals("id"))
					id = f;
			// With neither an @Id field nor a field named id, id is still null here and this
			// throws NullPointerException.
			id.setAccessible(true);
			Id a = id.getAnnotation(Id.class);
			idCol = a != null ? a.column() : id.getName();
			for (Field f : clazz.getDeclaredFields()) {
				int m = f.getModifiers();
				// Static and transient fields, the key, and fields of types sqlType rejects are
				// skipped; setAccessible lets private fields be read and written.
				if (!f.equals(id) && !Modifier.isStatic(m) && !Modifier.isTransient(m) && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					cols.add(f);
				}
			}
		}
	}
}
