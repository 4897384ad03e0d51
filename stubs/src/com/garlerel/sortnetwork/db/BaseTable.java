package com.garlerel.sortnetwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.sortnetwork.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-house database library: a table per subclass. The table is named after the
 * class's simple name, its columns are the subclass's public instance fields (long/int as
 * INTEGER, String as TEXT) and the subclass's constructor sets PRIMARYKEY to the key column list,
 * e.g. "(id)". A query with no rows gives an empty list.
 */
public abstract class BaseTable {

	protected String PRIMARYKEY;

	private static List<Field> columns(Class<?> cls) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.getDeclaringClass() != BaseTable.class) {
				columns.add(field);
			}
		}
		return columns;
	}

	private static boolean isInteger(Class<?> type) {
		return type == long.class || type == Long.class || type == int.class || type == Integer.class;
	}

	public static void createTable(Context context, Class<? extends BaseTable> cls, SQLiteHelper helper) throws Exception {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName() + " (");
		List<Field> columns = columns(cls);
		for (int i = 0; i < columns.size(); i++) {
			Field field = columns.get(i);
			sql.append(i > 0 ? ", " : "").append(field.getName()).append(isInteger(field.getType()) ? " INTEGER" : " TEXT");
		}
		String key = cls.newInstance().PRIMARYKEY;
		if (key != null && key.length() > 0) {
			sql.append(", PRIMARY KEY ").append(key);
		}
		sql.append(")");
		helper.getWritableDatabase().execSQL(sql.toString());
	}

	/** Runs the SQL as given and fills one object per row from the columns of the same name. */
	public static <T extends BaseTable> ArrayList<T> queryLocalDataBase(Context context, SQLiteHelper helper, Class<T> cls, String sql) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = helper.queryTheCursor(sql);
			while (cursor.moveToNext()) {
				T row = cls.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field;
					try {
						field = cls.getField(cursor.getColumnName(i));
					} catch (NoSuchFieldException e) {
						continue;
					}
					if (Modifier.isStatic(field.getModifiers()) || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == long.class || type == Long.class) {
						field.set(row, cursor.getLong(i));
					} else if (type == int.class || type == Integer.class) {
						field.set(row, cursor.getInt(i));
					} else if (type == String.class) {
						field.set(row, cursor.getString(i));
					}
				}
				list.add(row);
			}
		} catch (Exception e) {
			Logger.e("BaseTable", sql + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Inserts this row, or replaces the row with the same primary key. */
	public boolean insertOrUpdateLocalDataBase(Context context, SQLiteHelper helper) {
		try {
			if (helper == null) {
				helper = SQLiteHelper.getDefault(context);
			}
			ContentValues values = new ContentValues();
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Long) {
					values.put(field.getName(), (Long) value);
				} else if (value instanceof Integer) {
					values.put(field.getName(), (Integer) value);
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			return helper.getWritableDatabase().insertWithOnConflict(getClass().getSimpleName(), null, values,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			Logger.e("BaseTable", getClass().getSimpleName() + ": " + e);
			return false;
		}
	}
}
