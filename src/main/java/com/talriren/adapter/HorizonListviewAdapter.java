/*
 * Turns a coach's image list into URLs for CoachImgsAdapter, and a null list yields no items.
 */
package com.talriren.adapter;

import android.content.Context;

import com.talriren.entity.Coach_details;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a coach row in the find list.
 */
public class HorizonListviewAdapter extends CoachImgsAdapter {

	public HorizonListviewAdapter(Context context, List<Coach_details.Image> images) {
		super(context, urls(images));
	}

	/**
	 * The helper is static because it runs inside the super(...) call, before the instance exists.
	 */
	private static List<String> urls(List<Coach_details.Image> images) {
		List<String> urls = new ArrayList<String>();
		if (images != null)
			for (Coach_details.Image image : images)
				urls.add(image.getUrl());
		return urls;
	}
}
