package com.talriren.entity;

import java.util.List;

/**
 * 发现页教练列表的一行
 */
public class Find_Coach {
	private int id;
	private String name;
	private String gender;
	private String title;
	private String specialty;
	private String figure;
	private List<Coach_details.Image> image;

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

	public List<Coach_details.Image> getImage() {
		return image;
	}
}
