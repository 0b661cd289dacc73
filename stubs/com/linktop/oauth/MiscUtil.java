package com.linktop.oauth;

/**
 * Stand-in for the bracelet maker's SDK class (no registry serves that SDK).
 */
public class MiscUtil {

	/** 账户名中的数字, 如 "user13800000000" -> "13800000000" */
	public static String getNumber(String account) {
		return account.replaceAll("\\D", "");
	}
}
