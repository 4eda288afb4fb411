/*
 * Home screen fragment with an auto-advancing banner carousel, four category buttons and a
 * two-column grid of recommended courses. On first view creation, initView fills the carousel and
 * grid from rows already stored in AppInitializeDB, then two background requests fetch fresh
 * lists, rewrite those rows and post message 1 or 2 to the handler. The handler then rebuilds the
 * carousel or grid from the database. Message 0 runs the carousel's timed auto-advance. A category
 * tap or grid tap sends a request under a progress dialog and, on success, opens the course list
 * or the video player.
 */
package com.bririfen.cartech.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.CourseListActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.VideoPlayerActivity;
import com.bririfen.cartech.adapter.MyGridViewAdapter;
import com.bririfen.cartech.adapter.ViewPagerAdapter;
import com.bririfen.cartech.bean.CourseInfo;
import com.bririfen.cartech.bean.CourseReturn;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.defineview.MyViewPager;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DensityUtil;
import com.bririfen.cartech.utils.FileUtils;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for the four category TextViews and its own item listener
 * for the recommendation grid.
 */
public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onAttach; onCreateView and every task callback depend on it, so the host must be a
	 * MainActivity.
	 */
	private MainActivity mActivity;

	/**
	 * Kept across view re-creation so the layout, listeners and requests are set up only once per
	 * fragment instance.
	 */
	private View mView;
	private MyViewPager mViewPager;
	/** 轮播条Layout */
	private LinearLayout mLayout;
	/** 首页推荐Layout */
	private GridView mGridView;
	/** 发动机汽修 */
	private TextView mEngine;
	/** 电气 */
	private TextView mElectricAppliance;
	/** 车身底盘*/
	private TextView mChassis;
	/** 新能源 */
	private TextView mNewEnergy;
	/** ProgressDialog */
	private ProgressDialog dialog;

	/**
	 * Kept so getBannerInfo and getColumnInfo start a new request only when the previous one of
	 * the same kind is absent or done.
	 */
	private SafeAsyncTask<Void, Void, Boolean> bannerTask;
	private SafeAsyncTask<String, Void, Boolean> columnTask;

	/** 轮播条List */
	private List<Map<String, String>> bannerList = new ArrayList<Map<String, String>>();
	/** 轮播条图片 */
	private List<ImageView> imageList = new ArrayList<ImageView>();
	/** 推荐Info */
	private List<Map<String, String>> rcmInfoList = new ArrayList<Map<String, String>>();

	/** RcmList Util */
	private MyGridViewAdapter mGridViewAdapter;
	/** 图片加载类 */
	private ImageLoader imageLoader;
	/** ViewPagerAdapter */
	private ViewPagerAdapter mViewPageAdapter;
	/** 轮播imageOptions */
	private DisplayImageOptions options;
	/** 屏幕宽 */
	private int screnWidth;
	/** 环绕选中*/
	private int selectPosition = 0;

	/**
	 * 轮播条及推荐教程刷新Handler
	 */
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that built the fragment, so the background tasks can
		// post here to touch views.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Auto-advance needs at least two banners and the fragment still in its activity.
				// Each tick schedules the next one 4 seconds later, so the loop keeps itself going.
				if (bannerList.size() > 1 && isAdded()) {
					// The pager position is not a banner index; page-change handling reduces it
					// modulo the image count, so adding one just moves to the next banner and
					// wraps from the last to the first.
					int currentItem = mViewPager.getCurrentItem();
					currentItem += 1;
					mViewPager.setCurrentItem(currentItem);
					sendEmptyMessageDelayed(0, 4000);
					mViewPager.setCanScroll(true);
				} else {
					// 轮播条不足两张
					mViewPager.setCurrentItem(0);
					mViewPager.setCanScroll(false);
				}
				break;

			// Posted by the banner task after the database rows were replaced. It rebuilds the
			// pages and dots from those rows, then restarts auto-advance 2 seconds later, since
			// the task removed any pending message 0.
			case 1:
				// Banner
				bannerList = AppInitializeDB.getInstance().getAllBannerInfo();
				// Passing false keeps the dot at selectPosition highlighted rather than resetting
				// it to the first banner.
				initImageView(bannerList, false);
				mViewPager.removeAllViews();
				mViewPageAdapter.setList(bannerList, imageList);
				mViewPageAdapter.notifyDataSetChanged();
				sendEmptyMessageDelayed(0, 2000);
				break;

			// Posted by the recommendation task. A new adapter is built on the list just read, so
			// onItemClick's lookup in rcmInfoList indexes the same rows the grid shows.
			case 2:
				// 推荐教程
				rcmInfoList.clear();
				rcmInfoList = AppInitializeDB.getInstance().getAllRcmInfo();
				mGridViewAdapter = new MyGridViewAdapter(mActivity, rcmInfoList, screnWidth, (int) (screnWidth * 0.7));
				mGridView.setAdapter(mGridViewAdapter);
				// The grid is re-measured to its full content height each time its data changes.
				MainFragment.setListViewHeightBasedOnChildren(mGridView);
				mGridViewAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host to MainActivity; any other host activity throws ClassCastException here.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// A cached view may still belong to the previous container, and a View can have only one
		// parent, so it is detached before being returned again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_main, container, false);
			mViewPager = (MyViewPager) mView.findViewById(R.id.fragment_viewpager);
			mLayout = (LinearLayout) mView.findViewById(R.id.fragment_layout);
			mGridView = (GridView) mView.findViewById(R.id.fragment_gridview);
			mEngine = (TextView) mView.findViewById(R.id.fragment_engine);
			mElectricAppliance = (TextView) mView.findViewById(R.id.fragment_electric_appliance);
			mChassis = (TextView) mView.findViewById(R.id.fragment_chassis);
			mNewEnergy = (TextView) mView.findViewById(R.id.fragment_new_energy);

			mElectricAppliance.setOnClickListener(this);
			mEngine.setOnClickListener(this);
			mNewEnergy.setOnClickListener(this);
			mChassis.setOnClickListener(this);
			mGridView.setOnItemClickListener(this);

			// Banner pictures are cached in memory and on disk; the default photo is shown while
			// loading, for an empty URI and on failure.
			imageLoader = ImageLoader.getInstance();
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			options = builder.showImageOnLoading(R.drawable.default_photo)
					.showImageForEmptyUri(R.drawable.default_photo).showImageOnFail(R.drawable.default_photo)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			
			// Order matters: initView creates the pager adapter and the first handler message
			// before the requests can post messages 1 and 2.
			initView();
			getBannerInfo();
			getColumnInfo();
		}

		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		return mView;
	}

	@Override
	public void onClick(View v) {
		// Each category sends its prodType code, "1" to "4", and passes its title string resource
		// on to the course list screen.
		switch (v.getId()) {
		case R.id.fragment_engine:
			getProdcourse("1", R.string.engine);
			break;

		case R.id.fragment_electric_appliance:
			getProdcourse("2", R.string.electric_appliance);
			break;

		case R.id.fragment_chassis:
			getProdcourse("3", R.string.chassis);
			break;

		case R.id.fragment_new_energy:
			getProdcourse("4", R.string.new_energy);
			break;
		}
	}

	/**
	 * 请求获取Banner信息
	 */
	public void getBannerInfo() {
		// Runs on a background thread. It fetches the banner list, and when resultCode matches the
		// success constant and the list is non-empty, it replaces all stored banners and clears
		// the Banner folder under the app's files directory.
		if (bannerTask == null || bannerTask.isDone()) {
			bannerTask = new SafeAsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) throws Exception {
					String responseData = HTTPUtil.get(AppInitialize.getWebUrlProvider().getIndexBannerUrl(), null);
					Map<?, ?> responseMap = JSONUtil.json2Obj(responseData, Map.class);
					if (responseMap != null && responseMap.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
						List<Map<String, String>> banners = (List<Map<String, String>>) responseMap.get("bannerInfo");
						if (banners != null && !banners.isEmpty()) {
							
							// Old rows are deleted before the new ones are saved, so the stored
							// list always equals the latest non-empty response.
							AppInitializeDB.getInstance().deleteAllBannerInfo();
							
							String path = mActivity.getFilesDir() + "/Banner";
							FileUtils.deleteFile(new File(path));
							
							for (int i = 0; i < banners.size(); i++) {
								Map<String, String> map = banners.get(i);
								
								String picUrl, orderBy, href;
								Map<String, String> bannerMap = new HashMap<String, String>();
								
								// Missing advertHref or picPath values are stored as empty strings
								// so later map lookups get "" rather than null.
								picUrl = map.get("picPath");
								orderBy = map.get("orderBy");
								href = map.get("advertHref");
								
								bannerMap.put("orderBy", orderBy);
								
								if (TextUtils.isEmpty(href)) {
									bannerMap.put("advertHref", "");
								} else {
									bannerMap.put("advertHref", href);
								}
								
								if (TextUtils.isEmpty(picUrl)) {
									bannerMap.put("picPath", "");
								} else {
									File file = new File(path, picUrl.substring(picUrl.lastIndexOf("/") + 1));
									
									// getResources throws IllegalStateException once the fragment
									// is detached from its activity; the banner is then kept with
									// an empty picture path.
									try {
										// The stored picture path is the server base URL string
										// resource followed by the relative picPath from the
										// response.
										bannerMap.put("picPath", getResources().getString(R.string.Url) + picUrl);
									} catch (Exception e) {
										
										bannerMap.put("picPath", "");
									}
									
								}
								
								AppInitializeDB.getInstance().saveBannerInfo(bannerMap);
								
							}
							
							// Pending auto-advance ticks are dropped before message 1, which posts
							// its own tick; otherwise two advance loops could run together.
							handler.removeMessages(0);
							handler.sendEmptyMessage(1);
						
						} else {
							
							// onSuccess shows the message on the main thread.
							return false;
						}
						
						return true;
					}
					return false;
				}

				@Override
				protected void onSuccess(Boolean b) throws Exception {
					super.onSuccess(b);
					// False means there was no parsed response, resultCode was not "0" or no banners came.
					if (!b){
						Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onException(Exception e) {
					// Only network-type AppWebException failures are shown to the user; other
					// exceptions show nothing here.
					if (e instanceof AppWebException && AppWebException.Error.NETWORK_ERROR == ((AppWebException) e).getErrorType()) {
						Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
					}
				}

			};
			// Every path through doInBackground that does not throw returns true or false;
			// onSuccess receives that value.
			bannerTask.execute();
		}
	}


	/**
	 * 解决ScrollView嵌套ListView不完全显示
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
		// Sizes a two-column grid to its full content height. Rows are taken in pairs and each row
		// adds the taller of its two items. Example: five items with heights 100, 120, 90, 90, 110
		// give max(100,120) + max(90,90) + 110 = 320 pixels. No spacing between rows is added.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int col = 2;
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i += col) {
				int h1, h2;
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height
				// regardless of the grid's current size.
				listItem.measure(0, 0);
				h1 = listItem.getMeasuredHeight();
				// With an odd count, the last item has no partner, so only its own height is added
				// and the loop stops.
				if ((i + 1) == listAdapter.getCount() && (i + 1) % 2 != 0) {
					totalHeight += h1;
					break;
				}
				listItem = listAdapter.getView(i + 1, null, listView);
				listItem.measure(0, 0);
				h2 = listItem.getMeasuredHeight();

				if (h1 > h2) {
					totalHeight += h1;
				} else {
					totalHeight += h2;
				}

			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}

	}

	/**
	 * 轮播条Change
	 * 
	 * @param bannerList
	 * @param flag
	 */
	private void initImageView(List<Map<String, String>> bannerList, boolean flag) {
		// Builds two parallel sets: one full-size ImageView per banner for the pager pages, and
		// one indicator dot per banner in mLayout. Both are rebuilt from scratch on each call.
		imageList.clear();
		mLayout.removeAllViews();
		int i = 0;
		for (Map<String, String> map : bannerList) {

			ImageView view = new ImageView(mActivity);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageLoader.displayImage(map.get("picPath"), view, options);
			imageList.add(view);

			ImageView image = new ImageView(mActivity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, as LayoutParams margins always are.
			layoutParams.rightMargin = 20;
			image.setLayoutParams(layoutParams);

			// flag true, used on first display, highlights the first dot. flag false highlights
			// the dot at selectPosition; if the new list has selectPosition or fewer items, no dot
			// is highlighted until the next page change.
			if (flag) {
				if (i == 0) {
					image.setBackgroundResource(R.drawable.round_select);
				} else {
					image.setBackgroundResource(R.drawable.round_unchecked);
				}

			} else {
				if (i == selectPosition) {
					image.setBackgroundResource(R.drawable.round_select);
				} else {
					image.setBackgroundResource(R.drawable.round_unchecked);
				}
			}
			i++;
			mLayout.addView(image);
		}
	}

	/**
	 * 首次启动刷新界面
	 */
	private void initView() {
		// Width of one grid column in pixels: half the screen width less a 12 dp margin. Grid
		// cells use 0.7 of this as their height; for example, a width of 500 gives a height of 350
		// after int truncation.
		screnWidth = getResources().getDisplayMetrics().widthPixels / 2 - DensityUtil.dip2px(mActivity, 12);

		// 推荐教程
		rcmInfoList = AppInitializeDB.getInstance().getAllRcmInfo();
		mGridViewAdapter = new MyGridViewAdapter(mActivity, rcmInfoList, screnWidth, (int) (screnWidth * 0.7));
		mGridView.setAdapter(mGridViewAdapter);
		MainFragment.setListViewHeightBasedOnChildren(mGridView);
		mGridViewAdapter.notifyDataSetChanged();

		// Banner
		bannerList = AppInitializeDB.getInstance().getAllBannerInfo();
		initImageView(bannerList, true);
		// The adapter is given the same bannerList and imageList instances that initImageView just
		// filled; the handler later replaces both through setList.
		mViewPageAdapter = new ViewPagerAdapter(mActivity, bannerList, imageList, handler);
		mViewPager.setFlag(true);
		mViewPager.setAdapter(mViewPageAdapter);
		// Starts the auto-advance loop; the message is handled only after this method returns, by
		// which point the start position below is set.
		handler.sendEmptyMessage(0);
		// ViewPager raises any limit below 1 to 1, so one page on each side is still kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Clears every dot first, then highlights the one for position modulo the banner
				// count. Example: with 3 banners, position 1073741825 gives 1073741825 % 3 = 2,
				// the third dot.
				for (int i = 0; i < imageList.size(); i++) {
					if (mLayout.getChildAt(i) != null) {
						mLayout.getChildAt(i).setBackgroundResource(R.drawable.round_unchecked);
					}
				}
				if (imageList.size() != 0) {
					if (mLayout.getChildAt(position % imageList.size()) != null) {
						// selectPosition is saved so a later banner reload in message 1 keeps the
						// same dot highlighted.
						selectPosition = position % imageList.size();
					}

					mLayout.getChildAt(position % imageList.size()).setBackgroundResource(R.drawable.round_select);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (mViewPager != null) {
					mViewPager.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		if (imageList.size() != 0) {
			// Starts near the middle of the int range and rounds down to a multiple of the banner
			// count, so position % size is 0 and the first banner shows first. Example: with 4
			// banners, 1073741823 % 4 = 3, giving 1073741820.
			int i = Integer.MAX_VALUE / 2;
			i = i - (i % imageList.size());
			mViewPager.setCurrentItem(i);
		}
	}

	/**
	 * 请求获取推荐教程信息
	 */
	public void getColumnInfo() {
		// Same pattern as getBannerInfo, for recommended courses: a POST with no parameters, then
		// the rcmInfo list is stored, the Column folder is cleared, and message 2 is posted.
		if (columnTask == null || columnTask.isDone()) {
			columnTask = new SafeAsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) throws Exception {
					String s = HTTPUtil.post(AppInitialize.getWebUrlProvider().getRcmCourseUrl(), null); 
					Map<String, Object> responseMap = JSONUtil.json2Obj(s, Map.class);
					
					if (!responseMap.isEmpty() && responseMap.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
						List<Map<String, String>> data = (List<Map<String, String>>) responseMap.get("rcmInfo");
						if (data != null && !data.isEmpty()) {
							
							// All stored recommendations are replaced only when the response holds
							// a non-empty list; otherwise the cached grid stays as it is.
							AppInitializeDB.getInstance().deleteAllRcmInfo();

							String path = mActivity.getFilesDir() + "/Column";
							FileUtils.deleteFile(new File(path));

							for (int i = 0; i < data.size(); i++) {
								Map<String, String> map = data.get(i);
								Map<String, String> rcmInfoMap = new HashMap<String, String>();
								
								String courseId, courseName, picPath, orderBy;
								
								courseId = map.get("courseId");
								courseName = map.get("courseName");
								picPath = map.get("picPath");
								orderBy = map.get("orderBy");
								
								rcmInfoMap.put("orderBy", orderBy);
								rcmInfoMap.put("courseName", courseName);
								rcmInfoMap.put("courseId", courseId);
									
								if (TextUtils.isEmpty(picPath)) {
									rcmInfoMap.put("picPath", "");
								} else {

									rcmInfoMap.put("picPath", picPath);
									File file = new File(path, picPath.substring(picPath.lastIndexOf("/") + 1));
									
									try {
										// The stored picPath is overwritten with the base URL
										// resource plus the relative path; if the fragment is
										// detached and getResources throws, it is set to "".
										rcmInfoMap.put("picPath", getResources().getString(R.string.Url) + picPath);
									} catch (Exception e) {
										
										rcmInfoMap.put("picPath", "");
									}
								}
								AppInitializeDB.getInstance().saveRcmInfo(rcmInfoMap);
								
							}
							handler.sendEmptyMessage(2);
						}
						
						return null;
					}
					return false;
					
				}

				
				@Override
				protected void onSuccess(Boolean t) throws Exception {
					super.onSuccess(t);
					
				}

				@Override
				protected void onException(Exception e) {
					
					super.onException(e);
				}

			};
			columnTask.execute();
		}
	}

	/**
	 * 获取课程列表
	 */
	private void getProdcourse(final String prodType, final int titleId) {
		// The progress dialog is closed in onSuccess and in onException, so it stays up until the
		// request ends either way.
		dialog = ProgressDialog.show(mActivity, null, "正在获取数据，请稍后...");
		// The task is handed to the activity through addAsyncTask rather than run directly here.
		mActivity.addAsyncTask(new SafeAsyncTask<String, Void, CourseReturn>() {

			@Override
			protected CourseReturn doInBackground(String... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("prodType", prodType);
				// prodType is the category code chosen in onClick, sent as a JSON body.
				String response = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getProdcourseUrl(), map);
				return JSONUtil.json2Obj(response, CourseReturn.class);
			}

			@Override
			protected void onSuccess(CourseReturn t) throws Exception {
				super.onSuccess(t);
				dialog.dismiss();
				// The course list opens only for a success resultCode with at least one course; a
				// failure code and an empty list both show the same "no course" toast.
				if (t.getResultCode().equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					List<CourseInfo> data = t.getCourseInfo();
					if (data != null && !data.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putInt("titleId", titleId);
						// putParcelableArrayList needs an ArrayList, so the list returned by
						// getCourseInfo must be an ArrayList at runtime for this cast to succeed.
						bundle.putParcelableArrayList("courseInfo", (ArrayList<? extends Parcelable>) data);
						mActivity.openActivity(CourseListActivity.class, bundle);

					} else {
						Toast.makeText(mActivity, getString(R.string.currently_no_course), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, getString(R.string.currently_no_course), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				if (e instanceof AppWebException
						&& AppWebException.Error.NETWORK_ERROR == ((AppWebException) e).getErrorType()) {
					Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
				}
				super.onException(e);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes rcmInfoList, the same list the current grid adapter was built from.
		String courseId = rcmInfoList.get(position).get("courseId");
		getCoursesInfos(courseId);
	}
	
	/**
	 * 获取课程详情信息
	 * 
	 * @param courseId
	 */
	private void getCoursesInfos(final String courseId) {
		dialog = ProgressDialog.show(mActivity, null, "正在获取数据，请稍后...");
		mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(Void... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				// The login token is sent only when a user is logged in; courseId is always sent.
				if (null != LoginManager.getLoginInfo()) {
					map.put("token", LoginManager.getLoginInfo().getToken());
				}

				map.put("courseId", courseId);
				String responseString = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getCourseInfoUrl(), map);
				return JSONUtil.json2Obj(responseString, Map.class);
			}

			@Override
			protected void onSuccess(Map<String, Object> t) throws Exception {
				super.onSuccess(t);
				// On success every detail field is passed to the video player. playTimes and
				// agreeTimes arrive as strings and are parsed to int, with 0 used when a field is
				// absent.
				if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("courseName", (String) t.get("courseName"));
					bundle.putString("partType", (String) t.get("partType"));
					bundle.putString("partModel", (String) t.get("partModel"));
					bundle.putString("catalogId", (String) t.get("catalogId"));
					bundle.putString("videoPath", (String) t.get("videoPath"));
					bundle.putInt("playTimes", t.get("playTimes") == null ? 0 : Integer.parseInt((String) t.get("playTimes")));
					bundle.putInt("agreeTimes", t.get("agreeTimes") == null ? 0 : Integer.parseInt((String) t.get("agreeTimes")));
					bundle.putString("courseDesc", (String) t.get("courseDesc"));
					bundle.putString("courseId", courseId);
					bundle.putString("pptPath", (String) t.get("pptPath"));
					intent.putExtras(bundle);
					startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					int failMsg;
					// Known failure codes map to specific messages: no permission to view, or
					// resource not found. Any other code falls back to the network-error message
					// in an alert dialog.
					if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_RIGHT_VIEW_VIDEO)) {
						failMsg = R.string.no_right_to_view_the;
					} else if (t.get("resultCode").equals(AppConst.WEB_RTNCODE_NO_DATA)) {
						failMsg = R.string.to_query_the_resource_does_not_exist;
					} else {
						failMsg = R.string.abnormal_network_connection;
					}
					mActivity.showAlertDialog(failMsg);
				}
			}

			@Override
			protected void onException(Exception e) {
				// The dialog is dismissed for every exception, but a toast appears only for
				// network-type AppWebException errors.
				dialog.dismiss();
				if (e instanceof AppWebException
						&& AppWebException.Error.NETWORK_ERROR.equals(((AppWebException) e).getErrorType())) {
					Toast.makeText(mActivity, R.string.abnormal_network_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
