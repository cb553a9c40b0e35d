/*
 * Has setters only, and nothing in the class reads the three string fields back.
 */
package com.talriren.entity;

/**
 * 完成训练后提交的记录: 计划id, 次数(完成/总数), 难度反馈
 */
public class Plan_post {
	private String id;
	private String count;
	private String feedback;

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
