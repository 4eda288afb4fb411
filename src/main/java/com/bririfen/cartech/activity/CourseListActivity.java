/*
 * Shows the courses of one category and, on a tap, asks the server for that course's details
 * before opening VideoPlayerActivity. The list and the title string resource arrive as the extras
 * "courseInfo" and "titleId". The detail request runs as a SafeAsyncTask registered through
 * addAsyncTask, so it is cancelled if the screen is destroyed. A progress dialog covers the
 * request and is dismissed on success or on exception, and any result code other than success
 * selects an alert message.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.adapter.ProdcourseAdapter;
import com.bririfen.cartech.bean.CourseInfo;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程列表页：首页某一分类下的课程，点击后获取课程详情并播放
 */
public class CourseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * This is the same list handed to the adapter, so a row position indexes it directly in
	 * onItemClick.
	 */
	private List<CourseInfo> courses;

	/**
	 * Kept in a field so the task callbacks can dismiss it; each tap replaces it with a new
	 * dialog.
	 */
	private ProgressDialog dialog;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_course_list;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The extras must be present; the list is read as Parcelables, which CourseInfo
		// implements.
		courses = bundle.getParcelableArrayList("courseInfo");
		getBackActionbar(getString(bundle.getInt("titleId")));
		ListView listView = (ListView) findViewById(R.id.course_list_listview);
		listView.setAdapter(new ProdcourseAdapter(this, courses));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getCoursesInfos(courses.get(position).getCourseId());
	}

	/**
	 * 获取课程详情信息，成功后打开播放页
	 */
	private void getCoursesInfos(final String courseId) {
		dialog = ProgressDialog.show(this, null, "正在获取数据，请稍后...");
		addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(Void... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				// 已登录时带上token
				if (null != LoginManager.getLoginInfo()) {
					map.put("token", LoginManager.getLoginInfo().getToken());
				}
				map.put("courseId", courseId);
				String responseString = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getCourseInfoUrl(), map);
				// The response is parsed into a raw Map, so every value below is cast to String
				// before use.
				return JSONUtil.json2Obj(responseString, Map.class);
			}

			@Override
			protected void onSuccess(Map<String, Object> t) throws Exception {
				super.onSuccess(t);
				dialog.dismiss();
				if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					Intent intent = new Intent(CourseListActivity.this, VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("courseName", (String) t.get("courseName"));
					bundle.putString("partType", (String) t.get("partType"));
					bundle.putString("partModel", (String) t.get("partModel"));
					bundle.putString("catalogId", (String) t.get("catalogId"));
					bundle.putString("videoPath", (String) t.get("videoPath"));
					// A missing count becomes 0; otherwise the string is parsed, e.g. "42" gives
					// 42. A count sent as a non-numeric string throws, and that exception reaches
					// onException.
					bundle.putInt("playTimes", t.get("playTimes") == null ? 0 : Integer.parseInt((String) t.get("playTimes")));
					bundle.putInt("agreeTimes", t.get("agreeTimes") == null ? 0 : Integer.parseInt((String) t.get("agreeTimes")));
					bundle.putString("courseDesc", (String) t.get("courseDesc"));
					// The course id comes from the tapped row, not from the response.
					bundle.putString("courseId", courseId);
					bundle.putString("pptPath", (String) t.get("pptPath"));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Two result codes get their own messages, no viewing right and no data; any
					// other code shows the network-error text.
					int failMsg;
					if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)) {
						failMsg = R.string.no_right_to_view_the;
					} else if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_NO_DATA)) {
						failMsg = R.string.to_query_the_resource_does_not_exist;
					} else {
						failMsg = R.string.abnormal_network_connection;
					}
					showAlertDialog(failMsg);
				}
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				// Only a network error gives feedback. Any other exception, including one thrown
				// in onSuccess, only closes the progress dialog.
				if (e instanceof AppWebException
						&& AppWebException.Error.NETWORK_ERROR.equals(((AppWebException) e).getErrorType())) {
					Toast.makeText(CourseListActivity.this, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
