/*
 * Hosts the four-tab home screen: a DefinedViewPager filled by DefinedFragmentAdapter, four
 * DefinedButtonView tabs that switch pages without animation, and a custom action bar whose title
 * and scan/history icons follow the current page. initView reads optional "type" and "count"
 * extras from the launching intent, and a nonzero count shows a badge that stays until the third
 * tab is tapped. On each resume, on API 23 or later with a target of 23 or later, the listed
 * permissions are checked through reflection and any denied ones are requested once per instance.
 * On stop, every MainFragment in the fragment manager has getBannerInfo and getColumnInfo called
 * on it.
 */
package com.bririfen.cartech.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.adapter.DefinedFragmentAdapter;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.defineview.BadgeTextView;
import com.bririfen.cartech.defineview.DefinedButtonView;
import com.bririfen.cartech.defineview.DefinedViewPager;
import com.bririfen.cartech.fragment.MainFragment;
import com.bririfen.cartech.initialize.AppInitializeDB;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 主界面Activity*/
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private DefinedViewPager vp;
	private DefinedButtonView main;
	private DefinedButtonView latest;
	private DefinedButtonView my;
	private DefinedButtonView classlibrary;
	private View view;
	private BadgeTextView mBadgeTextView;
	/**
	 * Opaque ARGB colour (0xff alpha) painted on the selected tab's icon; resetIconAndColor paints
	 * the others with c_debtn_before.
	 */
	private int blueColor=0xff0a7bbf;
	private ImageView scan;
	private ImageView historicalRecord;
	private TextView title;
	private View actionBarView;
	private LinearLayout overflow;
	/**
	 * Starts empty so getType never returns null when the activity starts without extras; an
	 * extras bundle lacking "type" still sets it to null, since Bundle.getString returns null for
	 * a missing key.
	 */
	private String type="";
	/**
	 * Stays 0 without extras, and 0 hides the badge in initView.
	 */
	private int count=0;
	private String courseId;
	
	/**
	 * Cleared only once a request has actually been sent, so onResume does not ask again when the
	 * user returns from the system dialog; a recreated activity starts with true and asks again.
	 */
	private boolean isNeedCheck = true;
	private static final int PERMISSON_REQUESTCODE = 0;
	protected String[] needPermissions = {
		//允许程序访问有关GSM网络信息的信息
		Manifest.permission.ACCESS_NETWORK_STATE,
		//允许程序访问Wi-Fi网络状态信息
		Manifest.permission.ACCESS_WIFI_STATE,
	    //允许程序写入外部存储,如SD卡上写文件
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		//允许程序读取外部存储,如SD卡上读取示例
		Manifest.permission.READ_EXTERNAL_STORAGE,
		//允许程序打开网络套接字
		Manifest.permission.INTERNET,
		//允许程序使用照相机
		Manifest.permission.CAMERA,
		//允许应用程序拨打电话，而无需通过拨号器用户界面来让用户确认拨打操作
		Manifest.permission.CALL_PHONE};
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// initActionbar must run first, because initView ends with setActionbarTitle, which writes
		// into the title, scan and history views found there.
		initActionbar();
		initView();
	}

	private void initActionbar() {
		actionBarView = getCustomedActionbar();
		title = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
		overflow = (LinearLayout) actionBarView.findViewById(R.id.ll_actionbar);
		scan = (ImageView) actionBarView.findViewById(R.id.actionbar_scan);
		historicalRecord = (ImageView) actionBarView
				.findViewById(R.id.actionbar_historical_record);
		historicalRecord.setImageResource(R.drawable.history);
		scan.setOnClickListener(this);
		scan.setBackgroundResource(R.drawable.main_scan);
		historicalRecord.setOnClickListener(this);
	}

	/**
	 * Returns the ll_actionbar container found in initActionbar; it is null before doOnCreate has
	 * run.
	 */
	public LinearLayout getOverflow() {
		return overflow;
	}
	@Override
	protected void doOnStop() {
		super.doOnStop();
		// The null check covers a fragment manager that has no fragment list yet, so the loop only
		// runs when fragments exist.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments!=null){
		for (Fragment f : fragments) {
			if(f instanceof MainFragment){
			((MainFragment) f).getBannerInfo();
			((MainFragment) f).getColumnInfo();
		}
		}
		
	}
	}
	private void initView() {
		vp = (DefinedViewPager) findViewById(R.id.vp_main);
		main = (DefinedButtonView) findViewById(R.id.dbv_main);
		latest = (DefinedButtonView) findViewById(R.id.dbv_latest);
		my = (DefinedButtonView) findViewById(R.id.dbv_my);
		classlibrary=(DefinedButtonView) findViewById(R.id.dbv_class_library);
		view=findViewById(R.id.view_bg);
		mBadgeTextView=new BadgeTextView(this, view);
		mBadgeTextView.setBadgePosition(BadgeTextView.Position.TOP_RIGHT);
		
		vp.setAdapter(new DefinedFragmentAdapter(
				getSupportFragmentManager()));
		// Lets the pager keep up to two pages on each side of the current one; from page 0, pages
		// 1 and 2 are retained and page 3 may be released.
		vp.setOffscreenPageLimit(2);
		vp.setCurrentItem(0);
		main.setOnClickListener(this);
		latest.setOnClickListener(this);
		my.setOnClickListener(this);
		classlibrary.setOnClickListener(this);
		// With extras present, a missing key yields null for type and 0 for count, by Bundle's
		// defaults.
		if(null!=getIntent().getExtras()){
			type=getIntent().getExtras().getString("type");
			count=getIntent().getExtras().getInt("count");
		}
		// Example: a count of 3 shows the badge text "3"; a count of 0 hides it.
		if(0!=count){
			mBadgeTextView.setBadgeText(String.valueOf(count));
			mBadgeTextView.showBadge();
		}
		else{
			mBadgeTextView.hideBadge();
		}
		setActionbarTitle();
		//初始化学校列表
		AppInitializeDB.getInstance();
	}

	private void setActionbarTitle() {
		// Page indices match the tab cases in onClick: 0 main, 1 class library, 2 latest, 3 my.
		// Only page 0 shows the scan and history icons, and any other index leaves the bar
		// unchanged.
		switch (vp.getCurrentItem()) {
		case 0:
			title.setText(R.string.main);
			scan.setVisibility(View.VISIBLE);
			historicalRecord.setVisibility(View.VISIBLE);
			break;
		case 1:
			scan.setVisibility(View.GONE);
			historicalRecord.setVisibility(View.GONE);
			title.setText(R.string.class_library);
			break;
		case 2:
			scan.setVisibility(View.GONE);
			historicalRecord.setVisibility(View.GONE);
			title.setText(R.string.message);
			break;
		case 3:
			title.setText(R.string.personal_information);
			scan.setVisibility(View.GONE);
			historicalRecord.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	private void checkPermissions(String... permissions) {
	try {
		// Runtime permissions apply only on API 23 (M) or later when the app also targets 23 or
		// later; otherwise nothing is requested here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&& getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			List<String> needRequestPermissonList = findDeniedPermissions(permissions);
			if (null != needRequestPermissonList&& needRequestPermissonList.size() > 0) {
				String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
				// requestPermissions is looked up by reflection with request code 0. Any lookup or
				// invocation failure is swallowed by the catch below, so isNeedCheck stays true
				// and the check repeats on the next resume.
				Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
				method.invoke(this, array, PERMISSON_REQUESTCODE);
				// 只申请一次，拒绝后回到本画面时不再申请
				isNeedCheck = false;
				}
			}
			}catch(Throwable e){
			}
	}
	/**
	* 获取权限集中需要申请权限的列表
	*/
	private List<String> findDeniedPermissions(String[] permissions) {
	// Stays empty below API 23 or with a target below 23, so checkPermissions then requests
	// nothing.
	List<String> needRequestPermissonList = new ArrayList<String>();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	int targetSdkVersion = getApplicationInfo().targetSdkVersion;
	try {
	if (targetSdkVersion >= Build.VERSION_CODES.M) {
	for (String perm : permissions) {
	Method checkSelfMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
	Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",new Class[]{String.class});
	// A permission is listed when checkSelfPermission does not report it granted, or when
	// shouldShowRequestPermissionRationale returns true. An exception at any point ends the loop,
	// and the permissions collected so far are returned.
	if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED|| (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
	needRequestPermissonList.add(perm);
	}
	}
	}
	} catch (Throwable e) {
	}
	}
	return needRequestPermissonList;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume until isNeedCheck is cleared; checkPermissions repeats the version
		// checks itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&isNeedCheck){
		checkPermissions(needPermissions);
			}
		}
		}
	@Override
	public void onClick(View v) {
		// Each tab case resets all four tabs to their unselected icon and colour, highlights the
		// tapped tab, jumps to its page without smooth scrolling, and then refreshes the action
		// bar. That order matters, because setActionbarTitle reads vp.getCurrentItem.
		switch (v.getId()) {
		case R.id.dbv_main:
			resetIconAndColor();
			main.setIconColor(blueColor);
			main.setIcon(R.drawable.main_after);
			vp.setCurrentItem(0, false);
			setActionbarTitle();
			break;
		case R.id.dbv_class_library:
			resetIconAndColor();
			classlibrary.setIconColor(blueColor);
			classlibrary.setIcon(R.drawable.class_library_select);
			vp.setCurrentItem(1, false);
			setActionbarTitle();
			break;
		case R.id.dbv_latest:
			// Tapping the latest tab clears the badge for good in this activity, since showBadge
			// is only called from initView.
			if(mBadgeTextView.isBadgeShown()){
				mBadgeTextView.hideBadge();
			}
			resetIconAndColor();
			latest.setIconColor(blueColor);
			latest.setIcon(R.drawable.latest_select);
			vp.setCurrentItem(2, false);
			setActionbarTitle();
			break;
		case R.id.dbv_my:
			resetIconAndColor();
			my.setIconColor(blueColor);
			my.setIcon(R.drawable.my_after);
			vp.setCurrentItem(3, false);
			setActionbarTitle();
			break;
		case R.id.actionbar_historical_record:
			// The history screen needs login info; when there is none, an alert is shown instead.
			if(LoginManager.getLoginInfo()!=null){
				 this.openActivity(HisCoursesActivity.class);
			}else{
				showAlertDialog(R.string.currently_not_logged_in);
			}
			break;
		case R.id.actionbar_scan:
			openActivity(ScanActivity.class);
			break;
		default:
			break;
		}
	}

	private void resetIconAndColor() {
		main.setIcon(R.drawable.main_before);
		main.setIconColor(getResources().getColor(R.color.c_debtn_before));
		latest.setIcon(R.drawable.latest_unchecked);
		latest.setIconColor(getResources().getColor(R.color.c_debtn_before));
		my.setIcon(R.drawable.my_before);
		my.setIconColor(getResources().getColor(R.color.c_debtn_before));
		classlibrary.setIconColor(getResources().getColor(R.color.c_debtn_before));
		classlibrary.setIcon(R.drawable.class_library_unchecked);
	}
	
	public View getMainActionBarView() {
		return actionBarView;
	}
	/**
	 * type holds the intent's "type" extra unless setType replaces it; courseId stays null until
	 * setCourseId is called.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
}
