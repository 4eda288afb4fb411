/*
 * Drives the history screen through the app's own UI under Robolectric. Courses played from the
 * home grid, or saved straight to the database, appear in HisCoursesActivity grouped by day, and
 * the day label shows only on the first row of each day. Replaying a course moves it under today,
 * a long press removes one row and the action bar button clears them all. Each logged-in user sees
 * only their own history. The helpers play, history and rows chain the home grid, the player and
 * the list so the tests read as user steps.
 */
package com.bririfen.cartech;

import static com.bririfen.cartech.HomeTest.login;
import static com.bririfen.cartech.HomeTest.main;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririfen.cartech.activity.HisCoursesActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.bean.Courses;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HistoryTest extends AppTestSupport {

	/** Plays the recommended course at position i of the home grid. */
	static void play(MainActivity m, int i) {
		GridView g = m.findViewById(R.id.fragment_gridview);
		// The grid fills only once the recommended courses have loaded, so the click waits for all
		// four cells.
		waitFor(() -> g.getAdapter().getCount() == 4);
		g.performItemClick(null, i, i);
		follow(m, VideoPlayerActivity.class);
	}

	static ListView history(MainActivity m) {
		click(m, R.id.actionbar_historical_record);
		return follow(m, HisCoursesActivity.class).findViewById(R.id.his_courses_listview);
	}

	/**
	 * Builds the view of row i and reads one of its text views; a hidden view counts as null,
	 * which is how a row with no day label of its own shows.
	 */
	static String row(ListView lv, int i, int id) {
		TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	static void rows(HisCoursesActivity h, String[] names, String[] days) {
		ListView lv = h.findViewById(R.id.his_courses_listview);
		assertEquals(names.length, lv.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(lv, i, R.id.his_courses_item_courseName));
			assertEquals(days[i], row(lv, i, R.id.his_courses_item_time));
		}
	}

	@Test
	public void playedCoursesListedByDayReplayedAndRemoved() throws Exception {
		MainActivity m = main();
		login("13982820011", false);
		// played on an earlier day, saved as the player saves it
		AppInitializeDB.getInstance().saveHistoryCourses(new Courses("302", "四轮定位调整", "悬架", "通用", "32",
				"/files/lesson.mp4", 52, 1, "前束", "/files/old.ppt", "2024-05-01"));
		play(m, 0);
		play(m, 1);
		click(m, R.id.actionbar_historical_record);
		// Built by hand from the started intent, instead of followed, so that its controller can
		// pause, stop and restart it around the replay.
		ActivityController<HisCoursesActivity> hc = Robolectric.buildActivity(HisCoursesActivity.class, nextStarted(m)).setup();
		HisCoursesActivity h = hc.get();
		String today = DateUtil.long2DateStr(DateUtil.getNow());
		// The older course comes first, and the two played today share one day label, so only the
		// first of them shows a date.
		rows(h, new String[] { "四轮定位调整", "发动机构造入门", "汽车电路识图" }, new String[] { "2024-05-01", today, null });

		ListView lv = h.findViewById(R.id.his_courses_listview);
		// Clicking the 2024-05-01 row hands every saved field of that course to the player as
		// extras.
		lv.performItemClick(null, 0, 0);
		Intent replay = nextStarted(h);
		Bundle b = replay.getExtras();
		assertEquals("302", b.getString("courseId"));
		assertEquals("四轮定位调整", b.getString("courseName"));
		assertEquals("/files/lesson.mp4", b.getString("videoPath"));
		assertEquals("/files/old.ppt", b.getString("pptPath"));
		assertEquals(52, b.getInt("playTimes"));
		// replayed, then back: the course now stands under today
		hc.pause().stop();
		// Running the player through its whole lifecycle records the replay, and restarting the
		// history screen reloads the list.
		Robolectric.buildActivity(VideoPlayerActivity.class, replay).setup().pause().stop().destroy();
		hc.restart().start().resume();
		// The replayed course now falls under today and sorts last in that group, so it shows no
		// label of its own.
		rows(h, new String[] { "发动机构造入门", "汽车电路识图", "四轮定位调整" }, new String[] { today, null, null });

		// Long-pressing row 1 removes that course, leaving the other course from today and the
		// replayed one.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		assertEquals(2, lv.getCount());
		assertEquals("四轮定位调整", row(lv, 1, R.id.his_courses_item_courseName));
		// The action bar button empties both the list and the current user's rows in the database.
		click(h, R.id.bt_actionbar);
		assertEquals(0, lv.getCount());
		assertEquals(0, AppInitializeDB.getInstance().getAllHistoryCourses().size());
	}

	@Test
	public void historyIsKeptPerUser() throws Exception {
		MainActivity m = main();
		click(m, R.id.actionbar_historical_record);
		// Without a login the history button shows a not-logged-in dialog instead of opening the
		// list.
		assertEquals(string(R.string.currently_not_logged_in), dialogMessage());

		login("13982820012", false);
		play(m, 0);
		login("13982820013", false);
		play(m, 1);
		ListView lv = history(m);
		assertEquals(1, lv.getCount());
		assertEquals("汽车电路识图", row(lv, 0, R.id.his_courses_item_courseName));
		// This clears only the second user's history; the first user's course is still there after
		// signing back in below.
		click((HisCoursesActivity) lv.getContext(), R.id.bt_actionbar);
		assertEquals(0, lv.getCount());

		// Signs in again without registering, and the history of this phone returns.
		signIn("13982820012", "pw123");
		lv = history(m);
		assertEquals(1, lv.getCount());
		assertEquals("发动机构造入门", row(lv, 0, R.id.his_courses_item_courseName));
	}
}
