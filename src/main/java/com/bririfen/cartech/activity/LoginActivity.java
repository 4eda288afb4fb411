/*
 * Drives the phone-and-password login screen. initActionbar installs a custom action bar whose
 * button submits the form. initView attaches one shared text watcher to both fields, plus touch
 * listeners that clear a field when its right end is tapped. The watcher keeps the delete icons
 * and the submit button's enabled style matched to the field contents. submitLoginActivity checks
 * the input, runs LoginManager.loginWeb on a background task and, on success, saves the
 * credentials and opens MainActivity; otherwise it shows an error dialog or toast.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.LoginManager.LoginResult;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页 Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;

    /**
     * Shown while login runs; it is dismissed in both onSuccess and onException.
     */
    private ProgressDialog progressDialog;

    /**
     * Submit button from the custom action-bar view; enabled only while both fields hold text.
     */
    private Button finish;

    private EditText mAccount;

    private EditText mPassword;

    private TextView regist;

    private TextView findPwd;

    /**
     * Filled only by setAppVersionCode and null until then; checkVersion sends it as the
     * curVersion value.
     */
    private String versionCode;

    /**
     * Both fields share this watcher, so typing in either one refreshes both delete icons and the
     * button style.
     */
    private TextWatcher loginTextChangedListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            showEdittextImage();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setLoginFinishStyle();
        }
    };

    /**
     * Treats a finger lift in the rightmost 80 pixels as a tap on the delete icon, e.g. for a
     * 600-pixel-wide field any x above 520; it clears non-empty text and consumes the event.
     */
    private View.OnTouchListener accountTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    int curX = (int) event.getX();
                    if (curX > v.getWidth() - 80) {
                        if (!TextUtils.isEmpty(mAccount.getText().toString())) {
                            mAccount.setText("");
                            /*disable ,不让系统自动清除*/
                            int inputType = mAccount.getInputType();
                            mAccount.setInputType(InputType.TYPE_NULL);
                            mAccount.onTouchEvent(event);
                            mAccount.setInputType(inputType);
                            ret = true;
                        }
                    }
                    break;
            }
            // A touch not handled as a clear is reported as a click and returns false, which
            // leaves normal editing to the field.
            if (!ret) {
                v.performClick();
            }
            return ret;
        }
    };

    /**
     * Same clear-on-right-end handling as the account field, applied to the password field.
     */
    private View.OnTouchListener passwordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    if (curX > v.getWidth() - 80) {
                        if (!TextUtils.isEmpty(mPassword.getText().toString())) {
                            mPassword.setText("");
                            int inputType = mPassword.getInputType();
                            mPassword.setInputType(InputType.TYPE_NULL);
                            mPassword.onTouchEvent(event);
                            mPassword.setInputType(inputType);
                            ret = true;
                        }
                    }
                    break;
            }
            if (!ret) {
                v.performClick();
            }
            return ret;
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // initActionbar must run first, because setLoginFinishStyle in initView styles the finish
        // button that initActionbar assigns.
        initActionbar();
        initView();
    }

    /**
     * 初始化Actionbar
     */
    private void initActionbar() {
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.customed_login_actionbar, null);
        actionBar = getSupportActionBar();
        // 显示自定义的View
        actionBar.setDisplayShowCustomEnabled(true);
        // 不显示“返回键”
        actionBar.setDisplayHomeAsUpEnabled(false);
        // 不显示标题
        actionBar.setDisplayShowTitleEnabled(false);
        // 不显示Home图标
        actionBar.setDisplayShowHomeEnabled(false);
        // 自定义的View布局
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, layout);
        finish = (Button) view.findViewById(R.id.bt_actionbar);
        finish.setOnClickListener(this);
    }

    /**
     * 初始化EditText的控件
     */
    private void initView() {

        mAccount = (EditText) findViewById(R.id.et_login_account);
        mPassword = (EditText) findViewById(R.id.et_login_pwd);

        regist = (TextView) findViewById(R.id.tv_login_register);
        regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPwd = (TextView) findViewById(R.id.tv_find_pwd);
        findPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Sets the starting icons before the listeners are added, since the watcher fires only on
        // later changes.
        showEdittextImage();

        mAccount.addTextChangedListener(loginTextChangedListener);

        mPassword.addTextChangedListener(loginTextChangedListener);

        mAccount.setOnTouchListener(accountTouchListener);
        mPassword.setOnTouchListener(passwordTouchListener);

        regist.setOnClickListener(this);
        findPwd.setOnClickListener(this);
        // Gives the button its starting state, which is disabled while both fields are empty.
        setLoginFinishStyle();
    }

    /**
     * Each field always shows its leading icon. The delete icon on the right appears only when the
     * field has text, which is the area the touch listeners treat as a clear tap.
     */
    private void showEdittextImage() {
        if (mAccount.length() > 0) {
            mAccount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_login_account),
                    null, getResources().getDrawable(R.drawable.im_login_delete), null);
        } else {
            mAccount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_login_account),
                    null, null, null);
        }
        if (mPassword.length() > 0) {
            mPassword.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_login_pwd),
                    null, getResources().getDrawable(R.drawable.im_login_delete), null);
        } else {
            mPassword
                    .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_login_pwd), null,
                            null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_register:
                openActivity(RegisterActivity.class);
                break;
            case R.id.tv_find_pwd:
                openActivity(RetrievePasswordActivity.class);
                break;
            case R.id.bt_actionbar:
                // Text is read at click time, so the current field contents are what gets
                // submitted.
                String account = mAccount.getText().toString();
                String password = mPassword.getText().toString();
                submitLoginActivity(account, password);
                break;
            default:
                break;
        }
    }

    /**
     * 登录方法
     *
     * @param account  账号
     * @param password 密码
     */
    private void submitLoginActivity(final String account, final String password) {
        // Empty input and an account that StringUtils.isMobileNO rejects both lead to the same
        // login_empty dialog.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            showAlertDialog(R.string.login_empty);
            return;
        }
        if (StringUtils.isMobileNO(account)) {
            progressDialog = ProgressDialog.show(this, null, "正在登录 ，请稍后...");
            // 账号密码检测
            addAsyncTask(new SafeAsyncTask<String, Void, LoginResult>() {

                @Override
                protected LoginResult doInBackground(String... params) throws Exception {
                    return LoginManager.loginWeb(AppInitialize.getWebUrlProvider().getLoginUrl(), params[0], params[1]);
                }

                @Override
                protected void onSuccess(LoginResult loginResult) throws Exception {
                    super.onSuccess(loginResult);

                    progressDialog.dismiss();

                    // Only SUCCESS stores the account and password and leaves the screen.
                    if (loginResult.equals(LoginResult.SUCCESS)) {// 成功

                        // 保存账号密码
                        SharedPreferencesUtil.saveLoginUserInfo(account, password);

                        Bundle bundle = new Bundle();
                        bundle.putString("type", "main");
                        // Count is fixed at 0 here, unlike the ad count LoadingActivity passes.
                        bundle.putInt("count", 0);
                        openActivity(MainActivity.class, bundle, true);

                        finish();
                    } else {
                        // A wrong password and an unknown user each get their own message; every
                        // other result uses login_error.
                        if (loginResult.equals(LoginResult.FAILED_PASSWORD_ERROR)) {// 密码错误
                            showAlertDialog(R.string.login_error_moblie_or_password);
                        } else if (loginResult.equals(LoginResult.FAILED_USER_NOT_EXIST)) {// 用户不存在
                            showAlertDialog(R.string.login_error_not_mobile);
                        } else {// 其它错误

                            showAlertDialog(R.string.login_error);
                        }
                    }
                }

                @Override
                protected void onException(Exception error) {
                    progressDialog.dismiss();
                    // A network error shows a short toast and returns; any other exception ends in
                    // the generic login_error dialog.
                    if (error instanceof AppWebException) {
                        AppWebException appException = (AppWebException) error;
                        if (AppWebException.Error.NETWORK_ERROR == appException.getErrorType()) {
                            Toast.makeText(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(R.string.network_not_available),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    showAlertDialog(R.string.login_error);
                }
            }, new String[]{account, password});
        } else {
            showAlertDialog(R.string.login_empty);
        }
    }

    /**
     * 设置完成按钮样式
     */
    private void setLoginFinishStyle() {

        // Both fields must be non-empty; otherwise the button is disabled and given the dark
        // style.
        if (mAccount.length() > 0 && mPassword.length() > 0) {
            finish.setEnabled(true);
            finish.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rounded_rec_light));
            finish.setTextColor(this.getResources().getColor(R.color.c_login_content_blue));
        } else {
            finish.setEnabled(false);
            finish.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rounded_rec_dark));
            finish.setTextColor(this.getResources().getColor(R.color.c_login_content_dark));
        }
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
            // Appending "" gives the decimal string of the int version code.
            versionCode = info.versionCode + "";
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
    }

    /**
     * 版本检测，有新版本时打开更新页面
     */
    private void checkVersion() {
        addAsyncTask(new SafeAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) throws Exception {
                Boolean hasNewVersion = false;
                Map<String, Object> map = new HashMap<>();
                String url = AppInitialize.getWebUrlProvider().getVersionCheckUrl();
                map.put("curVersion", versionCode);
                map.put("osType", "1");
                // Waits 500 ms on the background thread before sending the check.
                Thread.sleep(500);
                String returnContent = HTTPUtil.postJSON(url, map);
                Map<String, String> returnMap = JSONUtil.json2Obj(returnContent, HashMap.class);
                // Unlike LoadingActivity's check, nothing else runs when no update is reported,
                // and no sticky event is posted.
                if (returnMap != null) {
                    if (!StringUtils.isEmpty(returnMap.get("resultCode")) && AppConst.WEB_RESULT_VERSION_FOR_UPDATES.equals(returnMap.get("resultCode"))) {
                        String downLoadUrl = returnMap.get("url");
                        String desc = returnMap.get("desc");
                        String version = returnMap.get("version");
                        String isForce = returnMap.get("isForce");
                        String size = String.valueOf(returnMap.get("size"));

                        Intent intent = new Intent(LoginActivity.this, VersionUpdateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("version", version);
                        bundle.putString("isForce", isForce);
                        bundle.putString("size", size);
                        bundle.putString("downLoadUrl", downLoadUrl);
                        bundle.putString("desc", desc);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        hasNewVersion = true;
                    }
                }
                return hasNewVersion;
            }

            @Override
            protected void onSuccess(Boolean isSuccess) throws Exception {

            }

            // An exception from the version check is dropped without any message.
            @Override
            protected void onException(Exception e) {

            }
        }, new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Default back handling followed by finish closes this screen.
        super.onBackPressed();
        finish();
    }

}
