package com.talriren.entity;

import java.util.List;

/**
 * 教练详情
 */
public class Coach_details {
	private int id;
	private String name;
	private String gender;
	private String title;
	private String specialty;
	private String discription;
	private String figure;
	private List<Image> image;
	private Detail.Im_account im_account;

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

	public String getDiscription() {
		return discription;
	}

	public String getFigure() {
		return figure;
	}

	public List<Image> getImage() {
		return image;
	}

	public Detail.Im_account getIm_account() {
		return im_account;
	}

	public static class Image {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
