/*
 * Starts the app from its manifest launcher and checks what LoadingActivity does before reaching
 * MainActivity: it fills the local database from the server, shows a badge for new ads, logs the
 * saved user in and offers a newer version. The tests share one server, whose newest version code
 * is put back to 2 after every change so that an update is offered. startCurrent sets it to 1 for
 * a single launch that goes straight on. Permission requests and the profile's update check are
 * covered too.
 */
package com.bririfen.cartech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririfen.cartech.activity.LoadingActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.VersionUpdateActivity;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class StartTest extends AppTestSupport {

	/** The manifest's launcher, brought up. */
	private static LoadingActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is not LoadingActivity, so the tests start where a user
		// would.
		assertEquals(LoadingActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
	}

	/** The badge that MainActivity laid over view_bg. */
	private static TextView badge(MainActivity main) {
		// The badge is taken as the second child of view_bg's parent, so this breaks if that
		// layout gains or reorders children.
		return (TextView) ((ViewGroup) main.findViewById(R.id.view_bg).getParent()).getChildAt(1);
	}

	private static MainActivity startCurrent() {
		server.setNewestVersionCode(1);
		try {
			return follow(launch(), MainActivity.class);
		} finally {
			server.setNewestVersionCode(2);
		}
	}

	@Test
	public void startFillsDatabaseShowsNewAdsAndLogsInSavedUser() throws Exception {
		registerUser("14711810001", "secret1");
		SharedPreferencesUtil.saveLoginUserInfo("14711810001", "secret1");
		MainActivity main = startCurrent();
		AppInitializeDB db = AppInitializeDB.getInstance();
		assertEquals(2, db.getAllBannerInfo().size());
		assertEquals(3, db.getSchoolList().size());
		assertEquals(5, db.getAdDataList(10, 0).size());
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		// The badge counts the 5 ads fetched, and opening the latest tab hides it.
		assertEquals("5", badge(main).getText().toString());
		assertEquals("n14711810001", LoginManager.getLoginInfo().getName());
		click(main, R.id.dbv_latest);
		assertEquals(View.GONE, badge(main).getVisibility());
	}

	@Test
	public void refusedSavedLoginStillReachesMainLoggedOut() throws Exception {
		registerUser("14711810002", "secret1");
		// The saved password differs from the registered one, so the server refuses the login;
		// start still ends in MainActivity, with nobody logged in.
		SharedPreferencesUtil.saveLoginUserInfo("14711810002", "oldpw1");
		MainActivity main = startCurrent();
		assertNull(LoginManager.getLoginInfo());
		click(main, R.id.dbv_my);
		waitFor(() -> main.findViewById(R.id.fragment_user_name) != null);
		assertEquals(string(R.string.register_or_login), text(main, R.id.fragment_user_name));
	}

	@Test
	public void serverDownGoesStraightToMain() throws Exception {
		server.stop();
		try {
			MainActivity main = follow(launch(), MainActivity.class);
			assertEquals(View.GONE, badge(main).getVisibility());
		} finally {
			// Restarted on the port of R.string.Url so that later tests find it again.
			server = StubServer.start(Uri.parse(string(R.string.Url)).getPort());
		}
	}

	@Test
	public void refusedPermissionsAreAskedOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
		// the user refuses and the screen comes back
		c.pause().resume();
		assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
	}

	@Test
	public void newerVersionIsOfferedDownloadedOrDeclined() {
		LoadingActivity loading = launch();
		VersionUpdateActivity update = follow(loading, VersionUpdateActivity.class);
		// The update text joins the app name, the offered version's text, the size label and the
		// size, which reads 0.0M here.
		assertEquals(string(R.string.app_name) + "v1.1新特性：\n新增课程库\n修复已知问题"
				+ string(R.string.installation_package_size) + "0.0M", text(update, R.id.update_content));
		click(update, R.id.update_cancel);
		assertTrue(update.isFinishing());
		// Declining finishes the update screen, and the loading screen then goes on to
		// MainActivity.
		MainActivity main = follow(loading, MainActivity.class);

		click(main, R.id.dbv_my);
		waitFor(() -> main.findViewById(R.id.fragment_check_update_layout) != null);
		click(main, R.id.fragment_check_update_layout);
		update = follow(main, VersionUpdateActivity.class);
		click(update, R.id.update_download_install);
		ShadowDownloadManager dm = shadowOf((DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		assertEquals(string(R.string.Url) + "/files/cartech-1.1.apk", shadowOf(dm.getRequest(0)).getUri().toString());
		// Starting the download leaves one request for the APK under R.string.Url and hides
		// update_div.
		assertEquals(View.GONE, update.findViewById(R.id.update_div).getVisibility());

		server.setNewestVersionCode(1);
		try {
			click(main, R.id.fragment_check_update_layout);
			waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			// At version code 1 the check only toasts that the app is current and opens no screen.
			assertNull(shadowOf(main).peekNextStartedActivity());
		} finally {
			server.setNewestVersionCode(2);
		}
	}
}
