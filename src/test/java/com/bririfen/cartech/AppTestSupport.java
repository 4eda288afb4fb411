package com.bririfen.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririfen.cartech.common.ActivityManager;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** Starts the server stand-in once, resets the app's singletons per test and waits for its tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected static StubServer server;

	@Before
	public void resetSingletons() throws Exception {
		if (server == null) {
			server = StubServer.start(Uri.parse(string(R.string.Url)).getPort());
		}
		// Robolectric makes a new Application and data folder per test; the app's statics outlive it.
		// the user allowed the manifest's permissions, so MainActivity asks for none
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		setStatic(AppInitializeDB.class, "instance", null);
		setStatic(ActivityManager.class, "instance", null);
		setStatic(EventBus.class, "defaultInstance", null);
		LoginManager.clearLogin();
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until cond holds; background tasks run on their own threads. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next screen that from started, waited for. */
	public static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for from to start a screen of class c, and brings that screen up. */
	public static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent intent = nextStarted(from);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for a message dialog; a progress dialog only stands for the wait. */
	public static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return shadowOf(waitForDialog()).getMessage().toString();
	}

	/** Waits for a shown dialog with that message. */
	public static AlertDialog expectDialog(int messageId) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && string(messageId).equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String string(int id) {
		return AppInitialize.getAppContext().getString(id);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Registers a user on the server stand-in through the app's own HTTP client; returns the token. */
	public static String registerUser(String mobile, String password) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("type", "1");
		HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getValiCodeUrl(), map);
		map.remove("type");
		map.put("password", password);
		map.put("validCode", server.smsCode(mobile));
		map.put("name", "n" + mobile);
		String reply = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getRegistUrl(), map);
		return (String) JSONUtil.json2Obj(reply, Map.class).get("token");
	}

	/** Logs a registered user in as LoginActivity does. */
	public static void signIn(String mobile, String password) throws Exception {
		LoginManager.loginWeb(null, mobile, password);
		SharedPreferencesUtil.saveLoginUserInfo(mobile, password);
	}
}
