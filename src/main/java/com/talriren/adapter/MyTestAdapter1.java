/*
 * Renders a user's history as rows of item_my_test, choosing a layout for each entry by its type:
 * a coach record, a fitness test with score, heart, breath and strength values, or a completed
 * plan with a feedback image. Every bind first hides the whole row and makes it visible only
 * inside a recognised branch, so an unknown type, or a failure before any branch is chosen, leaves
 * the row hidden. The test branch also reads the gender stored under GENDER in shared preferences
 * to pick its exercise label.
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

import java.util.List;

public class MyTestAdapter1 extends BaseAdapter {

	private Context context;

	private List<UserHistory> data;

	private DisplayImageOptions options;

	public MyTestAdapter1(Context context, List<UserHistory> data) {
		this.context = context;
		this.data = data;
		// Only the plan branch passes these options; the coach branch loads its figure with the
		// loader's defaults and so gets none of the find1_no_dz placeholders.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.find1_no_dz)
				.showImageForEmptyUri(R.drawable.find1_no_dz).showImageOnFail(R.drawable.find1_no_dz)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		UILImageLoader.initImageLoader(context.getApplicationContext());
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
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_my_test, null);
			holder.history_point = (LinearLayout) convertView.findViewById(R.id.history_point);
			holder.history_lishi = (LinearLayout) convertView.findViewById(R.id.history_lishi);
			holder.fuWO = (LinearLayout) convertView.findViewById(R.id.layout_fuWO);
			holder.defen = (TextView) convertView.findViewById(R.id.defen);
			holder.test0 = (TextView) convertView.findViewById(R.id.test0);
			holder.test1 = (TextView) convertView.findViewById(R.id.test1);
			holder.test2 = (TextView) convertView.findViewById(R.id.test2);
			holder.time = (TextView) convertView.findViewById(com.bigtotoro.widgets.R.id.time);
			holder.text_coach = (TextView) convertView.findViewById(R.id.text_coach);
			holder.somename = (TextView) convertView.findViewById(R.id.somename);
			holder.text_style = (TextView) convertView.findViewById(R.id.text_style);
			holder.power = (TextView) convertView.findViewById(R.id.power);
			holder.figure = (ImageView) convertView.findViewById(R.id.figure);
			holder.img_dongzuo = (ImageView) convertView.findViewById(R.id.img_dongzuo);
			holder.buju = (LinearLayout) convertView.findViewById(R.id.buju);
			holder.plan_line = (ImageView) convertView.findViewById(R.id.plan_line);

			// root_layout is the view switched between GONE and VISIBLE to show or hide an entry.
			holder.rootView = convertView.findViewById(R.id.root_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserHistory userHistory = data.get(position);

		// Reset on every bind because a recycled row may still be visible from its previous entry;
		// a null type throws on equals, the catch below takes it, and the row stays hidden.
		holder.rootView.setVisibility(View.GONE);
		try {
			// 根据数据来显示
			if (userHistory.getType().equals("coach")) {
				holder.rootView.setVisibility(View.VISIBLE);
				holder.figure.setVisibility(View.VISIBLE);
				holder.history_point.setVisibility(View.GONE);
				holder.history_lishi.setVisibility(View.VISIBLE);
				holder.buju.setVisibility(View.GONE);
				holder.text_coach.setVisibility(View.VISIBLE);
				holder.plan_line.setImageResource(R.drawable.train_plan);
				ImageLoader.getInstance().displayImage(userHistory.getContent().getFigure(), holder.figure);
				holder.somename.setText(userHistory.getContent().getName().toString() + "");
				holder.time.setText("" + userHistory.getCreated_at());
			} else if (userHistory.getType().equals("test")) {
				holder.rootView.setVisibility(View.VISIBLE);
				holder.history_lishi.setVisibility(View.GONE);
				holder.history_point.setVisibility(View.VISIBLE);
				holder.plan_line.setImageResource(R.drawable.test_plan);
				// A stored gender of "male" selects the first exercise label and any other value
				// the second.
				if (SharedPreferencesUtil.get(context, "GENDER").equals("male")) {
					holder.power.setText("俯卧撑");
				} else {
					holder.power.setText("仰卧起坐");
				}
				holder.defen.setText("" + userHistory.getContent().getScore());
				holder.test0.setText("" + userHistory.getContent().getHeart());
				holder.test1.setText("" + userHistory.getContent().getBreath());
				holder.test2.setText("" + userHistory.getContent().getStrenth());
				holder.time.setText("" + userHistory.getCreated_at());
			} else if (userHistory.getType().equals("plan")) {
				holder.rootView.setVisibility(View.VISIBLE);
				holder.plan_line.setImageResource(R.drawable.train_plan);
				holder.history_point.setVisibility(View.GONE);
				holder.figure.setVisibility(View.VISIBLE);
				holder.history_lishi.setVisibility(View.VISIBLE);
				holder.buju.setVisibility(View.VISIBLE);
				holder.text_coach.setVisibility(View.GONE);
				holder.text_style.setText("完成计划" + userHistory.getContent().getCount());
				// Feedback "easy", "kind" and "trouble" each map to their own image. A null or
				// other feedback shows the same image as "kind".
				if (userHistory.getContent().getFeedback() != null) {
					if (userHistory.getContent().getFeedback().equals("easy")) {
						holder.img_dongzuo.setImageResource(R.drawable.titleeasy);
					} else if (userHistory.getContent().getFeedback().equals("kind")) {
						holder.img_dongzuo.setImageResource(R.drawable.titlemid);
					} else if (userHistory.getContent().getFeedback().equals("trouble")) {
						holder.img_dongzuo.setImageResource(R.drawable.titletrouble);
					} else {
						holder.img_dongzuo.setImageResource(R.drawable.titlemid);
					}
				} else {
					holder.img_dongzuo.setImageResource(R.drawable.titlemid);
				}
				// These options put find1_no_dz in place while the figure loads, or when it is
				// missing or fails.
				ImageLoader.getInstance().displayImage(userHistory.getContent().getFigure(), holder.figure, options);
				holder.somename.setText(userHistory.getContent().getName().toString() + "");
				holder.time.setText("" + userHistory.getCreated_at());
			} else {
				// Any other type keeps the row hidden, matching the reset above.
				holder.rootView.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	static class ViewHolder {
		/**
		 * defen receives the score, and test0 to test2 the heart, breath and strength values, in
		 * the test branch.
		 */
		TextView defen, test1, test2, test0, time, text_coach, somename, text_style, power;
		// 我的测试
		LinearLayout history_point, fuWO;
		// 历史计划
		LinearLayout history_lishi;
		ImageView figure, img_dongzuo, plan_line;
		LinearLayout buju;

		View rootView;

	}

}
