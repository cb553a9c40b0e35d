/*
 * Lists Find_Coach entries as rows of item_find_layout, each with a photo, bold name, title,
 * specialty, gender label and a nested horizontal list of the coach's images. The constructor
 * builds shared image options and initialises the loader; rows are recycled through a ViewHolder
 * in the view's tag; a new list is taken through onDataChange followed by notifyDataSetChanged.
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
import com.talriren.entity.Find_Coach;
import com.bigtotoro.widgets.listview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class FindAdapter extends BaseAdapter {

	private Context context;

	private List<Find_Coach> data1;

	/**
	 * Holds only the adapter made for the most recently bound row, since each getView replaces it.
	 */
	private HorizonListviewAdapter madapter;

	/**
	 * 配置图片加载及显示选项
	 */
	private DisplayImageOptions options;

	public FindAdapter(Context context, List<Find_Coach> data1) {
		this.context = context;
		this.data1 = data1;
		// One find_nocoach drawable covers loading, an empty URI and failure for the main photo,
		// with memory and disk caching on.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.find_nocoach)
				.showImageForEmptyUri(R.drawable.find_nocoach).showImageOnFail(R.drawable.find_nocoach)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		UILImageLoader.initImageLoader(context.getApplicationContext());
	}

	public void onDataChange(ArrayList<Find_Coach> data1) {
		this.data1 = data1;
		this.notifyDataSetChanged();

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
					R.layout.item_find_layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.photo);
			holder.gener = (TextView) convertView.findViewById(R.id.gener);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// The title view is looked up with the id from the widgets library's R class, so
			// item_find_layout must carry that id.
			holder.title = (TextView) convertView.findViewById(com.bigtotoro.widgets.R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.listView = (HorizontalListView) convertView.findViewById(R.id.horizontal_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Find_Coach find_Coach = data1.get(position);
		// 设置横向图片列表
		madapter = new HorizonListviewAdapter(context, find_Coach.getImage());
		holder.listView.setAdapter(madapter);
		ImageLoader.getInstance().displayImage(find_Coach.getFigure(), holder.img, options);
		holder.name.getPaint().setFakeBoldText(true);
		holder.name.setText("" + find_Coach.getName());
		holder.title.setText("" + find_Coach.getTitle());
		holder.desc.setText("" + find_Coach.getSpecialty());

		// "male" shows the first label and any other non-null value the second. A null gender
		// clears the label, which a recycled row may still hold.
		if (find_Coach.getGender() != null) {
			if (find_Coach.getGender().equals("male")) {
				holder.gener.setText("男");
			} else {
				holder.gener.setText("女");
			}
		} else {
			holder.gener.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;

		TextView gener, title, name, desc;

		/**
		 * Cached with the other views so the nested list is looked up once per inflated row.
		 */
		HorizontalListView listView;

	}

}
