/*
 * Base screen for the app's activities. Each lifecycle callback calls the platform method and then
 * a matching empty doOn* hook for subclasses to override; onDestroy is the exception and runs its
 * hook first. onCreate registers the screen with ActivityManager and sets the layout from
 * getContentViewId before doOnCreate, so subclass hooks can already find their views. Background
 * work started through addAsyncTask is kept in asyncTasks until destroy. Helpers open other
 * screens, show one-button alerts and install custom action-bar layouts.
 */
package com.bririfen.cartech.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.common.ActivityManager;
import com.bririfen.cartech.common.SafeAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 画面基类。生命周期经doOn*通知子类，后台处理在画面销毁时取消。
 */
public abstract class BaseActivity extends AppCompatActivity {

	// 后台线程中也会追加（LoadingActivity.checkVersion）
	private List<SafeAsyncTask<?, ?, ?>> asyncTasks = new CopyOnWriteArrayList<SafeAsyncTask<?, ?, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(getContentViewId());
		doOnCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		doOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		doOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		doOnStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		doOnRestart();
	}

	@Override
	protected void onDestroy() {
		// The subclass hook runs before the tasks are cancelled and before super.onDestroy, so it
		// still sees running tasks and a live activity.
		doOnDestroy();
		// 取消未结束的后台处理
		for (SafeAsyncTask<?, ?, ?> task : asyncTasks) {
			// Only unfinished tasks are cancelled; isDone turns true once the AsyncTask status is
			// FINISHED, which is after its result callback has run.
			if (!task.isDone()) {
				task.cancel(true);
			}
		}
		// Clearing drops this screen's references to the tasks.
		asyncTasks.clear();
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 画面布局ID */
	protected abstract int getContentViewId();

	// 以下由子类按需重写
	protected void doOnCreate(Bundle savedInstanceState) {
	}

	protected void doOnResume() {
	}

	protected void doOnPause() {
	}

	protected void doOnStop() {
	}

	protected void doOnRestart() {
	}

	protected void doOnDestroy() {
	}

	/**
	 * 执行后台处理，画面销毁时未结束的处理会被取消
	 */
	public <Params> void addAsyncTask(SafeAsyncTask<Params, ?, ?> task, Params... params) {
		// The task is recorded before it starts, so onDestroy can find it and cancel it. Execution
		// goes through AsyncTask.execute, which throws if the same task instance is started a
		// second time.
		asyncTasks.add(task);
		task.execute(params);
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		openActivity(cls, bundle, false);
	}

	/**
	 * @param closeOthers 为true时先关闭已打开的所有画面
	 */
	public void openActivity(Class<?> cls, Bundle bundle, boolean closeOthers) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// closeOthers finishes every registered screen, this one included. finish only schedules
		// the close, so startActivity still works from this context.
		if (closeOthers) {
			ActivityManager.getInstance().finishAllActivity();
		}
		startActivity(intent);
	}

	public void showAlertDialog(int messageId) {
		// A positive button with a null listener simply dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(R.string.btn_txt_ok, null).show();
	}

	public void showAlertDialog(int messageId, int positiveId, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(positiveId, listener).show();
	}

	/**
	 * 将customed_actionbar设为ActionBar的自定义View并返回
	 */
	public View getCustomedActionbar() {
		return setActionbarView(R.layout.customed_actionbar);
	}

	/**
	 * 将customed_login_actionbar设为ActionBar的自定义View：显示标题和返回箭头，隐藏右侧按钮
	 */
	protected View getBackActionbar(CharSequence title) {
		View view = setActionbarView(R.layout.customed_login_actionbar);
		view.findViewById(R.id.bt_actionbar).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_actionbar_title)).setText(title);
		View back = view.findViewById(R.id.iv_register_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes this screen, which returns to the previous screen in the
				// back stack.
				finish();
			}
		});
		return view;
	}

	/**
	 * The layout is inflated with a null root, so its root layout params are dropped and the view
	 * is instead given MATCH_PARENT in both directions. DISPLAY_SHOW_CUSTOM replaces all display
	 * options, which hides the default title and home views.
	 */
	private View setActionbarView(int layoutId) {
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		return view;
	}
}
