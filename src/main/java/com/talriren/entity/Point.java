/*
 * heart, breath, strenth, score and percent are all plain strings with getter and setter pairs.
 * Nothing here parses, bounds or checks them, so any text, including null, passes through
 * unchanged.
 */
package com.talriren.entity;

/**
 * 体测结果: 各项得分、总分与超过的用户比例
 */
public class Point {
	private String heart;
	private String breath;
	private String strenth;
	private String score;
	private String percent;

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public String getBreath() {
		return breath;
	}

	public void setBreath(String breath) {
		this.breath = breath;
	}

	public String getStrenth() {
		return strenth;
	}

	public void setStrenth(String strenth) {
		this.strenth = strenth;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
