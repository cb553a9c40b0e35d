/*
 * Answers an ownership check with a res string plus the complete and planCount progress ints.
 */
package com.talriren.entity;

/**
 * 是否为自己的计划或教练
 */
public class IsMy_plan {
	private String res;
	private int complete;
	private int planCount;

	public String getRes() {
		return res;
	}

	public int getComplete() {
		return complete;
	}

	public int getPlanCount() {
		return planCount;
	}
}
