/*
 * Serializable, so items can be put in an Intent or Bundle. seq can be set, but nothing in the
 * class reads it.
 */
package com.talriren.entity;

import java.io.Serializable;

/**
 * 播放列表的一项: pos_start(动作开始), video(视频, count为遍数), rest(休息, count为秒数)
 */
public class Play_list implements Serializable {
	private int id;
	private String type;
	private int count;
	private int seq;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
