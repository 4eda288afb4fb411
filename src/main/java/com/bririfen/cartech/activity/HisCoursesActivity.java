/*
 * Lists the watched-course history stored through AppInitializeDB. It reloads in doOnResume, so
 * returning from the player shows fresh data. Tapping a row reopens VideoPlayerActivity with the
 * stored course fields, a long press deletes that one course, and the action-bar button clears all
 * history. Each change calls refresh.
 */
package com.bririfen.cartech.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.adapter.HisCoursesAdapter;
import com.bririfen.cartech.bean.Courses;
import com.bririfen.cartech.initialize.AppInitializeDB;

import java.util.List;

/**
 * 历史课程：当前用户看过的课程，点击重新播放，长按删除一条，右上角清空
 */
public class HisCoursesActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;

	/**
	 * Must stay the list given to the current adapter, because click positions index it.
	 */
	private List<Courses> list;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_his_courses;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initActionbar();
		listView = (ListView) findViewById(R.id.his_courses_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void doOnResume() {
		super.doOnResume();
		refresh();
	}

	private void initActionbar() {
		// Reuses the back action bar and shows its right-hand button, which getBackActionbar
		// hides, as the clear-history button.
		Button clear = (Button) getBackActionbar(getString(R.string.history_courses)).findViewById(R.id.bt_actionbar);
		clear.setVisibility(View.VISIBLE);
		clear.setText(R.string.clear_history);
		clear.setOnClickListener(this);
	}

	/** 重新读取历史记录 */
	private void refresh() {
		list = AppInitializeDB.getInstance().getAllHistoryCourses();
		// A new adapter is built on every refresh rather than notifying the old one.
		listView.setAdapter(new HisCoursesAdapter(list, this));
	}

	@Override
	public void onClick(View v) {
		AppInitializeDB.getInstance().deleteHistoryCourses();
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Courses c = list.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("courseId", c.getCourseId());
		bundle.putString("courseName", c.getCourseName());
		bundle.putString("partType", c.getPartType());
		bundle.putString("partModel", c.getPartModel());
		bundle.putString("catalogId", c.getCatalogId());
		bundle.putString("videoPath", c.getVideoPath());
		bundle.putInt("playTimes", c.getPlayTimes());
		bundle.putInt("agreeTimes", c.getAgreeTimes());
		bundle.putString("courseDesc", c.getCourseDesc());
		// The pptPath extra is filled from the record's getReserve1 value.
		bundle.putString("pptPath", c.getReserve1());
		openActivity(VideoPlayerActivity.class, bundle);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppInitializeDB.getInstance().deleteHistoryCourses(list.get(position).getCourseId());
		refresh();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
}
