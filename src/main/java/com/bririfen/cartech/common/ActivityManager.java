/*
 * Singleton list of live screens. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, and finishAllActivity closes every listed screen.
 */
package com.bririfen.cartech.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的画面一览
 */
public class ActivityManager {

	private static ActivityManager instance;

	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有画面
	 */
	public void finishAllActivity() {
		// Iterates over a copy, so a removeActivity call during the loop cannot throw
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// The list is cleared at once because each screen's onDestroy runs later.
		activities.clear();
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		finishAllActivity();
	}
}
