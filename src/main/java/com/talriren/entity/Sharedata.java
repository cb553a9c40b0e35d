/*
 * One share link url, read through getUrl; nothing in this class sets it.
 */
package com.talriren.entity;

/**
 * 分享链接
 */
public class Sharedata {
	private String url;

	public String getUrl() {
		return url;
	}
}
