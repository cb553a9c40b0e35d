/*
 * Holds one plan's id, owning coach id, name, description, default count and preview image. Only
 * getters exist, so unset ints read 0 and unset strings read null.
 */
package com.talriren.entity;

/**
 * 课程(计划)列表的一项
 */
public class Coach_project {
	private int id;
	private int coach_id;
	private String name;
	private String discription;
	private int default_count;
	private String figure_preview;

	public int getId() {
		return id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public String getName() {
		return name;
	}

	public String getDiscription() {
		return discription;
	}

	public int getDefault_count() {
		return default_count;
	}

	public String getFigure_preview() {
		return figure_preview;
	}
}
