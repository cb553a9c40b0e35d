/*
 * A setter-only holder of the plan id, the completed count and the plan count, all as strings, and
 * nothing in the class reads them back.
 */
package com.talriren.entity;

/**
 * 分享训练计划的内容
 */
public class ShareWithPlan {
	private String plan_id;
	private String complete;
	private String plan_count;

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public void setPlan_count(String plan_count) {
		this.plan_count = plan_count;
	}
}
