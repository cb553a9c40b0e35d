/*
 * Holds user details: the chosen plan and coach, the IM account, diet entries and linked accounts,
 * with the parts nested in small static types. All fields are getter-only. Unset ints read 0,
 * while plan_count is an Integer and so stays null when absent.
 */
package com.talriren.entity;

import java.util.List;

/**
 * 按xxid登录返回的用户详情
 */
public class Detail {
	private int id;
	private String gender;
	private String figure;
	private String schedule;
	private int plan_id;
	private int coach_id;
	private int complete;
	/**
	 * Boxed, so an absent count is null rather than 0, and callers must check it before unboxing.
	 */
	private Integer plan_count;
	private Plan plan;
	private Coach coach;
	private Im_account im_account;
	private List<Diet> diet;
	private List<Pass> pass;

	public int getId() {
		return id;
	}

	public String getGender() {
		return gender;
	}

	public String getFigure() {
		return figure;
	}

	public String getSchedule() {
		return schedule;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public int getCoach_id() {
		return coach_id;
	}

	public int getComplete() {
		return complete;
	}

	public Integer getPlan_count() {
		return plan_count;
	}

	public Plan getPlan() {
		return plan;
	}

	public Coach getCoach() {
		return coach;
	}

	public Im_account getIm_account() {
		return im_account;
	}

	public List<Diet> getDiet() {
		return diet;
	}

	public List<Pass> getPass() {
		return pass;
	}

	public static class Plan {
		private int id;
		private String name;
		private String type;
		private String figure_preview;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getFigure_preview() {
			return figure_preview;
		}
	}

	/**
	 * A Coach_list that also carries the coach's IM account.
	 */
	public static class Coach extends Coach_list {
		private Im_account im_account;

		public Im_account getIm_account() {
			return im_account;
		}
	}

	/**
	 * The account id and token pair that Detail, Detail.Coach and Coach_details all use.
	 */
	public static class Im_account {
		private String acc_id;
		private String token;

		public String getAcc_id() {
			return acc_id;
		}

		public String getToken() {
			return token;
		}
	}

	/**
	 * A diet entry that holds only an int weight.
	 */
	public static class Diet {
		private int weight;

		public int getWeight() {
			return weight;
		}
	}

	/**
	 * One linked account, made of its type and its account string.
	 */
	public static class Pass {
		private String type;
		private String account;

		public String getType() {
			return type;
		}

		public String getAccount() {
			return account;
		}
	}
}
