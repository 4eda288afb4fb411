/*
 * Shows a pull-to-refresh list of ads read from the local database, three rows per page. Pulling
 * down runs a background request that sends the stored update stamp, saves the returned ads to the
 * database and reloads the first page. Pulling up appends the next page from the database without
 * touching the network. Tapping an ad of type "1" fetches course details and opens the video
 * player, and type "2" opens a web page; both requests run through MainActivity.addAsyncTask, and
 * their onSuccess callbacks update mData and the adapter.
 */
package com.bririfen.cartech.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.adapter.LatestAdapter;
import com.bririfen.cartech.bean.AdDataInfo;
import com.bririfen.cartech.bean.SysAdInfo;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.pullableview.PullToRefreshLayout;
import com.bririfen.cartech.pullableview.PullableListView;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.DensityUtil;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestFragment extends Fragment implements AdapterView.OnItemClickListener {
    
	private MainActivity mActivity;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	private String lastUpdateTime = "0000";
	private int page = 0;
	/**
	 * Rows per database page, used for the first load, for each load-more step and for the reload
	 * after a refresh.
	 */
	private int pageSize = 3;
    private LatestAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<SysAdInfo> mData = new ArrayList<SysAdInfo>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a MainActivity, whose addAsyncTask,
		// openActivity and showAlertDialog it relies on.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_latest, container, false);
		mListView = (PullableListView) v.findViewById(R.id.latest_listview);
		mData = AppInitializeDB.getInstance().getAdDataList(pageSize, 0);
		// Image size follows screen width less 40dp; if dip2px(40) gives 120 px on a 1080 px
		// screen, width is 960 and height (int)(960*0.465) = 446.
		int screnWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mActivity, 40);
		int screnHeight = (int) (screnWidth*0.465);
		mAdapter= new LatestAdapter(mActivity, mData, screnWidth, screnHeight);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		
		mRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// getAdList only queues a background task, so refreshFinish runs at once and the
				// list changes later when the task succeeds.
				getAdList();
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The offset is the number of rows already shown, e.g. with 3 shown the next call
				// asks for rows 3 to 5; an empty result leaves the list unchanged.
				List<SysAdInfo> list = AppInitializeDB.getInstance().getAdDataList(pageSize, mData.size());
				if (!list.isEmpty()) {
					mData.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		return v;
	}

	/**
     * 获取广告列表数据
     */
    public void getAdList() {
    	// The stamp is taken before the request starts and is stored only after a successful
    	// reply.
    	final String time = DateUtil.getSystemTimestamp();
    	mActivity.addAsyncTask(new SafeAsyncTask<String, Void, AdDataInfo>() {
            @Override
            protected AdDataInfo doInBackground(String... params) throws Exception {
                // Runs off the main thread; the token is added only when a user is logged in, and
                // the stamp from the last successful fetch is always sent.
                String adListUrl = AppInitialize.getWebUrlProvider().getAdListUrl();
                Map<String, Object> map = new HashMap<String, Object>();
                if (LoginManager.getLoginInfo() != null) {
                	map.put("token", LoginManager.getLoginInfo().getToken());
                }
                map.put("lastUpdateTime", SharedPreferencesUtil.getLastUpdateTime());
                String json = HTTPUtil.postJSON(adListUrl, map);
                return JSONUtil.json2Obj(json, AdDataInfo.class);
            }

            @Override
            protected void onSuccess(AdDataInfo t) throws Exception {
                super.onSuccess(t);
                // Saved only when the ads were received, so a failed request is asked again.
                if (t.getResultCode().equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                	SharedPreferencesUtil.saveLastUpdateTime(time);
                	// Each returned ad is written to the database before the first page is read
                	// back, so the list shows saved data.
                	for (SysAdInfo info : t.getAdData()) {
                		AppInitializeDB.getInstance().saveAdDataMap(info);
					}
                	mData.clear();
                	// Reloading resets the list to one page, so the next load-more starts again at
                	// offset pageSize.
                	mData = AppInitializeDB.getInstance().getAdDataList(pageSize, 0);
                	// The adapter must get the new list before being notified, or it would keep
                	// drawing the list just cleared.
                	mAdapter.setmData(mData);
                	mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }
        }, new String[] {});
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mData directly, the same list the adapter draws.
		SysAdInfo info = mData.get(position); 
		// Type "1" opens a course video and "2" a web page; any other type does nothing.
		if (info.getType().equals("1")) {
			getVideoInfo(info.getCourseId());
		}else if (info.getType().equals("2")) {
			Bundle bundle = new Bundle();
			// The page address is the string resource R.string.Url with the ad's href appended.
			bundle.putString("url", AppInitialize.getAppContext().getResources().getString(R.string.Url) + info.getHref());
			bundle.putString("title", info.getTitle());
			mActivity.openActivity(WebViewActivity.class, bundle);
		}
	}
	
	/**
	 * Asks the server for the course's details and, on success, passes them to
	 * VideoPlayerActivity.
	 */
	private void getVideoInfo(final String courseId) {
    	mActivity.addAsyncTask(new SafeAsyncTask<String, Void, Map<String, Object>>() {
			@Override
            protected Map<String, Object> doInBackground(String... params) throws Exception {
				String getCourseInfoUrl = AppInitialize.getWebUrlProvider().getCourseInfoUrl();
                Map<String, Object> map = new HashMap<String, Object>();
                if (LoginManager.getLoginInfo() != null) {
                	map.put("token", LoginManager.getLoginInfo().getToken());
                }
                map.put("courseId", courseId);
                String json = HTTPUtil.postJSON(getCourseInfoUrl, map);
                
                // The reply is read as a raw map, so every field below is fetched by key and cast.
                return JSONUtil.json2Obj(json,Map.class);
            }
			
			@Override
			protected void onSuccess(Map<String, Object> t) throws Exception {
				super.onSuccess(t);
				if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					Bundle bundle = new Bundle();
					bundle.putString("courseName", (String) t.get("courseName"));
					bundle.putString("partType", (String) t.get("partType"));
					bundle.putString("partModel", (String) t.get("partModel"));
					bundle.putString("catalogId", (String) t.get("catalogId"));
					bundle.putString("videoPath", (String) t.get("videoPath"));
					// Counts arrive as strings and become 0 when missing, e.g. "12" gives 12.
					bundle.putInt("playTimes", t.get("playTimes") == null ? 0:Integer.parseInt((String)t.get("playTimes")));
					bundle.putInt("agreeTimes", t.get("agreeTimes") == null? 0:Integer.parseInt((String)t.get("agreeTimes")));
					bundle.putString("courseDesc", (String) t.get("courseDesc"));
					// courseId comes from the argument, not from the reply.
					bundle.putString("courseId", courseId);
					bundle.putString("pptPath", (String) t.get("pptPath"));
					mActivity.openActivity(VideoPlayerActivity.class,bundle);
				}else{
					// Known failure codes get their own message; any other code is reported as a
					// network problem.
					int failMsg;
					if(t.get("resultCode").equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)){
						failMsg = R.string.no_right_to_view_the;
					}else if(t.get("resultCode").equals(AppConst.WEB_RTNCODE_NO_DATA)){
						failMsg = R.string.to_query_the_resource_does_not_exist;
					}else {
						failMsg = R.string.abnormal_network_connection;
					}
					mActivity.showAlertDialog(failMsg);
				}
			}
			
			@Override
            protected void onException(Exception e) {
                // Network errors produce a toast; other failures are shown as a failed fetch.
                if (e instanceof AppWebException) {
                    // Only NETWORK_ERROR returns early with a toast; other kinds such as
                    // PARAM_ERROR fall through to the dialog.
                    if (AppWebException.Error.NETWORK_ERROR.equals(((AppWebException) e).getErrorType())) {
                    	Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
                    	return;
                    }
                }
                mActivity.showAlertDialog(R.string.abnormal_network_connection);
            }
		}, new String[] {});
    }

}
