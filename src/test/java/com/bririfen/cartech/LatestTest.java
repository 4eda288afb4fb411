/*
 * Covers the latest tab of MainActivity. It checks the badge that counts new ads after the loading
 * screen, opening an ad either as a course video or as a web page, and the pull-to-refresh layout.
 * A downward pull fetches the ads, and an upward pull at the list's end shows the next page. pull
 * feeds the layout a down, move and up sequence in place of a finger.
 */
package com.bririfen.cartech;

import static com.bririfen.cartech.HomeTest.main;
import static com.bririfen.cartech.HomeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririfen.cartech.activity.LoadingActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LatestTest extends AppTestSupport {

	/** A finger pulling the list from y to y + dy. */
	static void pull(View layout, int y, int dy) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void latestTabHidesBadgeAndOpensAds() {
		// The newest version is 1 only while the loading screen runs; finally sets it back to 2
		// for the tests that follow.
		server.setNewestVersionCode(1);
		MainActivity m;
		try {
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			m = follow(loading, MainActivity.class);
		} finally {
			server.setNewestVersionCode(2);
		}
		// the badge over the latest tab shows the number of new ads
		TextView badge = (TextView) ((ViewGroup) m.findViewById(R.id.view_bg).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge counts all five new ads, while the list shows only its first page of three.
		assertEquals("5", badge.getText().toString());
		click(m, R.id.dbv_latest);
		assertEquals(View.GONE, badge.getVisibility());

		ListView lv = m.findViewById(R.id.latest_listview);
		assertEquals(3, lv.getCount());
		// Row 0 is a course and opens the player; row 1 is a news item and opens the web page with
		// its title and URL.
		lv.performItemClick(null, 0, 0);
		assertEquals("驱动电机原理", player(m));
		lv.performItemClick(null, 1, 1);
		WebViewActivity w = follow(m, WebViewActivity.class);
		assertEquals("暑期集训报名开始", text(w, R.id.tv_actionbar_title));
		assertEquals(string(R.string.Url) + "/files/news.html",
				shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void pullDownFetchesAdsAndPullUpShowsNextPage() {
		MainActivity m = main();
		click(m, R.id.dbv_latest);
		View layout = m.findViewById(R.id.refresh_view);
		ListView lv = m.findViewById(R.id.latest_listview);
		// A freshly opened main screen has no ads listed until the first pull.
		assertEquals(0, lv.getCount());
		pull(layout, 50, 200);
		waitFor(() -> lv.getCount() == 3);
		// The fetch records a last update time other than "0000".
		assertFalse("0000".equals(SharedPreferencesUtil.getLastUpdateTime()));

		// the list springs back, the user scrolls to its end
		lv.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.scrollListBy(500);
		pull(layout, 250, -200);
		// The next page adds the remaining two ads, 3 + 2 = 5 rows.
		assertEquals(5, lv.getCount());
		// the rows of the next page lay out and can be reached
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 4 being the last visible one shows the new rows are laid out and reachable.
		assertEquals(4, lv.getLastVisiblePosition());
		// the fourth ad is a video of a members' course
		lv.performItemClick(null, 3, 3);
		assertEquals(string(R.string.no_right_to_view_the), dialogMessage());
	}
}
