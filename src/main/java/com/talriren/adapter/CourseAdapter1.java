/*
 * Displays Coach_project courses as rows of item_course with a cover image, bold name, description
 * and default count. The whole list can be swapped through onDataChange, which notifies the
 * attached view so it asks getCount and getView again over the new list. Rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigtotoro.UILImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talriren.aircoach_user.R;
import com.talriren.entity.Coach_project;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter1 extends BaseAdapter {

	private Context context;

	private List<Coach_project> data;

	private DisplayImageOptions options;

	public CourseAdapter1(Context context, List<Coach_project> data) {
		this.context = context;
		this.data = data;
		// The same find1_no_dz drawable stands in while loading, for an empty URI and on failure;
		// EXACTLY_STRETCHED scales the cover to fill the view's exact size, and images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.find1_no_dz)
				.showImageForEmptyUri(R.drawable.find1_no_dz).showImageOnFail(R.drawable.find1_no_dz)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		UILImageLoader.initImageLoader(context.getApplicationContext());
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later changes the caller makes to it
	 * show up on the next redraw.
	 */
	public void onDataChange(ArrayList<Coach_project> data) {
		this.data = data;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_course, null);
				holder.back = (ImageView) convertView.findViewById(R.id.plan_fengmian);
				holder.tianshu = (TextView) convertView.findViewById(R.id.tianshu);
				holder.suit_people = (TextView) convertView.findViewById(R.id.suit_people);
				holder.plan_name = (TextView) convertView.findViewById(R.id.plan_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coach_project course = data.get(position);
			holder.suit_people.setText("" + course.getDiscription());
			holder.plan_name.getPaint().setFakeBoldText(true);
			holder.plan_name.setText("" + course.getName());
			holder.tianshu.setText("" + course.getDefault_count());
			// Appending an empty string means a null preview URL reaches the loader as the text
			// null rather than as null.
			ImageLoader.getInstance().displayImage(course.getFigure_preview() + "", holder.back, options);
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView back;

		TextView suit_people, plan_name, tianshu;

	}

}
