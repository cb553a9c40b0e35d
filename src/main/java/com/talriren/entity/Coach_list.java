/*
 * Holds one coach's id, name, gender, title, specialty and figure. There are only getters and
 * nothing in the class sets the fields, so unset ones read as 0 or null.
 */
package com.talriren.entity;

/**
 * 教练列表的一项
 */
public class Coach_list {
	private int id;
	private String name;
	private String gender;
	private String title;
	private String specialty;
	private String figure;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getTitle() {
		return title;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getFigure() {
		return figure;
	}
}
