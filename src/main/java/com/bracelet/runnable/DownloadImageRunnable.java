/*
 * Loads a device's head image and posts message 6, with the Bitmap under "image" in the data
 * bundle. The file imagePath + did is used only when localData is set, the file exists and receipt
 * equals the receipt stored for the device. Otherwise the image is downloaded. On status 200 the
 * bytes are decoded and receipt is stored as the device's current receipt. A message is posted in
 * every case, with a null bitmap when nothing was loaded.
 */
package com.bracelet.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.custom.util.ConstantParams;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.linktop.API.CSSResult;

import java.io.File;

/**
 * 读取设备头像，发送消息 6，data 中 "image" 为 Bitmap（可能为 null）
 */
public class DownloadImageRunnable implements Runnable {

	private final Context context;
	private final Handler handler;
	private final String did;
	private String receipt;
	private boolean localData;

	public DownloadImageRunnable(Context context, Handler handler, String did) {
		this.context = context;
		this.handler = handler;
		this.did = did;
	}

	/** 设备信息中的头像回执，与本地保存的回执相同时本地头像有效 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setLocalData(boolean localData) {
		this.localData = localData;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		File file = new File(ConstantParams.imagePath + did);
		FilePreferenceStoreUtil store = FilePreferenceStoreUtil.getInstance(context);
		// A null receipt never matches, so it always leads to a download.
		if (localData && file.exists() && receipt != null && receipt.equals(store.getReceipt(did))) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		} else {
			CSSResult<Integer, byte[]> result = HttpUtils.newInstance(context).downloadHeadImage(did);
			if (result.getStatus() == 200) {
				// decodeByteArray gives null for bytes that are not an image; the receipt is
				// stored either way.
				bitmap = BitmapFactory.decodeByteArray(result.getResp(), 0, result.getResp().length);
				// Storing a null receipt removes the saved value, because SharedPreferences treats
				// putString with null as remove.
				store.storeReceipt(did, receipt);
			}
		}
		Message msg = handler.obtainMessage(6);
		Bundle data = new Bundle();
		data.putParcelable("image", bitmap);
		msg.setData(data);
		msg.sendToTarget();
	}
}
