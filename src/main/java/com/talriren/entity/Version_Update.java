/*
 * Latest-release record with id, version string, force flag, remark, update time and url, all
 * read-only; a force flag that was never filled reads as false.
 */
package com.talriren.entity;

/**
 * 最新版本
 */
public class Version_Update {
	private int id;
	private String ver;
	private boolean force;
	private String remark;
	private String updated_at;
	private String url;

	public int getId() {
		return id;
	}

	public String getVer() {
		return ver;
	}

	public boolean getForce() {
		return force;
	}

	public String getRemark() {
		return remark;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getUrl() {
		return url;
	}
}
