/*
 * Profile fetched by id, adding name, birthday, purpose and integer height and weight to what
 * Detail holds; an absent height or weight reads as 0.
 */
package com.talriren.entity;

/**
 * 按id取得的用户资料
 */
public class User_detail extends Detail {
	private String name;
	private String birthday;
	private String purpose;
	private int height;
	private int weight;

	public String getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getPurpose() {
		return purpose;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}
}
