/*
 * Holds plan details: name, type, description, schedule, preview and three action lists, where
 * each action holds a name, a count, a figure and a media list. All fields are getter-only, so any
 * absent list stays null and callers must check it before iterating.
 */
package com.talriren.entity;

import java.util.List;

/**
 * 计划详情: 热身、主体、拉伸三段动作及其视频
 */
public class Project_down {
	private String name;
	private String type;
	private String discription;
	private String schedule;
	private String figure_preview;
	private List<Project_list> warm;
	private List<Project_list> main;
	private List<Project_list> stretch;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDiscription() {
		return discription;
	}

	public String getSchedule() {
		return schedule;
	}

	public String getFigure_preview() {
		return figure_preview;
	}

	public List<Project_list> getWarm() {
		return warm;
	}

	public List<Project_list> getMain() {
		return main;
	}

	public List<Project_list> getStretch() {
		return stretch;
	}

	/**
	 * One action in the warm, main or stretch list, together with its media entries.
	 */
	public static class Project_list {
		private String name;
		private int count;
		private String figure;
		private List<Medias> medias;

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}

		public String getFigure() {
			return figure;
		}

		public List<Medias> getMedias() {
			return medias;
		}
	}

	public static class Medias {
		/**
		 * Boxed, so a missing id reads null rather than 0.
		 */
		private Integer id;
		private String url;

		public Integer getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}
	}
}
