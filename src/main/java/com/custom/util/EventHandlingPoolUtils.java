/*
 * Runs tasks on one thread pool shared by all instances. It also writes a head image as PNG to
 * imagePath plus the app's current deviceId, on the caller's thread.
 */
package com.custom.util;

import android.graphics.Bitmap;

import com.example.push.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 */
public class EventHandlingPoolUtils {

	/**
	 * Static, so every newInstance submits to the same pool. A cached pool creates threads as
	 * needed and reuses idle ones.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static EventHandlingPoolUtils newInstance() {
		return new EventHandlingPoolUtils();
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/** 头像保存为 PNG：imagePath + 当前设备id（在调用线程中写入） */
	public void saveBitmap(Bitmap bitmap) {
		// The mkdirs result is ignored; if the folder is missing, opening the stream fails and the
		// IOException is only printed.
		new File(ConstantParams.imagePath).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
