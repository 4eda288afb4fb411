/*
 * Lists watched courses under play-time headers. Each row shows the course name, and it also shows
 * its play time and a separator view only when that time differs from the row directly above.
 * Grouping compares each row only with the one before it, so equal play times share a header only
 * when they are adjacent.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.Courses;

import java.util.List;

public class HisCoursesAdapter extends BaseAdapter {
	private List<Courses> list;
	private Context context;
	private LayoutInflater inflater;

	public HisCoursesAdapter(List<Courses> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the course name string rather than the Courses object.
		return list.get(position).getCourseName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.his_courses_item, null);

			vh = new ViewHolder();
			vh.courseName = (TextView) convertView
					.findViewById(R.id.his_courses_item_courseName);
			vh.time = (TextView) convertView.findViewById(R.id.his_courses_item_time);
			vh.view = convertView.findViewById(R.id.his_courses_item_view);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Courses c = list.get(position);
		// The first row always shows its header. Visibility is set in every branch because a
		// recycled row may still carry the hidden state from its previous use. Example: play times
		// A, A, B give headers on rows 0 and 2 only. getPlayTime must not be null, or equals
		// throws.
		if(position == 0){
			vh.time.setText(c.getPlayTime());
			vh.time.setVisibility(View.VISIBLE);
			vh.view.setVisibility(View.VISIBLE);
		}else{
			Courses c1 = list.get(position-1);
			if(c.getPlayTime().equals(c1.getPlayTime())){
				vh.time.setVisibility(View.GONE);
				vh.view.setVisibility(View.GONE);
			}else{
				vh.time.setText(c.getPlayTime());
				vh.time.setVisibility(View.VISIBLE);
				vh.view.setVisibility(View.VISIBLE);
			}
		}
		vh.courseName.setText(list.get(position).getCourseName());
		return convertView;
	}

	private class ViewHolder {
		TextView courseName;
		TextView time;
		View view;
	}

}
