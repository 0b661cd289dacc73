/*
 * Loads one device's profile and posts it to the handler as message 5, with the Device as obj.
 * With dataLocal set, it first reads device_table and goes to the server only when no row matches;
 * otherwise it always asks the server. A server reply is parsed from JSON and saved to
 * device_table. It is also marked in DemoApplication's infoDownloadFlag and used to record whether
 * the logged-in account is the device's admin. Nothing is posted when both sources fail.
 */
package com.bracelet.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.bracelet.db.Device;
import com.bracelet.db.SQLiteDBHelper;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.linktop.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取设备信息（本地或服务器），得到后发送消息 5，obj 为 Device
 */
public class DownloadDevRunnable implements Runnable {

	private final Context context;
	private final Handler handler;
	private final String did;
	/**
	 * False by default, so a runnable that never calls setDataLocal always downloads.
	 */
	private boolean dataLocal;

	public DownloadDevRunnable(Context context, Handler handler, String did) {
		this.context = context;
		this.handler = handler;
		this.did = did;
	}

	/** true：先读本地 device_table，没有记录时再请求服务器 */
	public void setDataLocal(boolean dataLocal) {
		this.dataLocal = dataLocal;
	}

	@Override
	public void run() {
		Device dev = dataLocal ? readLocal() : null;
		if (dev == null) {
			dev = download();
		}
		// A failed lookup posts nothing, so message 5 from here always carries a non-null Device.
		if (dev != null) {
			handler.obtainMessage(5, dev).sendToTarget();
		}
	}

	private Device readLocal() {
		Cursor cursor = SQLiteDBHelper.getInstance(context).getReadableDatabase().query("device_table",
				new String[] { "nameOfKid", "birthday", "grade", "receipt", "admin", "simCode", "qrCode", "modeType" },
				"devID=?", new String[] { did }, null, null, null);
		Device dev = null;
		// devID is the primary key, so at most one row can match.
		if (cursor.moveToFirst()) {
			// Column indexes follow the projection order above: 0 is nameOfKid and 7 is modeType.
			dev = new Device.Builder(context, did).nameOfKid(cursor.getString(0)).birthday(cursor.getString(1))
					.grade(cursor.getString(2)).receipt(cursor.getString(3)).admin(cursor.getString(4))
					.simCode(cursor.getString(5)).qrCode(cursor.getString(6)).modeType(cursor.getInt(7)).build();
		}
		cursor.close();
		return dev;
	}

	private Device download() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).getDeviceInfo(did);
		// Any other status, including -1 for a failed connection, counts as failure.
		if (result.getStatus() != 200) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.getResp());
			// Kept in a variable because it is also compared with the logged-in account below.
			String admin = value(json, "admin");
			Device dev = new Device.Builder(context, did).nameOfKid(value(json, "name"))
					.birthday(value(json, "birthday")).grade(value(json, "grade")).receipt(value(json, "receipt"))
					.admin(admin).simCode(value(json, "sim")).qrCode(value(json, "qr")).build();
			dev.save(context);
			DemoApplication.getInstance().infoDownloadFlag.put(did, true);
			FilePreferenceStoreUtil store = FilePreferenceStoreUtil.getInstance(context);
			String account = store.getUsername();
			// With no logged-in account, or an admin that differs, false is stored, so isAdmin
			// reports false for this device.
			store.storeAdminInfo(did, account != null && account.equals(admin));
			return dev;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 没有该字段（或为 JSON null）时返回 null */
	private static String value(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so either gives null rather
		// than a string.
		return json.isNull(key) ? null : json.optString(key);
	}
}
