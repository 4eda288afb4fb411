/*
 * Lists courses by name, with an icon per row that reflects access. A logged-in VIP user sees the
 * verify icon on every course. For everyone else, a course whose protection flag is "1" shows the
 * password icon and any other course shows the verify icon. Rows reuse an inflated layout through
 * a holder, and setCourses swaps the list without notifying the widget.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.CourseInfo;
import com.bririfen.cartech.common.LoginManager;

import java.util.List;

public class ProdcourseAdapter extends BaseAdapter {
	private Context ctx;
	private List<CourseInfo> courses;
	private LayoutInflater inflater;

	public ProdcourseAdapter(Context ctx, List<CourseInfo> courses) {
		this.ctx = ctx;
		this.courses = courses;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			holder.flag = (ImageView)convertView.findViewById(R.id.courselist_item_flag);
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder)convertView.getTag();
		}
		
		holder.name.setText(courses.get(position).getCourseName());
		// The login info is fetched again for the VIP check. equals needs a non-null VIP flag and,
		// for non-VIP or logged-out users, a non-null protection flag. Example: VIP "0" with
		// protection "1" shows the password icon, while VIP "1" shows the verify icon whatever the
		// course's flag.
		if (LoginManager.getLoginInfo() != null) {
			if (LoginManager.getLoginInfo().getIsVip().equals("1")) {
				holder.flag.setBackgroundResource(R.drawable.regist_verify_icon);
			} else {
				if (courses.get(position).getIsProtectedCourse().equals("1")) {
					holder.flag.setBackgroundResource(R.drawable.im_register_password);
				} else {
					holder.flag.setBackgroundResource(R.drawable.regist_verify_icon);
				}
			}
		} else {

			// Logged-out users get the same protection-based icons as non-VIP users.
			if (courses.get(position).getIsProtectedCourse().equals("1")) {
				holder.flag.setBackgroundResource(R.drawable.im_register_password);
			} else {
				holder.flag.setBackgroundResource(R.drawable.regist_verify_icon);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		ImageView flag;
	}

	public void setCourses(List<CourseInfo> courses) {
		this.courses = courses;
	}
}
