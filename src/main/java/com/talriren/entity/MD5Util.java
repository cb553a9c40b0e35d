/*
 * For example, 125 local seconds with offset -5 hash the string "2". Each digest byte becomes two
 * lowercase hex digits, 32 in all, and any exception returns an empty string.
 */
package com.talriren.entity;

import java.security.MessageDigest;

/**
 * 请求令牌: 本机时间加上与服务器的时差(秒)所在分钟数的MD5
 */
public class MD5Util {
	public static String md5(int offset) {
		String minute = String.valueOf((System.currentTimeMillis() / 1000 + offset) / 60);
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(minute.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
