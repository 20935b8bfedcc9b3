/*
 * Stand-in for ActiveAndroid's Model (com.activeandroid.Model), on Android's own SQLite: a row of
 * the table named by the class's @Table, its @Column fields the columns, plus an "Id" key. Tables
 * are made (and given new columns) when a class is first used; a field holding another Model is
 * kept as that row's Id. Every value goes to SQLite as a parameter.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
	static final String ID = "Id";
	/**
	 * ActiveAndroid's default database is Application.db; this stub always uses activeandroid.db.
	 */
	private static final String DB_NAME = "activeandroid.db";
	private static SQLiteOpenHelper sHelper;
	/** The app the database belongs to (a new app, e.g. in a new test, opens its own). */
	private static Context sApp;
	private static final Set<Class<?>> sReady = new HashSet<Class<?>>();

	private Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** Inserts the row, or updates it when it has an Id; returns the Id. */
	public final Long save() {
		SQLiteDatabase db = database(getClass());
		ContentValues values = new ContentValues();
		for (Field f : columns(getClass())) {
			put(values, quote(f.getAnnotation(Column.class).name()), get(f, this));
		}
		String table = quote(tableName(getClass()));
		// When no row has this Id, this stub inserts a new row, whereas ActiveAndroid's save only
		// updates once an Id is set.
		if (mId != null && db.update(table, values, ID + " = ?", new String[] { String.valueOf(mId) }) > 0) {
			return mId;
		}
		mId = db.insert(table, null, values);
		return mId;
	}

	public final void delete() {
		if (mId == null) {
			return;
		}
		database(getClass()).delete(quote(tableName(getClass())), ID + " = ?", new String[] { String.valueOf(mId) });
		mId = null;
	}

	/** The row of the class with that Id, or null. */
	public static <T extends Model> T load(Class<T> type, long id) {
		List<T> rows = query(type, ID + " = ?", new String[] { String.valueOf(id) }, null, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows of another class whose column foreignKey holds this row's Id. */
	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		if (mId == null) {
			return new ArrayList<T>();
		}
		return query(type, quote(foreignKey) + " = ?", new String[] { String.valueOf(mId) }, null, null);
	}

	// ---------------------------------------------------------------- the table behind a class

	static String tableName(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getSimpleName();
	}

	static String quote(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}

	/** The database, with the class's table made and holding every column the class has. */
	static synchronized SQLiteDatabase database(Class<?> type) {
		Context app = android.app.ActivityThread.currentApplication();
		if (sHelper == null || app != sApp) {
			sApp = app;
			sReady.clear();
			sHelper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		if (!sReady.contains(type)) {
			String table = quote(tableName(type));
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
			Set<String> have = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				while (c.moveToNext()) {
					have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
				}
			} finally {
				c.close();
			}
			for (Field f : columns(type)) {
				String name = f.getAnnotation(Column.class).name();
				if (!have.contains(name.toLowerCase())) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(name) + " " + sqlType(f.getType()));
				}
			}
			sReady.add(type);
		}
		return db;
	}

	// ---------------------------------------------------------------- rows to objects and back

	static <T extends Model> List<T> query(Class<T> type, String where, String[] args, String orderBy, String limit) {
		SQLiteDatabase db = database(type);
		List<T> rows = new ArrayList<T>();
		Cursor c = db.query(quote(tableName(type)), null, where, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				rows.add(fromCursor(type, c));
			}
		} finally {
			c.close();
		}
		return rows;
	}

	/**
	 * Each load here builds a new object, whereas ActiveAndroid returns the instance it has cached
	 * for that Id.
	 */
	private static <T extends Model> T fromCursor(Class<T> type, Cursor c) {
		try {
			Constructor<T> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			T row = k.newInstance();
			((Model) row).mId = c.getLong(c.getColumnIndexOrThrow(ID));
			for (Field f : columns(type)) {
				int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
				if (i >= 0 && !c.isNull(i)) {
					f.set(row, read(f.getType(), c, i));
				}
			}
			return row;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make a " + type.getName() + " from its row", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object read(Class<?> t, Cursor c, int i) {
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			return s.isEmpty() ? '\0' : s.charAt(0);
		}
		if (t == byte[].class) {
			return c.getBlob(i);
		}
		if (Model.class.isAssignableFrom(t)) {
			return load((Class<? extends Model>) t, c.getLong(i));
		}
		return c.getString(i);
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(ContentValues v, String key, Object value) {
		if (value == null) {
			v.putNull(key);
		} else if (value instanceof Model) {
			Long id = ((Model) value).getId();
			if (id == null) {
				v.putNull(key);
			} else {
				v.put(key, id);
			}
		} else if (value instanceof Boolean) {
			v.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			v.put(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			v.put(key, (Long) value);
		} else if (value instanceof Float || value instanceof Double) {
			v.put(key, ((Number) value).doubleValue());
		} else if (value instanceof byte[]) {
			v.put(key, (byte[]) value);
		} else {
			v.put(key, value.toString());
		}
	}

	/** A value as a selection argument (a Model by its Id, a boolean as 1/0). */
	static String arg(Object value) {
		if (value instanceof Model) {
			Long id = ((Model) value).getId();
			return id == null ? null : String.valueOf(id);
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return value == null ? null : value.toString();
	}
}
