package com.garlerel.sortnetwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-house database library: one open helper per database name. It creates no
 * tables itself (BaseTable.createTable does); the app copies its pre-filled database from the
 * assets before the first use.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final Map<String, SQLiteHelper> instances = new HashMap<String, SQLiteHelper>();

	private final Context context;

	private SQLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	public static synchronized SQLiteHelper getInstance(Context context, String name, int version) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SQLiteHelper helper = instances.get(name);
		if (helper == null || helper.context != app) {
			helper = new SQLiteHelper(app, name, version);
			instances.put(name, helper);
		}
		return helper;
	}

	/** The database of a caller that passes no helper (ProtocolNet): the app's BaseConfig.DB_NAME. */
	static SQLiteHelper getDefault(Context context) throws Exception {
		Class<?> config = Class.forName(context.getPackageName() + ".app.BaseConfig");
		return getInstance(context, (String) config.getField("DB_NAME").get(null), config.getField("DB_VERSION").getInt(null));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryTheCursor(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void excuteSingleSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
