/*
 * Opens the local database bracelet.db at schema version 1 and creates its five tables the first
 * time it is opened. getInstance keeps one helper per application context. The db classes in this
 * project reach the database through that helper.
 */
package com.bracelet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 bracelet.db
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

	private static SQLiteDBHelper instance;
	private final Context context;

	private SQLiteDBHelper(Context context) {
		super(context, "bracelet.db", null, 1);
		this.context = context;
	}

	/** 每个应用上下文一个 helper */
	public static synchronized SQLiteDBHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		// Compares by identity, so a different application context builds a new shared helper in
		// place of the old one.
		if (instance == null || instance.context != application) {
			instance = new SQLiteDBHelper(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// devID is the primary key that Device.save relies on for CONFLICT_REPLACE.
		db.execSQL("CREATE TABLE device_table(devID TEXT PRIMARY KEY, nameOfKid TEXT, birthday TEXT, grade TEXT,"
				+ " receipt TEXT, admin TEXT, simCode TEXT, qrCode TEXT, modeType INTEGER)");
		db.execSQL("CREATE TABLE safe_zone_table(id_device TEXT)");
		db.execSQL("CREATE TABLE loc_his_table(did TEXT)");
		db.execSQL("CREATE TABLE interaction_table(token TEXT, isRead INTEGER)");
		db.execSQL("CREATE TABLE baby_run_table(pid TEXT)");
	}

	/**
	 * Empty, so raising the version number would run no schema changes on an existing database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs raw SQL on the writable database and returns nothing, so use it for statements, not
	 * queries.
	 */
	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
