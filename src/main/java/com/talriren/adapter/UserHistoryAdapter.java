/*
 * Turns a list of UserHistory entries into list rows. Each row is inflated once and reused through
 * a ViewHolder kept in the view's tag. getView picks how to fill the shared row layout from the
 * entry's type string: "coach", "test" or "plan". For each type it shows or hides sections and
 * fills in text and images, and any other type hides the row's root. Images come from the global
 * ImageLoader, which the constructor sets up; plan rows use the fallback options built there.
 * onDataChange swaps the backing list and asks the list to redraw.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigtotoro.UILImageLoader;
import com.bigtotoro.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.R;
import com.talriren.entity.UserHistory;

import java.util.ArrayList;

public class UserHistoryAdapter extends BaseAdapter {
	/**
	 * getCount and getItem index this list directly, so it must not be null.
	 */
	ArrayList<UserHistory> data;
	private Context context;
	LayoutInflater inflater;
	private DisplayImageOptions options;

	public UserHistoryAdapter(Context context, ArrayList<UserHistory> data) {
		this.context = context;
		this.data = data;
		// Used only for plan rows. They show the same drawable while loading, for an empty URI and
		// on failure, and cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find1_no_dz)
				.showImageForEmptyUri(R.drawable.find1_no_dz)
				.showImageOnFail(R.drawable.find1_no_dz).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// Sets up the shared ImageLoader singleton before getView calls ImageLoader.getInstance().
		UILImageLoader.initImageLoader(this.context.getApplicationContext());
	}

	/**
	 * Keeps the given list reference rather than a copy, then makes the attached list view
	 * re-query the count and the rows.
	 */
	public void onDataChange(ArrayList<UserHistory> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow entries across onDataChange.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its children are looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_my_test, null);
			viewHolder.history_point = (LinearLayout) convertView
					.findViewById(R.id.history_point);
			viewHolder.history_lishi = (LinearLayout) convertView
					.findViewById(R.id.history_lishi);
			viewHolder.fuWO = (LinearLayout) convertView
					.findViewById(R.id.layout_fuWO);
			viewHolder.defen = (TextView) convertView.findViewById(R.id.defen);
			viewHolder.test0 = (TextView) convertView.findViewById(R.id.test0);
			viewHolder.test1 = (TextView) convertView.findViewById(R.id.test1);
			viewHolder.test2 = (TextView) convertView.findViewById(R.id.test2);
			// This id comes from the widgets library's R class, not from the app's R.
			viewHolder.time = (TextView) convertView
					.findViewById(com.bigtotoro.widgets.R.id.time);
			viewHolder.text_coach = (TextView) convertView
					.findViewById(R.id.text_coach);
			viewHolder.somename = (TextView) convertView
					.findViewById(R.id.somename);
			viewHolder.text_style = (TextView) convertView
					.findViewById(R.id.text_style);
			viewHolder.power = (TextView) convertView.findViewById(R.id.power);
			viewHolder.figure = (ImageView) convertView
					.findViewById(R.id.figure);
			viewHolder.img_dongzuo = (ImageView) convertView
					.findViewById(R.id.img_dongzuo);
			viewHolder.buju = (LinearLayout) convertView
					.findViewById(R.id.buju);
			viewHolder.plan_line = (ImageView) convertView
					.findViewById(R.id.plan_line);
			viewHolder.rootView = convertView.findViewById(R.id.root_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserHistory history = data.get(position);
		// Hidden first, so a recycled row stays hidden unless one of the known types below
		// matches.
		viewHolder.rootView.setVisibility(View.GONE);
		// An exception while filling the row is caught and ignored, and the row is returned in
		// whatever state it had reached. For example, a null type makes equals throw.
		try {
			if (history.getType().equals("coach")) {
				viewHolder.rootView.setVisibility(View.VISIBLE);
				viewHolder.figure.setVisibility(View.VISIBLE);
				viewHolder.history_point.setVisibility(View.GONE);
				viewHolder.history_lishi.setVisibility(View.VISIBLE);
				viewHolder.buju.setVisibility(View.GONE);
				viewHolder.text_coach.setVisibility(View.VISIBLE);
				viewHolder.plan_line.setImageResource(R.drawable.train_plan);
				// Coach rows load the figure with the loader's default options, not with this
				// adapter's options.
				ImageLoader.getInstance().displayImage(
						history.getContent().getFigure(), viewHolder.figure);
				viewHolder.somename.setText(""
						+ history.getContent().getName().toString());
				viewHolder.time.setText("" + history.getCreated_at());
			} else if (history.getType().equals("test")) {
				viewHolder.rootView.setVisibility(View.VISIBLE);
				viewHolder.history_lishi.setVisibility(View.GONE);
				viewHolder.history_point.setVisibility(View.VISIBLE);
				viewHolder.plan_line.setImageResource(R.drawable.test_plan);
				// The label depends on the stored GENDER preference: "male" gets one label and any
				// other value gets the other.
				if (SharedPreferencesUtil.get(context, "GENDER").equals(
						"male")) {
					viewHolder.power.setText("俯卧撑");
				} else {
					viewHolder.power.setText("仰卧起坐");
				}
				viewHolder.defen.setText(""
						+ history.getContent().getScore());
				viewHolder.test0.setText(""
						+ history.getContent().getHeart());
				viewHolder.test1.setText(""
						+ history.getContent().getBreath());
				viewHolder.test2.setText(""
						+ history.getContent().getStrenth());
				viewHolder.time.setText("" + history.getCreated_at());
			} else if (history.getType().equals("plan")) {
				viewHolder.rootView.setVisibility(View.VISIBLE);
				viewHolder.plan_line.setImageResource(R.drawable.train_plan);
				viewHolder.history_point.setVisibility(View.GONE);
				viewHolder.figure.setVisibility(View.VISIBLE);
				viewHolder.history_lishi.setVisibility(View.VISIBLE);
				viewHolder.buju.setVisibility(View.VISIBLE);
				viewHolder.text_coach.setVisibility(View.GONE);
				viewHolder.text_style.setText("完成计划"
						+ history.getContent().getCount());
				// Feedback "easy", "kind" and "trouble" map to three icons; null or any other
				// value falls back to the mid icon.
				if (history.getContent().getFeedback() != null) {
					if (history.getContent().getFeedback().equals("easy")) {
						viewHolder.img_dongzuo.setImageResource(R.drawable.titleeasy);
					} else if (history.getContent().getFeedback().equals("kind")) {
						viewHolder.img_dongzuo.setImageResource(R.drawable.titlemid);
					} else if (history.getContent().getFeedback().equals("trouble")) {
						viewHolder.img_dongzuo.setImageResource(R.drawable.titletrouble);
					} else {
						viewHolder.img_dongzuo.setImageResource(R.drawable.titlemid);
					}
				} else {
					viewHolder.img_dongzuo.setImageResource(R.drawable.titlemid);
				}
				ImageLoader.getInstance().displayImage(
						history.getContent().getFigure(),
						viewHolder.figure, options);
				viewHolder.somename.setText(""
						+ history.getContent().getName().toString());
				viewHolder.time.setText("" + history.getCreated_at());
			} else {
				viewHolder.rootView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Holds the looked-up children of one row, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout history_point, history_lishi, fuWO,buju;
		TextView defen, test0, test1, test2, time;
		TextView text_coach, somename, text_style, power;
		ImageView figure, img_dongzuo,plan_line;
		View rootView;
	}
}
