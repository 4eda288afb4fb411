/*
 * Feeds a list widget one row per course map, showing only the value stored under "courseName" in
 * each row's text view. Each row is inflated once from the course list item layout and then reused
 * through a holder kept in the view's tag. setCourses swaps the backing list without notifying the
 * widget, so the caller has to refresh it.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririfen.cartech.R;

import java.util.List;
import java.util.Map;

public class CourseListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Map<String, Object>> courses;
	private LayoutInflater inflater;

	public CourseListAdapter(Context ctx, List<Map<String, Object>> courses) {
		this.ctx = ctx;
		this.courses = courses;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.courselist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.courselist_item_name);
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder)convertView.getTag();
		}
		
		// The cast requires the "courseName" value to be a String.
		holder.name.setText((String)courses.get(position).get("courseName"));
		
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}

	public void setCourses(List<Map<String, Object>> courses) {
		this.courses = courses;
	}
}
