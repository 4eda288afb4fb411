package com.bririfen.cartech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririfen.cartech.activity.VersionUpdateActivity;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * The app's start (README): the server stand-in (unless -Dcartech.server=off), then the manifest's
 * Application and launcher activity under Robolectric, following each screen the app opens and
 * printing what it shows. An offered update is declined, as a user may.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		if (!"off".equals(System.getProperty("cartech.server"))) {
			try {
				StubServer.start(18080);
			} catch (BindException e) {
				System.out.println("server stand-in already running");
			}
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(intent);
		while (true) {
			Activity current = screen;
			long end = System.currentTimeMillis() + 5000;
			while (shadowOf(current).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			intent = shadowOf(current).getNextStartedActivity();
			if (intent == null) {
				break;
			}
			if (intent.getComponent() == null) {
				System.out.println("  (" + intent.getAction() + ")");
				continue;
			}
			screen = open(intent);
			if (screen instanceof VersionUpdateActivity) {
				System.out.println("  (declining the update)");
				screen.findViewById(R.id.update_cancel).performClick();
				screen = current;
			}
		}
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("screen: " + c.getSimpleName() + " shows " + texts);
		return a;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
