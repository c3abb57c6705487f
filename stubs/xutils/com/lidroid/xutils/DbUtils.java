// Stand-in for xUtils 2.x (com.lidroid.xutils): keeps entities in Android's SQLite, one table per
// entity class (named after it), one column per field, "id" an integer key given by SQLite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean integer(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class;
	}

	private static boolean real(Class<?> t) {
		return t == double.class || t == Double.class || t == float.class || t == Float.class;
	}

	// Creates the entity's table when missing and gives its name.
	private String table(Class<?> type) {
		// The table is named by the class's simple name, so two entity classes with the same
		// simple name share one table; xUtils by default names it after the full class name with
		// each dot turned into an underscore.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (");
		String sep = "";
		for (Field f : columns(type)) {
			sql.append(sep).append(f.getName()).append(f.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: integer(f.getType()) ? " INTEGER" : real(f.getType()) ? " REAL" : " TEXT");
			sep = ", ";
		}
		db.execSQL(sql.append(")").toString());
		return type.getSimpleName();
	}

	public void save(Object entity) throws DbException {
		try {
			String table = table(entity.getClass());
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (f.getName().equals("id") && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				names.append(args.isEmpty() ? "" : ", ").append(f.getName());
				marks.append(args.isEmpty() ? "?" : ", ?");
				args.add(v);
			}
			db.execSQL("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", args.toArray());
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Selector selector, String limit) throws DbException {
		try {
			String sql = "SELECT * FROM " + table(selector.type);
			String[] args = null;
			if (selector.where != null) {
				sql += " WHERE " + selector.where;
				args = new String[] { String.valueOf(selector.value) };
			}
			if (selector.orderBy != null) {
				sql += " ORDER BY " + selector.orderBy;
			}
			Cursor c = db.rawQuery(sql + limit, args);
			List<T> list = new ArrayList<T>();
			try {
				Constructor<?> make = selector.type.getDeclaredConstructor();
				make.setAccessible(true);
				while (c.moveToNext()) {
					Object entity = make.newInstance();
					for (Field f : columns(selector.type)) {
						int i = c.getColumnIndex(f.getName());
						if (i < 0 || c.isNull(i)) {
							continue;
						}
						Class<?> t = f.getType();
						f.set(entity, t == int.class || t == Integer.class ? (Object) c.getInt(i)
								: t == long.class || t == Long.class ? (Object) c.getLong(i)
								: t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0)
								: t == double.class || t == Double.class ? (Object) c.getDouble(i)
								: t == float.class || t == Float.class ? (Object) c.getFloat(i) : c.getString(i));
					}
					@SuppressWarnings("unchecked")
					T e = (T) entity;
					list.add(e);
				}
			} finally {
				c.close();
			}
			return list;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			db.delete(table(type), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> type, Object id) throws DbException {
		try {
			db.delete(table(type), "id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}
}
