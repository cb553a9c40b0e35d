/*
 * Extends a coach list item with a description, an image list and an IM account. A missing image
 * list stays null, which HorizonListviewAdapter treats as empty.
 */
package com.talriren.entity;

import java.util.List;

/**
 * 教练详情
 */
public class Coach_details extends Coach_list {
	private String discription;
	private List<Image> image;
	private Detail.Im_account im_account;

	public String getDiscription() {
		return discription;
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
