/*
 * Holds the fitness-test result a user shares, all as strings: the overall score, the heart,
 * breath and strenth values, and a score for each of those three. Only setters exist, so nothing
 * in this class reads the fields back.
 */
package com.talriren.entity;

/**
 * 分享体测结果的内容
 */
public class ShareWithTest {
	private String score;
	private String heart;
	private String breath;
	private String strenth;
	private String heart_score;
	private String breath_score;
	private String strenth_score;

	public void setScore(String score) {
		this.score = score;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public void setBreath(String breath) {
		this.breath = breath;
	}

	public void setStrenth(String strenth) {
		this.strenth = strenth;
	}

	public void setHeart_score(String heart_score) {
		this.heart_score = heart_score;
	}

	public void setBreath_score(String breath_score) {
		this.breath_score = breath_score;
	}

	public void setStrenth_score(String strenth_score) {
		this.strenth_score = strenth_score;
	}
}
