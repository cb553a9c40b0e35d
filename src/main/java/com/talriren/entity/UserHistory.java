/*
 * Read-only history entry made of a type string, a created_at string and a nested Content. Every
 * field is private and has only a getter, so values arrive only through reflection-based filling
 * such as JSON parsing, and any field left out reads as null.
 */
package com.talriren.entity;

/**
 * 历史记录: coach(绑定教练), test(体测), plan(完成训练)
 */
public class UserHistory {
	private String type;
	private String created_at;
	private Content content;

	public String getType() {
		return type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public Content getContent() {
		return content;
	}

	/**
	 * One shape shared by every entry type; an entry leaves null whichever of these eight strings
	 * it does not carry.
	 */
	public static class Content {
		private String name;
		private String figure;
		private String score;
		private String heart;
		private String breath;
		private String strenth;
		private String count;
		private String feedback;

		public String getName() {
			return name;
		}

		public String getFigure() {
			return figure;
		}

		public String getScore() {
			return score;
		}

		public String getHeart() {
			return heart;
		}

		public String getBreath() {
			return breath;
		}

		public String getStrenth() {
			return strenth;
		}

		public String getCount() {
			return count;
		}

		public String getFeedback() {
			return feedback;
		}
	}
}
