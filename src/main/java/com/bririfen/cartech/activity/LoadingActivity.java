/*
 * Runs the app's startup sequence. On creation it reads the saved phone and password, looks up the
 * installed version code and sends it to the version-check service on a background task. If the
 * server reports an update, it opens VersionUpdateActivity and posts a sticky "fromloading" event;
 * if no update is reported, or the check throws, getData downloads banners, recommended courses,
 * schools and ad records into the local database. After that it logs in with the saved credentials
 * when both exist, then opens MainActivity with the ad count and finishes. A "getData" string
 * event on the main thread runs the download step again.
 */
package com.bririfen.cartech.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.AdDataInfo;
import com.bririfen.cartech.bean.SysAdInfo;
import com.bririfen.cartech.common.ActivityManager;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.LoginManager.LoginResult;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DateUtil;
import com.bririfen.cartech.utils.FileUtils;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingActivity extends BaseActivity {

    /**
     * School records from the last successful school-list response; each map is also saved to the
     * database as received.
     */
    private List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();

    /**
     * Read from shared preferences in doOnCreate; if this or password is empty, getData skips the
     * login step.
     */
    private String mobile;

    private String password;

    /**
     * Decimal string of PackageInfo.versionCode, sent as curVersion; stays null if the package
     * lookup throws.
     */
    private String versionCode;

    /**
     * Number of ad records from the last ad-list call, passed to MainActivity as "count"; it stays
     * 0 when no ad list arrives or the task fails before it is set.
     */
    private int number = 0;// 广告条数

    @Override
    protected int getContentViewId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // Registration has to happen before checkVersion so that getData(String) can receive
        // events; doOnDestroy undoes it.
        EventBus.getDefault().register(this);
        mobile = SharedPreferencesUtil.getSavedPhone();
        password = SharedPreferencesUtil.getSavedPassword();

        // The version code must be set before checkVersion, whose request sends it.
        setAppVersionCode(this);
        checkVersion();

    }

    /**
     * Logs in with the saved mobile and password. The returned LoginResult is never examined, so
     * MainActivity opens with the same "main" type and ad count whether the call succeeds, returns
     * a failure result or throws.
     */
    private void login() {

        addAsyncTask(new SafeAsyncTask<String, Void, LoginManager.LoginResult>() {

            @Override
            protected LoginResult doInBackground(String... params) throws Exception {
                return LoginManager.loginWeb(AppInitialize.getWebUrlProvider().getLoginUrl(), params[0], params[1]);
            }

            @Override
            protected void onSuccess(LoginResult result) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("type", "main");
                bundle.putInt("count", number);

                openActivity(MainActivity.class, bundle, false);
                finish();
            }

            @Override
            protected void onException(Exception e) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "main");
                bundle.putInt("count", number);

                openActivity(MainActivity.class, bundle, false);

                finish();
            }

        }, new String[]{mobile, password});
    }

    public void getData() {
        // 记录查询消息时发起请求的系统时间
        final String time = DateUtil.getSystemTimestamp();
        addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {

                // 查取首页滚动图片的信息
                String returnContent = HTTPUtil.get(AppInitialize.getWebUrlProvider().getIndexBannerUrl(), null);

                // JSON的内容
                Map<?, ?> jsonMap = JSONUtil.json2Obj(returnContent, Map.class);
                // Banners are replaced only when the response parses, carries the success code and
                // has a non-empty bannerInfo list; otherwise the stored banners and the Banner
                // folder are kept.
                if (jsonMap != null && jsonMap.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                    List<Map<String, String>> bannerInfo = (List<Map<String, String>>) jsonMap.get("bannerInfo");
                    if (bannerInfo != null && !bannerInfo.isEmpty()) {
                        // 删除本地已有数据
                        AppInitializeDB.getInstance().deleteAllBannerInfo();
                        String path = getFilesDir() + "/" + "Banner";
                        // 删除原有文件
                        FileUtils.deleteFile(new File(path));
                        for (int i = 0; i < bannerInfo.size(); i++) {
                            Map<String, String> bannerInfoMap = bannerInfo.get(i);
                            Map<String, String> banner = new HashMap<>();
                            String mapUrl = bannerInfoMap.get("picPath");
                            String orderBy = bannerInfoMap.get("orderBy");
                            String advertHref = bannerInfoMap.get("advertHref");
                            banner.put("orderBy", orderBy);
                            // Missing fields are stored as empty strings rather than null.
                            if (TextUtils.isEmpty(advertHref)) {
                                banner.put("advertHref", "");
                            } else {
                                banner.put("advertHref", advertHref);
                            }
                            if (TextUtils.isEmpty(mapUrl)) {
                                banner.put("picPath", "");
                            } else {
                                banner.put("picPath", mapUrl);
                                File localFile = new File(path, mapUrl.substring(mapUrl.lastIndexOf("/") + 1));
                                try {
                                    // The stored path is the R.string.Url text followed by the
                                    // server path, e.g. "P" and "/img/a.png" give "P/img/a.png";
                                    // if the resource lookup throws, an empty path is stored.
                                    banner.put("picPath", getResources().getString(R.string.Url) + mapUrl);
                                } catch (Exception e) {
                                    banner.put("picPath", "");
                                }
                            }
                            // 存储到本地
                            AppInitializeDB.getInstance().saveBannerInfo(banner);
                        }
                    }
                }
                // Empties the banner response map before the variable is reused for the course
                // response.
                if (jsonMap != null) {
                    jsonMap.clear();
                }

                returnContent = HTTPUtil.post(AppInitialize.getWebUrlProvider().getRcmCourseUrl(), null);
                // JSON的内容
                jsonMap = JSONUtil.json2Obj(returnContent, Map.class);
                // Uses the same replace-only-on-success rule as the banners, applied to the course
                // list and the Column folder.
                if (!jsonMap.isEmpty() && jsonMap.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                    List<Map<String, String>> rcmInfo = (List<Map<String, String>>) jsonMap.get("rcmInfo");
                    if (rcmInfo != null && !rcmInfo.isEmpty()) {
                        AppInitializeDB.getInstance().deleteAllRcmInfo();
                        String path = getFilesDir() + "/" + "Column";
                        // 删除原有文件
                        FileUtils.deleteFile(new File(path));
                        for (int i = 0; i < rcmInfo.size(); i++) {
                            Map<String, String> rcmInfoMap = rcmInfo.get(i);
                            Map<String, String> rcm = new HashMap<>();
                            String picPath = rcmInfoMap.get("picPath");
                            String courseName = rcmInfoMap.get("courseName");
                            String courseId = rcmInfoMap.get("courseId");
                            String orderBy = rcmInfoMap.get("orderBy");
                            rcm.put("orderBy", orderBy);
                            rcm.put("courseName", courseName);
                            rcm.put("courseId", courseId);
                            if (TextUtils.isEmpty(picPath)) {
                                rcm.put("picPath", "");
                            } else {
                                rcm.put("picPath", picPath);
                                File localFile = new File(path, picPath.substring(picPath.lastIndexOf("/") + 1));
                                try {
                                    rcm.put("picPath", getResources().getString(R.string.Url) + picPath);
                                } catch (Exception e) {
                                    rcm.put("picPath", "");
                                }
                            }
                            AppInitializeDB.getInstance().saveRcmInfo(rcm);
                        }
                    }
                }
                // 查询所有学校
                Map<String, Object> paramMap = new HashMap<String, Object>();
                // 获取学校列表
                returnContent = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getAllSchoolUrl(), null);
                paramMap = JSONUtil.json2Obj(returnContent, Map.class);
                // Each school map is saved unchanged, and the field keeps the whole list for this
                // activity.
                if (paramMap.get("resultCode").equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                    schools = (List<Map<String, Object>>) paramMap.get("schoolInfo");
                    for (Map<String, Object> map : schools) {
                        AppInitializeDB.getInstance().saveSchoolsMap(map);
                    }
                }
                // 清空后作为广告查询的请求参数
                paramMap.clear();
                // A token is sent only when login info exists.
                if (LoginManager.getLoginInfo() != null) {
                    paramMap.put("token", LoginManager.getLoginInfo().getToken());
                }
                paramMap.put("lastUpdateTime", SharedPreferencesUtil.getLastUpdateTime());
                // 查询广告图片视频更新内容
                returnContent = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getAdListUrl(), paramMap);
                AdDataInfo data = JSONUtil.json2Obj(returnContent, AdDataInfo.class);
                // 获取数据,放入存储图片视频的集合中
                if (data.getResultCode().equals(AppConst.WEB_RTNCODE_SUCCESS) || data.getResultCode().equals(AppConst.WEB_RTNCODE_DATA_NO_UPDATE)) {// 成功
                    // 更新系统存储的时间
                    SharedPreferencesUtil.saveLastUpdateTime(time);
                    List<SysAdInfo> mData = data.getAdData();
                    if (mData != null) {
                        for (SysAdInfo sad : mData) {
                            AppInitializeDB.getInstance().saveAdDataMap(sad);
                        }
                        // Changes only when adData is present; otherwise number keeps its earlier
                        // value.
                        number = mData.size();
                    }
                }
                // Reached only after all four requests finish; an exception thrown on the way goes
                // to onException instead.
                return true;
            }

            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                // Without both saved credentials, MainActivity opens at once; otherwise login()
                // opens it after the login call.
                if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "main");
                    bundle.putInt("count", number);

                    openActivity(MainActivity.class, bundle, false);
                    finish();

                } else {
                    login();
                }
            }

            @Override
            protected void onException(Exception e) {
                // A failed download still moves on to MainActivity, with whatever ad count was set
                // before the exception.
                Bundle bundle = new Bundle();
                bundle.putString("type", "main");
                bundle.putInt("count", number);

                openActivity(MainActivity.class, bundle, false);

                finish();
            }


        }, new String[0]);
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     */
    public void setAppVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Appending "" turns the int into its decimal string, e.g. 12 becomes "12".
            versionCode = info.versionCode + "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
    }

    /**
     * 版本检测，然后再登录或者获取最新数据
     */
    private void checkVersion() {
        addAsyncTask(new SafeAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) throws Exception {
                // Becomes true only when the update page was launched.
                Boolean hasNewVersion = false;
                Map<String, Object> map = new HashMap<>();
                String url = AppInitialize.getWebUrlProvider().getVersionCheckUrl();
                map.put("curVersion", versionCode);
                map.put("osType", "1");
                // Waits 500 ms on the background thread before sending the check.
                Thread.sleep(500);
                String returnContent = HTTPUtil.postJSON(url, map);
                Map<String, String> returnMap = JSONUtil.json2Obj(returnContent, HashMap.class);

                // A null response map starts neither the update page nor getData, so loading stops
                // at this point.
                if (returnMap != null) {
                    if (!StringUtils.isEmpty(returnMap.get("resultCode")) && AppConst.WEB_RESULT_VERSION_FOR_UPDATES.equals(returnMap.get("resultCode"))) {
                        String downLoadUrl = returnMap.get("url");
                        String desc = returnMap.get("desc");
                        String version = returnMap.get("version");
                        String isForce = returnMap.get("isForce");
                        String size = String.valueOf(returnMap.get("size"));

                        Intent intent = new Intent(LoadingActivity.this, VersionUpdateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("version", version);
                        bundle.putString("isForce", isForce);
                        bundle.putString("size", size);
                        bundle.putString("downLoadUrl", downLoadUrl);
                        bundle.putString("desc", desc);

                        intent.putExtras(bundle);
                        // Posted as sticky so that a subscriber registered after this post still
                        // receives "fromloading".
                        EventBus.getDefault().postSticky("fromloading");
                        startActivity(intent);
                        hasNewVersion = true;
                    } else {
                        // Called from the background callback; getData queues its own task through
                        // addAsyncTask.
                        getData();
                    }
                }
                return hasNewVersion;
            }


            // Left empty because both outcomes are started inside doInBackground.
            @Override
            protected void onSuccess(Boolean isSuccess) throws Exception {

            }

            @Override
            protected void onException(Exception e) {
                // A failed version check still goes on to the data download.
                getData();
            }
        }, new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app through ActivityManager instead of returning to an earlier
        // screen.
        ActivityManager.getInstance().exitApp();
    }

    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; a posted String other than "getData" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getData(String flag) {
        if (flag.equals("getData")) {
            getData();
        }
    }
}
