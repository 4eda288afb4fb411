/*
 * Lists a question's answer options as radio buttons, one row per entry after splitting the
 * question's items string on ";". The stored selection is a 1-based number held as a string.
 * initChecked turns it into the 0-based row to mark, so selected "2" checks row 1.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.Questions;

public class PracticeListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private Questions questions;
	private int checked = -1;
	private String[] items;

	public PracticeListAdapter(Context context, Questions questions) {
		this.context = context;
		this.questions = questions;
		this.inflater = LayoutInflater.from(context);
		items = questions.getItems().split(";");
		initChecked();
	}

	/**
	 * If selected is null or matches no option, checked stays -1 and no row is marked. A
	 * non-numeric selection throws from parseInt.
	 */
	private void initChecked() {
		for (int i = 0; i < items.length; i++) {
			if (questions.getSelected() != null
					&& Integer.parseInt(questions.getSelected()) == i + 1) {
				checked = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// The row count equals the number of ";"-separated options, so an items string with no
		// separator gives a single row.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? questions.getTitle() : items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.video_viewpager_item_result, null);
			vh.radioButton = (RadioButton) convertView
					.findViewById(R.id.item_result_radio);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (position == checked) {
			vh.radioButton.setChecked(true);
		}
		vh.radioButton.setText(items[position]);

		return convertView;
	}

	private class ViewHolder {
		RadioButton radioButton;
	}
}
