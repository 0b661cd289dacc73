/*
 * Deletes baby_run_table rows for one pid. getInstance builds a new manager on each call, but the
 * SQLiteDBHelper underneath is shared.
 */
package com.bracelet.db;

import android.content.Context;

/**
 * 运动数据（baby_run_table）
 */
public class BabyRunDBManager {

	private final SQLiteDBHelper helper;

	private BabyRunDBManager(Context context) {
		helper = SQLiteDBHelper.getInstance(context);
	}

	public static BabyRunDBManager getInstance(Context context) {
		return new BabyRunDBManager(context);
	}

	public void removeDbInfoByPid(String pid) {
		helper.getWritableDatabase().delete("baby_run_table", "pid=?", new String[] { pid });
	}
}
