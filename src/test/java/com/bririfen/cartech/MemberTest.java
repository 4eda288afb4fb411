/*
 * Covers the profile tab. It upgrades to VIP by picking a school on a wheel and entering that
 * school's key, clears the image cache and updates its size text, opens the privacy page, and asks
 * before placing a call. The upgrade test holds AsyncTask work on a paused executor to control
 * when the school list arrives. A wrong key must leave the account non-VIP, and the right key must
 * make it VIP both locally and after a fresh server login.
 */
package com.bririfen.cartech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.UpdateMembersActivity;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DensityUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MemberTest extends AppTestSupport {

	/** MainActivity on its 4th tab, the profile. */
	static MainActivity profile() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(m, R.id.dbv_my);
		// cache_size exists only once the profile fragment's view is in place.
		waitFor(() -> m.findViewById(R.id.cache_size) != null);
		return m;
	}

	@Test
	public void schoolPickedOnTheWheelAndItsKeyMakeTheUserVip() throws Exception {
		PlayerTest.login("13800830021");
		MainActivity m = profile();
		click(m, R.id.fragment_update_members_layout);
		// the school list is asked for, and arrives only after the picker first opens
		PausedExecutorService net = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(net);
		UpdateMembersActivity u = follow(m, UpdateMembersActivity.class);
		setText(u, R.id.update_school_password, "BH2024");
		// Submitting with a key but no school picked gives the school hint toast.
		click(u, R.id.bt_actionbar);
		assertEquals(string(R.string.school_hint), ShadowToast.getTextOfLatestToast());

		click(u, R.id.update_school);
		// Restores the default executor, then runs the queued school request, which saves the
		// three schools.
		ShadowPausedAsyncTask.reset();
		net.runAll();
		waitFor(() -> AppInitializeDB.getInstance().getSchoolList().size() == 3);
		// The second tap opens the wheel, with the first of the three schools shown.
		click(u, R.id.update_school);
		assertEquals("城南汽车职业学院", text(u, R.id.update_school));
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.register_school);
		long t = SystemClock.uptimeMillis();
		// Dragging up 50 dip from 100 dip moves the wheel from the first school to the next, as
		// the assertion shows.
		float y = DensityUtil.dip2px(u, 100), dy = DensityUtil.dip2px(u, 50);
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y - dy, 0));
		assertEquals("北湖交通技师学院", text(u, R.id.update_school));

		// Another school's key is refused with an error dialog, and the account stays non-VIP.
		setText(u, R.id.update_school_password, "CN2024");
		click(u, R.id.bt_actionbar);
		expectDialog(R.string.school_password_error);
		assertEquals("0", LoginManager.getLoginInfo().getIsVip());
		setText(u, R.id.update_school_password, "BH2024");
		click(u, R.id.bt_actionbar);
		waitFor(u::isFinishing);
		assertEquals(string(R.string.update_members_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1", LoginManager.getLoginInfo().getIsVip());
		// Logging in again through the server shows that the VIP flag was stored there, not only
		// in the local login info.
		LoginManager.loginWebInternal(null, "13800830021", "pw1234");
		assertEquals("1", LoginManager.getLoginInfo().getIsVip());
	}

	@Test
	public void profileClearsCacheOpensPrivacyAndAsksBeforeCalling() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.bin");
		f.getParentFile().mkdirs();
		// 1536 KiB of cache reads as 1.5MB; clearing it deletes the file and shows 0B.
		Files.write(f.toPath(), new byte[1536 * 1024]);
		MainActivity m = profile();
		assertEquals("1.5MB", text(m, R.id.cache_size));
		click(m, R.id.fragment_clear_cache_layout);
		assertEquals("0B", text(m, R.id.cache_size));
		assertFalse(f.exists());

		click(m, R.id.fragment_safety_layout);
		WebViewActivity w = follow(m, WebViewActivity.class);
		assertEquals("隐私协议", text(w, R.id.tv_actionbar_title));
		// The privacy page loads exactly the url passed to it as an extra.
		assertEquals(w.getIntent().getStringExtra("url"),
				shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());

		click(m, R.id.fragment_contact_us_layout);
		AlertDialog d = expectDialog(R.string.mobile_tip);
		// Nothing is started until the call prompt's positive button is pressed, which then starts
		// ACTION_CALL to the mobile string.
		assertNull(shadowOf(m).peekNextStartedActivity());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + string(R.string.mobile), call.getDataString());
	}
}
