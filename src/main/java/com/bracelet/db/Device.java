/*
 * Holds one device's profile, built with Device.Builder and written to device_table by save. All
 * fields are final. The Builder requires only the device id: every other text field stays null and
 * modeType stays 0 unless set, and save writes those nulls and the 0 as they are. save uses
 * CONFLICT_REPLACE on the devID primary key, so saving again for the same id replaces the whole
 * row instead of merging fields. A Device built with fewer fields therefore clears the other
 * stored columns.
 */
package com.bracelet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 设备（宝贝）信息，未知的字段为 null
 */
public class Device {

	private final String device_id, nameOfKid, birthday, grade, receipt, admin, simCode, qrCode;
	/**
	 * Stays 0 when the builder never sets it; DownloadDevRunnable's server path does not set it.
	 */
	private final int modeType;

	private Device(Builder builder) {
		device_id = builder.device_id;
		nameOfKid = builder.nameOfKid;
		birthday = builder.birthday;
		grade = builder.grade;
		receipt = builder.receipt;
		admin = builder.admin;
		simCode = builder.simCode;
		qrCode = builder.qrCode;
		modeType = builder.modeType;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getNameOfKid() {
		return nameOfKid;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGrade() {
		return grade;
	}

	public String getReceipt() {
		return receipt;
	}

	/** 管理员账号 */
	public String getAdmin() {
		return admin;
	}

	public String getSimCode() {
		return simCode;
	}

	public String getQrCode() {
		return qrCode;
	}

	/** 保存到 device_table，替换同一 devID 的旧记录 */
	public void save(Context context) {
		ContentValues values = new ContentValues();
		values.put("devID", device_id);
		values.put("nameOfKid", nameOfKid);
		values.put("birthday", birthday);
		values.put("grade", grade);
		values.put("receipt", receipt);
		values.put("admin", admin);
		values.put("simCode", simCode);
		values.put("qrCode", qrCode);
		values.put("modeType", modeType);
		// Runs on the calling thread. DownloadDevRunnable and UploadDevInfoRunnable call it from
		// their run methods.
		SQLiteDBHelper.getInstance(context).getWritableDatabase()
				.insertWithOnConflict("device_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Keeps values until build copies them into a new Device. Each build takes the builder's
	 * current values, so one builder can produce several devices.
	 */
	public static class Builder {

		private final String device_id;
		private String nameOfKid, birthday, grade, receipt, admin, simCode, qrCode;
		private int modeType;

		/**
		 * did becomes devID, the key save replaces on.
		 */
		public Builder(Context context, String did) {
			device_id = did;
		}

		public Builder birthday(String birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder nameOfKid(String nameOfKid) {
			this.nameOfKid = nameOfKid;
			return this;
		}

		public Builder grade(String grade) {
			this.grade = grade;
			return this;
		}

		public Builder modeType(int modeType) {
			this.modeType = modeType;
			return this;
		}

		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}

		public Builder admin(String admin) {
			this.admin = admin;
			return this;
		}

		public Builder simCode(String simCode) {
			this.simCode = simCode;
			return this;
		}

		public Builder qrCode(String qrCode) {
			this.qrCode = qrCode;
			return this;
		}

		public Device build() {
			return new Device(this);
		}
	}
}
