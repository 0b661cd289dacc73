/*
 * Sets the isRead column of matching interaction_table rows through the shared SQLiteDBHelper;
 * call setIsRead first, since isRead starts at 0.
 */
package com.bracelet.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * 互动消息（interaction_table）
 */
public class BabyInteraction {

	private final Context context;
	private int isRead;

	public BabyInteraction(Context context) {
		this.context = context;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/** 把符合条件的记录的已读标识改为 isRead，返回更新的行数 */
	public int update(String where, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put("isRead", isRead);
		// A null where updates every row in the table.
		return SQLiteDBHelper.getInstance(context).getWritableDatabase()
				.update("interaction_table", values, where, whereArgs);
	}
}
