package com.talriren.entity;

/**
 * 按id取得的用户资料
 */
public class User_detail {
	private int id;
	private String name;
	private String gender;
	private String figure;
	private String birthday;
	private String purpose;
	private int height;
	private int weight;
	private int complete;
	private Integer plan_count;
	private Detail.Coach coach;
	private Detail.Plan plan;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getFigure() {
		return figure;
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

	public int getComplete() {
		return complete;
	}

	public Integer getPlan_count() {
		return plan_count;
	}

	public Detail.Coach getCoach() {
		return coach;
	}

	public Detail.Plan getPlan() {
		return plan;
	}
}
