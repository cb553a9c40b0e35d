/*
 * Binds a list of Project_down.Project_list entries to rows of item_action_select, each showing an
 * image loaded from the entry's figure URL, its name and its count. getView inflates a row only
 * when no recycled view is offered, caches the three child views in a ViewHolder stored as the
 * view's tag, and refills them from data.get(position) on every call.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.R;
import com.talriren.entity.Project_down;

import java.util.List;

public class ActionSelectAdapter1 extends BaseAdapter {
	private Context context;

	private List<Project_down.Project_list> data;

	public int mode = 0;

	public ActionSelectAdapter1(Context context, List<Project_down.Project_list> data) {
		this.context = context;
		this.data = data;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_action_select, null);
				holder.img = (ImageView) convertView.findViewById(R.id.image_dongzuo);
				holder.txtName = (TextView) convertView.findViewById(com.bigtotoro.widgets.R.id.text);
				holder.txtHint = (TextView) convertView.findViewById(R.id.hint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Project_down.Project_list exerciseAction = data.get(position);
			// Prefixing an empty string turns any value, null included, into text, so a null name
			// shows as the word null.
			holder.txtName.setText("" + exerciseAction.getName());
			// The count goes through the same concatenation, so if it is numeric it is shown as
			// digits rather than taken by setText(int) as a string resource id.
			holder.txtHint.setText("" + exerciseAction.getCount());
			// No DisplayImageOptions are passed here, so the image loader's default options apply
			// to this image.
			ImageLoader.getInstance().displayImage(exerciseAction.getFigure(), holder.img);
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;

		TextView txtName;

		TextView txtHint;
	}

}
