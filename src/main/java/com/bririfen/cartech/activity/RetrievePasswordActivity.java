/*
 * Drives a password-reset screen: the user enters a mobile number, requests a verification code,
 * types a new password twice and submits. initActionbar must run before initView, because
 * setRetrieveFinishStyle uses the complete button from the custom action bar.
 * setRetrieveFinishStyle runs at the end of initView and from the shared TextWatcher. onClick
 * validates input into the mobile, validCode and npwd fields, which the two background tasks read
 * as their parameters. A successful reset stores the credentials and login info and opens
 * MainActivity; failures show dialogs or toasts.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.LoginInfo;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.control.Anticlockwise;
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
 * Acts as the click listener for the code link, the back icon and the complete button; onClick
 * tells them apart by view id.
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener{
	private ActionBar actionBar;
	private TextView actionBarTitle;
	private ImageView back;
	private Button complete;
	private EditText mAccount;
	private EditText mVerificationCode;
	private EditText mSetPassword;
	private EditText mConfirmPassword;
	private TextView mGetVerificationCode;
	private RelativeLayout layout;
	/**
	 * Countdown widget shown in place of the code link after a request; its completion listener
	 * restores the link.
	 */
	private Anticlockwise chronometer;
	
	/**
	 * Filled in onClick and passed to the background tasks; on a successful reset, mobile and npwd
	 * are also saved as login credentials.
	 */
	private String mobile;
	private String npwd;
	private String validCode;
	private String confirmpwd;
	/**
	 * Created by resetPassword and dismissed in both the success and the exception callback of its
	 * task.
	 */
	private ProgressDialog dialog;


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// Must come before initView, which ends by calling setRetrieveFinishStyle on complete;
		// that button is only assigned inside initActionbar.
		initActionbar();
		initView();
	}

	private void initView() {
		mAccount = (EditText) findViewById(R.id.retrieve_account);
		mVerificationCode = (EditText) findViewById(R.id.retrieve_verification_code);
		mSetPassword = (EditText) findViewById(R.id.retrieve_set_password);
		mConfirmPassword = (EditText) findViewById(R.id.retrieve_confirm_password);
		mGetVerificationCode = (TextView) findViewById(R.id.retrieve_get_verification_code);
		layout = (RelativeLayout) findViewById(R.id.retrieve_layout);
		chronometer = (Anticlockwise) findViewById(R.id.retrieve_chronometer);
		chronometer.setTimeFormat("重新发送(s)");
		// When the countdown ends, this re-enables the request row and swaps the countdown back
		// for a resend label.
		chronometer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
			
			@Override
			public void onTimeComplete() {
				layout.setEnabled(true);
				chronometer.setVisibility(View.GONE);
				mGetVerificationCode.setText(R.string.reSend);
				mGetVerificationCode.setVisibility(View.VISIBLE);
			}
		});
		// All four fields share one watcher, so an edit to any of them re-evaluates the complete
		// button.
		mAccount.addTextChangedListener(watcher);
		mVerificationCode.addTextChangedListener(watcher);
		mSetPassword.addTextChangedListener(watcher);
		mConfirmPassword.addTextChangedListener(watcher);
		mGetVerificationCode.setOnClickListener(this);
		// Applies the initial state once; with all fields empty this gives the disabled, dark
		// look.
		setRetrieveFinishStyle();
	}
	/**
	 * 处理完成按钮样式显示
	 */
	private void setRetrieveFinishStyle() {
		// Enabled only when all four fields are non-empty; these lengths count raw characters,
		// including spaces, even though mobile is trimmed later in onClick.
		if (mAccount.length() > 0 && mVerificationCode.length() > 0
				&& mConfirmPassword.length() > 0 && mSetPassword.length() > 0) {
			complete.setEnabled(true);
			complete.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_rec_light));
			complete.setTextColor(getResources().getColor(
					R.color.c_login_content_blue));

		} else {
			complete.setEnabled(false);
			complete.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_rec_dark));
			complete.setTextColor(getResources().getColor(
					R.color.c_login_content_dark));
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionbar() {
		// Inflated without a parent; the layout params given to setCustomView make it fill the
		// action bar.
		View view = LayoutInflater.from(this).inflate(R.layout.customed_login_actionbar,
				null);
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(view,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		// The action bar's button is the submit control for this screen and is dispatched by its
		// id in onClick.
		complete = (Button) view.findViewById(R.id.bt_actionbar);
		actionBarTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
		actionBarTitle.setText(R.string.retrieve_password);
		back = (ImageView) view.findViewById(R.id.iv_register_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	/**
	 * Initialised when the activity object is built, so it already exists when initView registers
	 * it on the fields.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setRetrieveFinishStyle();
		}
	};

	/**
	 * 找回密码
	 */
	private void resetPassword() {
		// Shown on the UI thread before the request is queued, so it is up while the request runs.
		dialog = ProgressDialog.show(this,null,"正在提交......");
		// params arrive as mobile, validCode and npwd in that order, matching the array passed at
		// the end of this call.
		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {

			@Override
			protected Map<?, ?> doInBackground(String... params)
					throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", params[0]);
				map.put("validCode", params[1]);
				map.put("npwd", params[2]);
				String json = HTTPUtil
						.postJSON(AppInitialize.getWebUrlProvider().getFindBackPwd(),
								map);
				// The whole response map is handed to onSuccess, which reads both the result code
				// and the user fields from it.
				return JSONUtil.json2Obj(json, Map.class);
			}

			@Override
			protected void onSuccess(Map<?, ?> result) throws Exception {// 请求成功
				super.onSuccess(result);
				dialog.dismiss();
				// The result code picks the branch; name, token, schoolId, email and isVip are
				// read only in the success branch.
				String responseCode = (String) result.get("resultCode");
				if (responseCode.equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					// 保存登录用户信息
					SharedPreferencesUtil.saveLoginUserInfo(mobile, npwd);
					// 保存登录返回的成功信息
					LoginInfo loginInfo = new LoginInfo((String) result.get("name"), (String) result.get("token"),(String) result.get("schoolId"),(String) result.get("email"),(String) result.get("isVip"));
					// Cached as JSON and also set on LoginManager, so a successful reset leaves
					// the user logged in.
					SharedPreferencesUtil.cacheLoginJsonInfo(JSONUtil
							.obj2Json(loginInfo));
					LoginManager.setLoginInfo(loginInfo);
					Bundle bundle = new Bundle();
					bundle.putString("type", "main");
					bundle.putInt("count", 0);
					// Opens MainActivity with type "main" and count 0, then finish closes this
					// screen so back does not return to it.
					openActivity(MainActivity.class, bundle, true);
					finish();
				} else if(responseCode.equals(AppConst.WEB_RTNCODE_USER_NOT_EXIST)){
					showAlertDialog(R.string.login_error_not_mobile);
				} else if(responseCode.equals(AppConst.WEB_RTNCODE_SEND_VALICODE_ERROR)){
					showAlertDialog(R.string.Vali_error);
				} else{
					showAlertDialog(R.string.submit_data_error);
				}
			}

			@Override
			protected void onException(Exception e) {// 请求失败
				dialog.dismiss();
				// A network-type AppWebException gets a short toast and returns early; every other
				// exception falls through to the generic submit error dialog.
				if (e instanceof AppWebException) {
					AppWebException ae = (AppWebException) e;
					if (AppWebException.Error.NETWORK_ERROR == ae.getErrorType()) {
						Toast.makeText(RetrievePasswordActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
						return;
					} 
				}
				showAlertDialog(R.string.submit_data_error);
			}
		}, new String[] { mobile, validCode, npwd });
	}	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_retrieve_password;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieve_get_verification_code://获取验证码	
			// Kept in the field so getVerificationCode can send it.
			mobile = mAccount.getText().toString().trim();//进行手机号码正则表达式校验
			if(!StringUtils.isMobileNO(mobile)){
				showAlertDialog(R.string.rightPhone);
				break;
			}		
			// Disables the row, hides the link and starts the counter at 60 before sending. The
			// link is restored by the completion listener or by a failed request.
			layout.setEnabled(false);
			chronometer.setVisibility(View.VISIBLE);
			mGetVerificationCode.setVisibility(View.GONE);
			chronometer.initTime(60L);
			chronometer.reStart();
			getVerificationCode();
			break;
			case R.id.iv_register_back:
				finish();
				break;
			case R.id.bt_actionbar:	
				mobile = mAccount.getText().toString().trim();//手机号码
				validCode = mVerificationCode.getText().toString();//验证码
				npwd = mSetPassword.getText().toString();//密码
				confirmpwd = mConfirmPassword.getText().toString();//确认密码
			
				// Checks run in order: number format, a password of at least 6 characters, then a
				// match with the confirmation. The first failure shows its dialog and stops. For
				// example, a valid number with password "abc12" stops at the length check even if
				// the confirmation differs.
				if(!StringUtils.isMobileNO(mobile)){
					showAlertDialog(R.string.rightPhone);
					break;
				}		
				if(npwd.length()<6){
					showAlertDialog(R.string.password_least_length_msg_min);
					break;
				}
				if (!StringUtils.isEquals(npwd, confirmpwd)) {
					showAlertDialog(R.string.confirmPassword_not_equal_err);
					break;
				} 
				resetPassword();
				break;
			default:
				break;
		}
	}
	/**
	 * 获取验证码
	 */
	public void getVerificationCode() {
		addAsyncTask(new SafeAsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", params[0]);
				// Alongside the mobile, the request sends a fixed type of "2".
				map.put("type", "2");
				String json = HTTPUtil.postJSON(AppInitialize
						.getWebUrlProvider().getValiCodeUrl(), map);
				// Only resultCode is taken from the response, so onSuccess receives a plain
				// string.
				return (String) JSONUtil.json2Obj(json, Map.class).get("resultCode");
			}

			@Override
			protected void onSuccess(String resultCode) throws Exception {
				super.onSuccess(resultCode);
				// On a success code the countdown keeps running. Any other code shows a toast,
				// stops the counter with onPause and brings back the resend link at once.
				if (!resultCode.equals(AppConst.WEB_RTNCODE_SUCCESS)) {
					if(resultCode.equals(AppConst.WEB_RTNCODE_NO_PHONE)){
						Toast.makeText(RetrievePasswordActivity.this,
								"手机号码不存在！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RetrievePasswordActivity.this,
								"验证码获取失败！", Toast.LENGTH_SHORT).show();
					}
					layout.setEnabled(true);
					chronometer.onPause();
					chronometer.setVisibility(View.GONE);
					mGetVerificationCode.setText(R.string.reSend);
					mGetVerificationCode.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onException(Exception e) {
				// Only a network-type AppWebException restores the link and shows the failure
				// dialog. Other exceptions change nothing here, so the countdown runs on until its
				// completion listener fires.
				if (e instanceof AppWebException) {
					AppWebException ae = (AppWebException) e;
					if (AppWebException.Error.NETWORK_ERROR == ae.getErrorType()) {
						layout.setEnabled(true);
						chronometer.onPause();
						chronometer.setVisibility(View.GONE);
						mGetVerificationCode.setText(R.string.reSend);
						mGetVerificationCode.setVisibility(View.VISIBLE);
						showAlertDialog(R.string.failed_to_get_verification_code);
					} 
				}
			}
		}, new String[] { mobile });
	}
}
