/*
 * Runs the account tab of the main screen: it shows the login state, opens the screens reached
 * from its menu rows, logs the user out and checks for a newer app version. onAttach stores the
 * host as a MainActivity, and every later step uses it to open screens and to queue background
 * tasks. onCreateView wires each row to onClick and reads the installed version into two fields.
 * checkVersion sends one of these to the server, and the view shows the other. onResume redraws
 * the name and the logout button from LoginManager each time the tab returns. logOut clears the
 * same login state that onResume reads.
 */
package com.bririfen.cartech.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.HisCoursesActivity;
import com.bririfen.cartech.activity.LoginActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.UpdateMembersActivity;
import com.bririfen.cartech.activity.VersionUpdateActivity;
import com.bririfen.cartech.activity.VideoPracticeActivity;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DataCleanManager;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonalInformationFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by a cast, so the fragment can only be hosted by a MainActivity or attaching
     * throws ClassCastException; all navigation, dialogs and async tasks go through it.
     */
    private MainActivity mActivity;
    private RelativeLayout mHistoryCourses, mWrongQuestion, mUpdateMembersLayout, safetyLayout, mClearCacheLayout;
    private Button mButton;
    private LinearLayout mMobileLayout;
    private TextView mUserName, mCacheSize, mVersionNumber;
    private RelativeLayout mCheckVersionLayout;
    /**
     * Progress dialog created by checkVersion and dismissed by both its success and its exception
     * callback, so each request must reach one of them to close it.
     */
    private ProgressDialog dialog;
    /**
     * versionName is shown in the version label; versionCode is the integer code as a string, sent
     * as curVersion; both stay null if setAppVersionCode fails.
     */
    private String versionName;
    private String versionCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_information, container, false);
        mHistoryCourses = (RelativeLayout) view.findViewById(R.id.fragment_history_courses_layout);
        mWrongQuestion = (RelativeLayout) view.findViewById(R.id.fragment_wrong_question_layout);
        mButton = (Button) view.findViewById(R.id.fragment_logout);
        mMobileLayout = (LinearLayout) view.findViewById(R.id.fragment_contact_us_layout);
        mUserName = (TextView) view.findViewById(R.id.fragment_user_name);
        mCheckVersionLayout = (RelativeLayout) view.findViewById(R.id.fragment_check_update_layout);
        mVersionNumber = (TextView) view.findViewById(R.id.version_number);
        mUpdateMembersLayout = (RelativeLayout) view.findViewById(R.id.fragment_update_members_layout);
        mCacheSize = (TextView) view.findViewById(R.id.cache_size);
        mClearCacheLayout = (RelativeLayout) view.findViewById(R.id.fragment_clear_cache_layout);
        safetyLayout = (RelativeLayout) view.findViewById(R.id.fragment_safety_layout);
        mClearCacheLayout.setOnClickListener(this);
        mUpdateMembersLayout.setOnClickListener(this);
        mHistoryCourses.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mWrongQuestion.setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        safetyLayout.setOnClickListener(this);
        mCheckVersionLayout.setOnClickListener(this);
        // Must run before the next line, because it fills versionName, which the label then
        // displays.
        setAppVersionCode(mActivity);
        mVersionNumber.setText(versionName);
        mUserName.setOnClickListener(this);

        // Reading the cache size can throw; the catch keeps view creation going, and the label
        // keeps its layout text.
        try {
            mCacheSize.setText(DataCleanManager.getTotalCacheSize(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from LoginActivity updates the header. With no name
        // the saved phone number is shown; otherwise the user string resource is prefixed to the
        // name. The logout button is visible only while logged in.
        if (LoginManager.getLoginInfo() != null) {
            if (StringUtils.isEmpty(LoginManager.getLoginInfo().getName())) {
                mUserName.setText(SharedPreferencesUtil.getSavedPhone());
            } else {
                mUserName.setText(getString(R.string.user) + LoginManager.getLoginInfo().getName());
            }
            mButton.setVisibility(View.VISIBLE);
        } else {
            mUserName.setText(R.string.register_or_login);
            mButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 用户名，未登录时跳转到登录界面。
            case R.id.fragment_user_name:
                // Tapping the name only does something while logged out; when logged in it is
                // ignored.
                if (LoginManager.getLoginInfo() == null) {
                    mActivity.openActivity(LoginActivity.class);
                }
                break;

            // 点击历史课程，跳转到对应的界面。
            case R.id.fragment_history_courses_layout:
                if (LoginManager.getLoginInfo() != null) {
                    mActivity.openActivity(HisCoursesActivity.class);
                } else {
                    mActivity.openActivity(LoginActivity.class);
                }
                break;

            // 点击错题集。
            case R.id.fragment_wrong_question_layout:
                if (LoginManager.getLoginInfo() != null) {
                    // 数据库中有错题。
                    if (AppInitializeDB.getInstance().getAllWrongQuestion().size() > 0) {
                        Intent intent = new Intent(mActivity, VideoPracticeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", null);
                        bundle.putInt("type", 2);      // 跳转标识。
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, "无错题", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mActivity.openActivity(LoginActivity.class);
                }
                break;

            case R.id.fragment_update_members_layout:
                if (LoginManager.getLoginInfo() != null) {
                    // An isVip of exactly "1" only shows a toast; any other value opens the
                    // upgrade screen.
                    if (LoginManager.getLoginInfo().getIsVip().equals("1")) {
                        Toast.makeText(mActivity, getString(R.string.the_current_members), Toast.LENGTH_SHORT).show();
                    } else {
                        mActivity.openActivity(UpdateMembersActivity.class);
                    }
                } else {
                    mActivity.openActivity(LoginActivity.class);
                }
                break;

            case R.id.fragment_check_update_layout:
                checkVersion();
                break;

            case R.id.fragment_safety_layout:
                // Opens the privacy page inside the app's web view, passing the address and the
                // title as extras.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app-portal.example/downloadapp/userSafe.html");
                bundle.putString("title", "隐私协议");
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                break;

            case R.id.fragment_clear_cache_layout:
                // The size is read again right after clearing, so the label shows what is left
                // rather than the old total.
                DataCleanManager.clearAllCache(mActivity);
                try {
                    mCacheSize.setText(DataCleanManager.getTotalCacheSize(mActivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 拨打电话。
            case R.id.fragment_contact_us_layout:

                // Asks for confirmation first; ACTION_CALL places the call to the number in the
                // mobile string resource directly, without the dialer waiting for the user.
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.mobile_tip)
                        .setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 用intent启动拨打电话
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.mobile)));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.btn_txt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.fragment_logout:
                logOut();
                break;

            default:
                break;
        }
    }

    /**
     * 退出登录。
     */
    public void logOut() {

        // The token is passed as the task argument, and it is read when this call's arguments are
        // evaluated, before LoginInfo is set to null below. Moving the clearing above this call
        // would make getToken throw. The method needs a logged-in user, which the button's
        // visibility enforces. The local session is cleared at once and does not wait for the
        // server's answer.
        mActivity.addAsyncTask(new SafeAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) throws Exception {
                String responseString;
                Map<String, Object> param = new HashMap<>();
                param.put("token", strings[0]);
                responseString = HTTPUtil.postJSON(AppInitialize.getWebUrlProvider().getloginOut(), param);
                param.clear();
                // Only the resultCode field of the JSON reply is returned to onSuccess.
                return (String) JSONUtil.json2Obj(responseString, Map.class).get("resultCode");
            }

            @Override
            protected void onSuccess(String resultCode) throws Exception {
                super.onSuccess(resultCode);
                if (resultCode.equals(AppConst.WEB_RTNCODE_SUCCESS)) {
                }
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }
        }, LoginManager.getLoginInfo().getToken());
        // Wipes the in-memory login, the cached login JSON, the saved user info and the catalog
        // id. The header is then reset the same way onResume does for a logged-out user.
        AppInitialize.setCatalogId(null);
        LoginManager.setLoginInfo(null);
        SharedPreferencesUtil.cacheLoginJsonInfo(null);
        SharedPreferencesUtil.saveLoginUserInfo(null, null);
        mUserName.setText(R.string.register_or_login);
        mButton.setVisibility(View.GONE);
    }

    /**
     * 检查版本。
     */
    private void checkVersion() {

        // Shown on the UI thread before the task is queued, so it is already up when onSuccess or
        // onException dismisses it.
        dialog = ProgressDialog.show(mActivity, null, "正在获取更新信息...");

        mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... aVoid) throws Exception {
                String responseString;
                Map<String, Object> param = new HashMap<String, Object>();
                String checkVersionUrl = AppInitialize.getWebUrlProvider().getVersionCheckUrl();

                // For example, an installed versionCode of 12 is sent as "12"; osType is fixed to
                // "1".
                param.put("curVersion", versionCode);
                param.put("osType", "1");
                Thread.sleep(500);
                responseString = HTTPUtil.postJSON(checkVersionUrl, param);
                // The reply is parsed into a plain HashMap, so every value is read back as a
                // String.
                return JSONUtil.json2Obj(responseString, new HashMap<String, String>().getClass());
            }

            @Override
            protected void onSuccess(Map<String, String> result) throws Exception {
                // 关闭进度条。
                dialog.dismiss();

                if (result != null) {
                    // The update code sends the url, desc, version, isForce and size fields to
                    // VersionUpdateActivity. The other literal code only shows a toast. Any other
                    // code, or a null result, does nothing beyond closing the dialog.
                    if (!StringUtils.isEmpty(result.get("resultCode")) && AppConst.WEB_RESULT_VERSION_FOR_UPDATES.equals(result.get("resultCode"))) {
                        String downLoadUrl = result.get("url");
                        String desc = result.get("desc");
                        String version = result.get("version");
                        String isForce = result.get("isForce");
                        String size = result.get("size");

                        Intent intent = new Intent(mActivity, VersionUpdateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("version", version);
                        bundle.putString("isForce", isForce);
                        bundle.putString("size", size);
                        bundle.putString("downLoadUrl", downLoadUrl);
                        bundle.putString("desc", desc);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("1003002".equals(result.get("resultCode"))) {
                        Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onException(Exception e) {
                // Only a network-type AppWebException produces a toast; any other failure just
                // closes the dialog.
                dialog.dismiss();
                if (e instanceof AppWebException) {
                    if (AppWebException.Error.NETWORK_ERROR.equals(((AppWebException) e).getErrorType())) {
                        Toast.makeText(mActivity, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * 获取当前的版本号。
     */
    public void setAppVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            // Looks up this app's own package with flags 0. The integer versionCode is turned into
            // a string by concatenation, for example 12 becomes "12".
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode + "";
        } catch (Exception e) {
            // On failure the error is only logged, and both version fields keep their previous
            // values.
            Log.e("VersionInfo", "Exception", e);
        }
    }

}
