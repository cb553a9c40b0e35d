/*
 * Shows a list of Coach_list entries as rows of item_coacha with a photo, bold name, title,
 * specialty and a gender label. The constructor builds one DisplayImageOptions and initialises the
 * image loader, so both are ready before any getView call loads a photo. getView reuses a recycled
 * row through the ViewHolder in its tag and rebinds every field, since a recycled row still shows
 * the previous coach.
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
import com.talriren.aircoach_user.R;
import com.talriren.entity.Coach_list;

import java.util.List;

public class CoachAdapter1 extends BaseAdapter {

	private Context context;

	private List<Coach_list> data1;

	/**
	 * 配置图片加载及显示选项
	 */
	private DisplayImageOptions options;

	public CoachAdapter1(Context context, List<Coach_list> data1) {
		this.context = context;
		this.data1 = data1;
		// Loading, an empty URI and a failed load all show the same find_nocoach drawable; images
		// are cached in memory and on disk, and EXIF orientation is respected.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.find_nocoach)
				.showImageForEmptyUri(R.drawable.find_nocoach).showImageOnFail(R.drawable.find_nocoach)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		UILImageLoader.initImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data1.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_coacha, null);
			holder.img = (ImageView) convertView.findViewById(R.id.photo);
			holder.gener = (TextView) convertView.findViewById(R.id.gener);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ski = (TextView) convertView.findViewById(R.id.ski);
			holder.skill = (TextView) convertView.findViewById(R.id.skill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position comes from the list view and indexes data1 directly, so it must lie below
		// getCount().
		Coach_list coach_list = data1.get(position);
		ImageLoader.getInstance().displayImage(coach_list.getFigure(), holder.img, options);
		holder.name.getPaint().setFakeBoldText(true);
		holder.name.setText("" + coach_list.getName());
		// Written first from the title; a null title would show here as the word null, and the
		// fixed text set further down replaces it.
		holder.ski.setText("" + coach_list.getTitle());
		holder.skill.setText("" + coach_list.getSpecialty());

		// "male" shows the first label and any other non-null value shows the second. A null
		// gender clears the label, which a recycled row may still hold.
		if (coach_list.getGender() != null) {
			if (coach_list.getGender().equals("male")) {
				holder.gener.setText("男");
			} else {
				holder.gener.setText("女");
			}
		} else {
			holder.gener.setText("");
		}
		// The fixed text stands in only for a coach without a title.
		if (coach_list.getTitle() == null) {
			holder.ski.setText("专业的运动员 特技专业私人教练");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;

		/**
		 * ski holds the title and skill the specialty, as getView fills them.
		 */
		TextView gener, skill, name, ski;

	}

}
