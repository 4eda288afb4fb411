/*
 * Exercises the home screen of MainActivity against the stub server. It covers the engine category
 * list with its lock flags, the recommended grid, the banner pager and its timed loop, and the
 * course library page whose JavaScript bridge opens courses. Access is checked from both sides:
 * guests are offered registration, logged-in users open free courses, and protected courses open
 * only after a school key makes the account VIP. The static helpers main, login and player are
 * also used by other test classes.
 */
package com.bririfen.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririfen.cartech.activity.CourseListActivity;
import com.bririfen.cartech.adapter.MyGridViewAdapter;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.RegisterActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.fragment.MainFragment;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class HomeTest extends AppTestSupport {

	static MainActivity main() {
		// setup() takes the activity through create, start and resume, so its fragments and views
		// exist on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String player(Activity a) {
		return text(follow(a, VideoPlayerActivity.class), R.id.video_courseName);
	}

	/** A new account, VIP through its school's key if vip, logged in as LoginActivity does. */
	static void login(String mobile, boolean vip) throws Exception {
		// registerUser returns the new account's token, which the activation below needs.
		String token = registerUser(mobile, "pw123");
		if (vip) {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("token", token);
			p.put("schoolId", "1");
			p.put("key", "CN2024");
			// The activation is posted before signIn, so the login that follows already reports
			// the account as VIP.
			HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getActiveAccountUrl(), p);
		}
		signIn(mobile, "pw123");
	}

	/** What the course library page's links call. */
	static void library(MainActivity m, String courseId, String isProtected) throws Exception {
		// Calls goCourseDtail on the object the web view exposes as ClientInterfaces, through
		// reflection, the way the page's script would: course id, then the protected flag.
		Object js = shadowOf((WebView) m.findViewById(R.id.fragment_webview)).getJavascriptInterface("ClientInterfaces");
		Method go = js.getClass().getMethod("goCourseDtail", String.class, String.class);
		go.setAccessible(true);
		go.invoke(js, courseId, isProtected);
	}

	/** The lock flag of row i. */
	static int flag(ListView lv, int i) {
		View flag = lv.getAdapter().getView(i, null, lv).findViewById(R.id.courselist_item_flag);
		// Flags are compared by the drawable resource they were created from: regist_verify_icon
		// for an open course, im_register_password for a locked one.
		return shadowOf(flag.getBackground()).getCreatedFromResId();
	}

	@Test
	public void categoryListsCoursesWithLocksAndOpensPlayer() {
		MainActivity m = main();
		click(m, R.id.fragment_engine);
		CourseListActivity l = follow(m, CourseListActivity.class);
		assertEquals(string(R.string.engine), text(l, R.id.tv_actionbar_title));
		ListView lv = l.findViewById(R.id.course_list_listview);
		assertEquals(3, lv.getCount());
		String[] names = { "发动机构造入门", "缸内直喷系统检修", "正时皮带更换" };
		int open = R.drawable.regist_verify_icon;
		// Only the second course carries the lock.
		int[] flags = { open, R.drawable.im_register_password, open };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.courselist_item_name)).getText().toString());
			assertEquals(flags[i], flag(lv, i));
		}
		lv.performItemClick(null, 2, 2);
		assertEquals(names[2], player(l));
	}

	@Test
	public void recommendedCourseAndLinkedBannerOpen() {
		MainActivity m = main();
		GridView g = m.findViewById(R.id.fragment_gridview);
		waitFor(() -> g.getAdapter().getCount() == 4);
		g.performItemClick(null, 1, 1);
		assertEquals("汽车电路识图", player(m));

		ViewPager pager = m.findViewById(R.id.fragment_viewpager);
		waitFor(() -> pager.getAdapter().getCount() > 1);
		// a tap on the first banner, the one with a link
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 22, 20, 0));
		WebViewActivity w = follow(m, WebViewActivity.class);
		assertEquals(string(R.string.introduced_concept), text(w, R.id.tv_actionbar_title));
		// The banner's relative link is loaded against the server base URL from the Url string.
		assertEquals(string(R.string.Url) + "/files/intro.html",
				shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void reusedGridCellWithoutPictureShowsTheDefault() {
		MainActivity m = main();
		// One cell with a picture URL and one with an empty picPath, to test a cell that is reused
		// for the second.
		Map<String, String> shown = new HashMap<>(), bare = new HashMap<>();
		shown.put("courseName", "a");
		shown.put("picPath", string(R.string.Url) + "/files/course.png");
		bare.put("courseName", "b");
		bare.put("picPath", "");
		MyGridViewAdapter a = new MyGridViewAdapter(m, Arrays.asList(shown, bare), 100, 70);
		View cell = a.getView(0, null, m.findViewById(R.id.fragment_gridview));
		ImageView pic = cell.findViewById(R.id.gridview_course_icon);
		waitFor(() -> !(pic.getDrawable() instanceof BitmapDrawable));
		// The first cell is passed back as convertView for the bare entry; its image must change
		// to default_photo, not keep the earlier picture.
		a.getView(1, cell, m.findViewById(R.id.fragment_gridview));
		assertEquals(R.drawable.default_photo, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bannerLoopEndsWithTheScreen() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Fragment home = c.get().getSupportFragmentManager().getFragments().get(0);
		// Reads MainFragment's private handler through reflection; the banner loop shows up as
		// pending messages with what 0.
		Field f = MainFragment.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler loop = (Handler) f.get(home);
		ViewPager pager = c.get().findViewById(R.id.fragment_viewpager);
		waitFor(() -> pager.getAdapter().getCount() > 1 && loop.hasMessages(0));
		c.pause().stop().destroy();
		// the refresh started on stop lands, and time goes on
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			PlayerTest.idle(5000);
		}
		// After destroy, no loop message stays queued, even once the refresh has landed.
		assertFalse(loop.hasMessages(0));
	}

	@Test
	public void libraryCourseOpensPlayerWhenLoggedInElseOffersRegistration() throws Exception {
		MainActivity m = main();
		// The library tab loads the class library URL from the web URL provider.
		assertEquals(AppInitialize.getWebUrlProvider().getClassLibraryUrl(),
				shadowOf((WebView) m.findViewById(R.id.fragment_webview)).getLastLoadedUrl());
		library(m, "101", "0");
		// A guest gets the registration tip, and its positive button starts RegisterActivity.
		assertEquals(string(R.string.no_register_tip), dialogMessage());
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(m).getComponent().getClassName());

		login("13982820001", false);
		library(m, "103", "0");
		assertEquals("正时皮带更换", player(m));
	}

	@Test
	public void protectedCourseOpensOnlyForVip() throws Exception {
		MainActivity m = main();
		login("13982820002", false);
		// the library page says the course is protected: refused without asking the server
		library(m, "102", "1");
		assertEquals(string(R.string.no_right_to_view_the), dialogMessage());
		// the category list does not say it: the server refuses
		ShadowAlertDialog.reset();
		click(m, R.id.fragment_engine);
		CourseListActivity l = follow(m, CourseListActivity.class);
		ListView lv = l.findViewById(R.id.course_list_listview);
		lv.performItemClick(null, 1, 1);
		assertEquals(string(R.string.no_right_to_view_the), dialogMessage());

		login("13982820003", true);
		// After the VIP login the same row shows as open, since getView builds it afresh.
		assertEquals(R.drawable.regist_verify_icon, flag(lv, 1));
		lv.performItemClick(null, 1, 1);
		assertEquals("缸内直喷系统检修", player(l));
	}

	@Test
	public void courseFetchWithServerDownShowsNetworkError() throws Exception {
		MainActivity m = main();
		GridView g = m.findViewById(R.id.fragment_gridview);
		waitFor(() -> g.getAdapter().getCount() == 4);
		// Stopping the stub server makes the course fetch fail: a network toast is expected and no
		// dialog left showing. finally restarts the server on the port of the Url string, so the
		// tests that follow still have it.
		server.stop();
		try {
			g.performItemClick(null, 0, 0);
			waitFor(() -> string(R.string.abnormal_network_connection).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = StubServer.start(Uri.parse(string(R.string.Url)).getPort());
		}
	}
}
