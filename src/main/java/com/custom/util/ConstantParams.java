package com.custom.util;

import android.os.Environment;

/**
 * 常量: 本地文件夹与服务器地址
 */
public class ConstantParams {

	private static final String root = Environment.getExternalStorageDirectory() + "/kidproject/";
	/** 语音文件夹 */
	public static String audioPath = root + "audio/";
	/** 头像文件夹 */
	public static String imagePath = root + "image/";
	/** 云服务器地址 (设置: 系统属性 kid.cloud.url) */
	public static String cloudUrl = System.getProperty("kid.cloud.url", "http://cloud.shop.example");
	/** 付费服务地址 (设置: 系统属性 kid.payment.url) */
	public static String paymentUrl = System.getProperty("kid.payment.url", "http://onlinepay.example:8211");
}
