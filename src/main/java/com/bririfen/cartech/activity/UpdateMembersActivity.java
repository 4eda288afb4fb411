/*
 * Lets a logged-in user activate a membership by picking a school from a wheel popup and entering
 * that school's key. On create, the school list is first loaded from the local database and then
 * refreshed from the server by getSchools. The list is refilled in place, so the wheel adapter
 * always holds the same object. Choosing a school sets schoolId and the name field. The action bar
 * button checks both inputs and calls activeAccount. activeAccount posts token, schoolId and key;
 * on success it marks the login as VIP with "1", caches the login as JSON and closes the screen.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;
import com.bririfen.cartech.wheelview.ArrayWheelAdapter;
import com.bririfen.cartech.wheelview.OnWheelScrollListener;
import com.bririfen.cartech.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateMembersActivity extends BaseActivity implements
	View.OnClickListener {
    private Button finish;
    private ActionBar actionBar;
    private TextView title;// 标题
    private ImageView back;// 返回
    private PopupWindow window;
    private WheelView wheelView;
    private EditText mSchoolName;
    /**
     * Set only by the school popup, so it stays empty, and submitting is refused, until the popup
     * has been opened with a non-empty list.
     */
    private String schoolId;
    private EditText mSchoolPassword;
    /**
     * Captured on the UI thread at submit time and read later by the background task.
     */
    private String key;
    /**
     * Replaced by the database list in initView; from then on getSchools only clears and refills
     * this same object.
     */
    private List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
    private ProgressDialog dialog;
    private Button mDetermine;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
	super.doOnCreate(savedInstanceState);
	initActionBar();
	initView();
	// Runs after initView so that the server reply refills the list loaded from the database.
	getSchools();

    }

    /**
     * 初始化界面
     */
    private void initView() {
	mSchoolName = (EditText) findViewById(R.id.update_school);
	mSchoolPassword = (EditText) findViewById(R.id.update_school_password);
	// The cached schools are usable in the popup before the server reply arrives.
	schools = AppInitializeDB.getInstance().getSchoolList();
	mSchoolName.setOnClickListener(this);
    }

    /**
     * 初始化action bar
     */
    private void initActionBar() {
	View view = LayoutInflater.from(this).inflate(
		R.layout.customed_login_actionbar, null);
	actionBar = getSupportActionBar();
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(false);
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setDisplayShowHomeEnabled(false);
	actionBar.setCustomView(view, new ActionBar.LayoutParams(
		ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	finish = (Button) view.findViewById(R.id.bt_actionbar);
	back = (ImageView) view.findViewById(R.id.iv_register_back);// 返回键
	title = (TextView) view.findViewById(R.id.tv_actionbar_title);
	back.setVisibility(View.VISIBLE);
	back.setOnClickListener(this);
	finish.setOnClickListener(this);
	title.setText(R.string.update_members);
    }
    @Override
    protected int getContentViewId() {
	return R.layout.activity_update_members;
    }
    /**
     * 拉取所有的学校信息
     */
    private void getSchools() {
	final String schoolUrl = AppInitialize.getWebUrlProvider()
		.getAllSchoolUrl();
	addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>() {

	    @Override
	    protected Map<String, Object> doInBackground(Void... params)
		    throws Exception {
		// The school list request sends no body (null map).
		String response = HTTPUtil.postJSON(schoolUrl, null);
		return JSONUtil.json2Obj(response, Map.class);

	    }

	    @Override
	    protected void onSuccess(Map<String, Object> t) throws Exception {
		super.onSuccess(t);
		if ((t.get("resultCode")).equals(AppConst.WEB_RTNCODE_SUCCESS)) {
		    // The list is refilled in place, so a wheel already built on it shows the new schools.
		    schools.clear();
		    schools.addAll((List<Map<String, Object>>) t.get("schoolInfo"));
		    for (Map<String, Object> map : schools) {
			// 缓存所有的学校信息
			AppInitializeDB.getInstance().saveSchoolsMap(map);
		    }
		} else {// 服务器返回错误信息
		    Toast.makeText(UpdateMembersActivity.this, "网络连接异常，获取数据失败",
			    Toast.LENGTH_SHORT).show();
		}
	    }

	    @Override
	    protected void onException(Exception e) {
		Toast.makeText(UpdateMembersActivity.this, "网络连接异常，获取数据失败",
			Toast.LENGTH_SHORT).show();
	    }
	}, new Void[0]);

    }
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.update_school:
	    // 展示popWindow
	    showPopupWindow();
	    break;
	case R.id.iv_register_back:// 后退
	    finish();
	    break;
	case R.id.bt_actionbar:
	    if (StringUtils.isEmpty(schoolId)) {
		Toast.makeText(UpdateMembersActivity.this,
			getString(R.string.school_hint), Toast.LENGTH_SHORT)
			.show();
		return;
	    }
	    // Trimmed before the check, e.g. "  ab12 " becomes "ab12"; a key of spaces only becomes
	    // empty and is rejected.
	    this.key = mSchoolPassword.getText().toString().trim();
	    if (StringUtils.isEmpty(this.key)) {
		Toast.makeText(UpdateMembersActivity.this,
			getString(R.string.school_hint), Toast.LENGTH_SHORT)
			.show();
		return;
	    }

	    activeAccount();
	    break;
	default:
	    break;
	}

    }
    /**
     * 学生开通账号
     */
    private void activeAccount() {
	// Shown before the task starts and dismissed in both onSuccess and onException.
	dialog = ProgressDialog.show(UpdateMembersActivity.this, null, "正在提交......");
	addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

	    @Override
	    protected Map<?, ?> doInBackground(String... params)
		    throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// getLoginInfo() is dereferenced without a check, so submitting requires an active login.
		map.put("token", LoginManager.getLoginInfo().getToken());
		map.put("schoolId", schoolId);
		map.put("key", key);
		String response = HTTPUtil
			.postJSON(AppInitialize.getWebUrlProvider()
				.getActiveAccountUrl(), map);
		return JSONUtil.json2Obj(response, Map.class);

	    }

	    @Override
	    protected void onSuccess(Map<?, ?> t) throws Exception {
		super.onSuccess(t);
		dialog.dismiss();
		// resultCode must be a String in the reply, or this cast throws.
		String responseCode = (String) t.get("resultCode");
		if (responseCode.equals(AppConst.WEB_RTNCODE_SUCCESS)) {
		    // 将是否为vip的状态保存到本地
		    LoginManager.getLoginInfo().setIsVip("1");
		    // The cached login JSON is rewritten after the flag changes, so the stored copy
		    // matches the in-memory login.
		    SharedPreferencesUtil.cacheLoginJsonInfo(JSONUtil
			    .obj2Json(LoginManager.getLoginInfo()));
		    Toast.makeText(UpdateMembersActivity.this,
			    getString(R.string.update_members_success),
			    Toast.LENGTH_SHORT).show();
		    finish();
		} else if (responseCode.equals(AppConst.WEB_RTNCODE_INVALID_ACTIVATION_CODE)) {
		    // An invalid activation code gets its own message; every other failure code gets the
		    // generic one.
		    showAlertDialog(R.string.school_password_error);// 提示错误信息
		} else {
		    showAlertDialog(R.string.update_members_error);// 提示错误信息
		}
	    }

	    @Override
	    protected void onException(Exception e) {
		dialog.dismiss();
		if (e instanceof AppWebException) {
		    // Only network errors show a toast; every exception is then passed on to the base
		    // onException.
		    if (AppWebException.Error.NETWORK_ERROR == ((AppWebException) e)
			    .getErrorType()) {
			Toast.makeText(
				UpdateMembersActivity.this,
				getResources().getString(
					R.string.network_not_available),
				Toast.LENGTH_SHORT).show();
		    }
		}
		super.onException(e);
	    }
	}, new String[0]);
    }
    /**
     * 展示学校选择弹窗
     */
    private void showPopupWindow() {
	// The popup and wheel are built on the first tap and reused afterwards.
	if (window == null) {
	    View view = LayoutInflater.from(this).inflate(
		    R.layout.register_school_selector, null);
	    window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
	    wheelView = (WheelView) view.findViewById(R.id.register_school);
	    // Setting a background drawable lets outside touches and the back key dismiss the popup on
	    // older Android releases.
	    window.setBackgroundDrawable(new BitmapDrawable());
	    window.setOutsideTouchable(true);
	    window.setFocusable(true);
	    // Guards get(0): with an empty list the name field and schoolId are left unchanged.
	    if (!schools.isEmpty()) { // 防止数据为空，出现异常
		mSchoolName.setText((String) schools.get(0).get("schoolName"));
		schoolId = (String) schools.get(0).get("schoolId");
	    }
	    wheelView.setAdapter(new ArrayWheelAdapter<Map<String, Object>>(
		    schools));
	    wheelView.setCyclic(false);// 是否循环
	    wheelView.setCurrentItem(0);
	    wheelView.addScrollingListener(new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		    // The fields follow the wheel index when scrolling stops, e.g. index 2 selects the
		    // third school in the list.
		    mSchoolName.setText((String) schools.get(
			    wheelView.getCurrentItem()).get("schoolName"));
		    schoolId = (String) schools.get(wheelView.getCurrentItem())
			    .get("schoolId");

		}
	    });
	} else if (!schools.isEmpty()) {
	    // On later openings the fields are set again from the wheel's current index, so they show
	    // the first school straight away even if the user never scrolls.
	    mSchoolName.setText((String) schools.get(wheelView.getCurrentItem())
		    .get("schoolName"));
	    schoolId = (String) schools.get(wheelView.getCurrentItem()).get(
		    "schoolId");
	}
	// Anchored to the name field's window and pinned to its bottom edge with no offset.
	window.showAtLocation(mSchoolName, Gravity.BOTTOM, 0, 0);
    }
}
