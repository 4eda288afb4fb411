/*
 * Runs a two-step phone registration: panel register1 takes the phone number, SMS code and
 * password, and panel register2 takes school, nickname and email, while the action-bar button
 * switches between "next" and "finish". A code request starts a countdown on the request button
 * and posts the mobile number with type "1" from a background task; an error reply or a web
 * exception ends the countdown early. Submitting posts all six fields, and on success it stores
 * the credentials and a LoginInfo, makes that LoginInfo the current login, and opens MainActivity
 * with type "main" and count 0. Text watchers and touch listeners give the phone, password and
 * school fields a right-hand clear icon.
 */
package com.bririfen.cartech.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.LoginInfo;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.SafeAsyncTask;
import com.bririfen.cartech.defineview.DefinedCountTimer;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;
import com.bririfen.cartech.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**注册Activity*/
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText account;
	private EditText valiCode;
	private EditText setPwd;
	private EditText school;
	private LinearLayout register1;
	private LinearLayout register2;
    /**
     * Copied from the school field when registration is submitted, then read by the background
     * task; the school clear icon also resets it to empty.
     */
    private String schoolName;
	private EditText nickName;
	private EditText email;
	private Button next;
	private ImageView back;
    private ActionBar actionBar;
    private TextView actionBarTitle;
    private List<Map<String, Object>> schools=new ArrayList<Map<String, Object>>();
    /**
     * Created anew for each submission and dismissed in both the success and exception callbacks.
     */
    private ProgressDialog progressDialog;
    
	@Override
	protected int getContentViewId() {
		return R.layout.activity_register;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initActionbar();
		initView();
	}

	private void initView() {
		account = (EditText) findViewById(R.id.et_register_account);
		valiCode = (EditText) findViewById(R.id.et_register_valicode);
		setPwd = (EditText) findViewById(R.id.et_register_pwd);
		school = (EditText) findViewById(R.id.tv_register_school);
		register1 = (LinearLayout) findViewById(R.id.ll_register1);
		register2 = (LinearLayout) findViewById(R.id.ll_register2);
		schools=AppInitializeDB.getInstance().getSchoolList();
		nickName = (EditText) findViewById(R.id.et_register_nickName);
		email = (EditText) findViewById(R.id.et_register_email);
		getValicode = (TextView) findViewById(R.id.bt_register_getValicode);
		getValicode.setOnClickListener(this);
		// Runs once before the listeners are attached, so the icons match the fields' starting
		// text.
		showEdittextImage();
		account.addTextChangedListener(RegisterTextChangedListener);
		setPwd.addTextChangedListener(RegisterTextChangedListener);
		school.addTextChangedListener(RegisterTextChangedListener);
		// Touch listeners are used rather than click listeners because the clear icon is detected
		// from the x position of the touch.
		account.setOnTouchListener(accountTouchListener);
		school.setOnTouchListener(schoolTouchListener);
		setPwd.setOnTouchListener(setPwdTouchListener);
	}

	private void initActionbar() {
		// Inflated with a null parent, so the layout root's own params are dropped; setCustomView
		// below supplies MATCH_PARENT for both dimensions.
		View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.customed_login_actionbar, null);//绑定自定义的actionbar
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		next=(Button) view.findViewById(R.id.bt_actionbar);
		next.setText(R.string.next);
		actionBarTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
		actionBarTitle.setText(R.string.register_title);
		back=(ImageView) view.findViewById(R.id.iv_register_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	//点击android自带的返回按钮时
	@Override
	public void onBackPressed() {
		// Mirrors the back icon in onClick: on panel 1 it finishes, and on panel 2 it returns to
		// panel 1 and restores the "next" label and the registration title. All fields keep their
		// text.
		if(register1.getVisibility()==View.VISIBLE){
			finish();
		}else{
			register1.setVisibility(View.VISIBLE);
			register2.setVisibility(View.GONE);
			next.setText(R.string.next);
			actionBarTitle.setText(R.string.register_title);
		}
	}
	
	/**获取验证码按钮*/
	private TextView getValicode;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register_getValicode:
			String phone=account.getText().toString();
			// An empty number and one that fails isMobileNO get the same alert; only a valid
			// number starts the timer and the request.
			if(StringUtils.isEmpty(phone)||phone.equals("")){
				showAlertDialog(R.string.rightPhone);
			}else{
			if(StringUtils.isMobileNO(phone)){
				/**60秒内不允许从发送验证码(相差间隔数)*/
		        DefinedCountTimer timer=new DefinedCountTimer(1*60*1000, 1000, getValicode, R.string.reSend);
			    // The timer starts before the request is sent, so the button is throttled even if
			    // the request then fails. On failure, the callbacks cancel the timer and call
			    // onFinish directly so its finishing step runs at once.
			    timer.start();
			    addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, String>>() {    	
					@Override
					protected Map<String, String> doInBackground(Void... params) throws Exception {
						String authCodeUrl = AppInitialize.getWebUrlProvider().getValiCodeUrl();
						Map<String, Object> srcMap = new HashMap<String, Object>();
						// Reads the field's current text inside the background task, with type "1"
						// sent on every code request from this screen.
						srcMap.put("mobile", account.getText().toString());
						srcMap.put("type", "1");
						String response = HTTPUtil.postJSON(authCodeUrl, srcMap);
						return JSONUtil
								.json2Obj(response, Map.class);
					}

					@Override
					protected void onSuccess(Map<String, String> t)
							throws Exception {
						super.onSuccess(t);
						String responseCode=t.get("resultCode");
						// Any reply code other than success ends the countdown. The
						// duplicate-number code gets its own message, and every other code gets
						// the generic network message.
						if(!responseCode.equals(AppConst.WEB_RTNCODE_SUCCESS)){
							if(responseCode.equals(AppConst.WEB_RTNCODE_PHONE_NUMBER_REPEAT)){
								timer.cancel();
								timer.onFinish();
								Toast.makeText(RegisterActivity.this, R.string.register_account, Toast.LENGTH_SHORT).show();
							}else{
									timer.cancel();
									timer.onFinish();
									Toast.makeText(RegisterActivity.this, "网络连接异常，检查网络", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						protected void onException(Exception e) {
							// Only an AppWebException stops the timer, and only its NETWORK_ERROR
							// type shows an alert; any other exception leaves the countdown
							// running with no message.
							if (e instanceof AppWebException){
								timer.cancel();
								timer.onFinish();
								if (AppWebException.Error.NETWORK_ERROR == ((AppWebException) e)
										.getErrorType()) {
									showAlertDialog(R.string.failed_to_get_verification_code);
								}
							}
						}

					}, new Void[]{});
			}
			else{
				showAlertDialog(R.string.rightPhone);
			}		
		}
			break;
		case R.id.iv_register_back:
			if(register1.getVisibility()==View.VISIBLE){
				finish();
			}else{
				register1.setVisibility(View.VISIBLE);
				register2.setVisibility(View.GONE);
				next.setText(R.string.next);
				actionBarTitle.setText(R.string.register_title);
			}
			break;
		case R.id.bt_actionbar:
			// The same action-bar button advances from panel 1 once valiFormat passes, and submits
			// from panel 2.
			if(register1.getVisibility()==View.VISIBLE){
				valiFormat();
			}else{
				submitRegisterData();
			}
			break;
		default:
			break;
		}
	}
    /**提交注册信息*/
	private void submitRegisterData(){
		// The dialog is shown on the main thread before the task is queued, and both callbacks
		// dismiss it.
		progressDialog = ProgressDialog.show(RegisterActivity.this, null, "正在注册，请稍后...");
		// schoolName is captured here on the main thread, while the other five fields are read
		// inside doInBackground.
		schoolName = school.getText().toString();
		addAsyncTask(new SafeAsyncTask<Void, Void, Map<String, Object>>(){
			@Override
			protected Map<String, Object> doInBackground(Void... params) throws Exception {
				String registerUrl = AppInitialize.getWebUrlProvider().getRegistUrl();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", account.getText().toString());
				map.put("password", setPwd.getText().toString());
				map.put("schoolName",schoolName );
				map.put("name", nickName.getText().toString());
				// Key spellings such as "Email" and "validCode" are sent to the server exactly as
				// written.
				map.put("Email", email.getText().toString());
				map.put("validCode", valiCode.getText().toString());
				String response = HTTPUtil.postJSON(registerUrl, map);
				return JSONUtil
						.json2Obj(response, Map.class);
			}
			@Override
			protected void onSuccess(Map<String, Object> t) throws Exception {
				super.onSuccess(t);
				progressDialog.dismiss();
				String responseCode=(String) t.get("resultCode");
				// On success, the typed phone number and password are saved. A LoginInfo carrying
				// the returned token, an empty third argument and "0" as the fifth is cached as
				// JSON and set as the current login. MainActivity then opens with count 0, so no
				// badge is shown.
				if(responseCode.equals(AppConst.WEB_RTNCODE_SUCCESS)){
					SharedPreferencesUtil.saveLoginUserInfo(account.getText().toString(),setPwd.getText().toString());	
					LoginInfo loginInfo=new LoginInfo(nickName.getText().toString(), (String)t.get("token"), "", email.getText().toString(), "0");
					SharedPreferencesUtil.cacheLoginJsonInfo(JSONUtil.obj2Json(loginInfo));		
					LoginManager.setLoginInfo(loginInfo);
				    Bundle bundle = new Bundle();
				    bundle.putString("type", "main");
				    bundle.putInt("count", 0);
					openActivity(MainActivity.class, bundle, true);
					// finish ends this screen, so pressing back from MainActivity does not return
					// to registration.
					finish();
				}else if(responseCode.equals(AppConst.WEB_RTNCODE_SEND_VALICODE_ERROR)){
					showAlertDialog(R.string.Vali_error);
				}else if(responseCode.equals(AppConst.WEB_RTNCODE_PHONE_NUMBER_REPEAT)){
					showAlertDialog(R.string.register_account);
				}else{
					showAlertDialog(R.string.submit_data_error);
				}
			}
			@Override
			protected void onException(Exception e) {
				// A NETWORK_ERROR gets a toast and returns early; any other failure falls through
				// to the submit-error alert.
				progressDialog.dismiss();
				if (e instanceof AppWebException){
					if(AppWebException.Error.NETWORK_ERROR == ((AppWebException) e)
							.getErrorType()){
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT) .show();
						return;
					}
				}
				showAlertDialog(R.string.submit_data_error);
			}
		}, new Void[]{});
	}
	/**第一页信息验证*/
	private void valiFormat(){
		String accountNumber=account.getText().toString();
		String valiCodeString=valiCode.getText().toString();
		String pwdString=setPwd.getText().toString();
		// Checks run in order: phone number non-empty and passing isMobileNO, code non-empty,
		// password at least 6 characters. The first failure shows its alert, and goNext runs only
		// when all pass. Example: the password "12345" has length 5, so it fails with rightPwd.
		if(StringUtils.isEmpty(accountNumber)||accountNumber.equals("")){
			showAlertDialog(R.string.rightPhone);
		}else if(StringUtils.isMobileNO(accountNumber)){
			if(StringUtils.isEmpty(valiCodeString)){
				showAlertDialog(R.string.notEmptyValiCode);
			}else if(StringUtils.isEmpty(pwdString)||pwdString.equals("")||pwdString.length()<6){
			    showAlertDialog(R.string.rightPwd);
			}else{
				goNext();
			}
		}else{
			showAlertDialog(R.string.rightPhone);
		}
	}
	/**单击下一步后处理*/
	private void goNext() {
		// The panel 1 fields keep their values and are still read when registration is submitted
		// from panel 2.
		register1.setVisibility(View.GONE);
		register2.setVisibility(View.VISIBLE);
		next.setText(R.string.bt_finish);
		actionBarTitle.setText(R.string.personal_information_to_fill_in);
	}
	/**
	 * Only afterTextChanged acts, so any edit to the phone, password or school field refreshes the
	 * icons of all three fields.
	 */
	TextWatcher RegisterTextChangedListener=new TextWatcher() {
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
			showEdittextImage();
		}
	};
 
	/**
	 * Each field shows the delete icon on its right only while it has text. The password field
	 * also changes its left icon, using im_register_password when filled and im_login_pwd when
	 * empty.
	 */
	private void showEdittextImage() {
		if (account.length() > 0) {
			  account.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_register_account), null, getResources().getDrawable(R.drawable.im_login_delete), null);
		} else {
			  account.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_register_account), null, null, null);
		}
		if (setPwd.length() > 0) {
			  setPwd.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_register_password), null, getResources().getDrawable(R.drawable.im_login_delete), null);
		} else {
			  setPwd.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_login_pwd), null, null, null);
		}
	    if (school.length() > 0) {
			  school.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_register_school), null, getResources().getDrawable(R.drawable.im_login_delete), null);
		} else {
			  school.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.im_register_school), null, null, null);
		}
	}
	/**
	 * On ACTION_UP within 80 px of the right edge of a non-empty field, the text is cleared and
	 * the event is forwarded with the input type briefly set to TYPE_NULL, then restored, and true
	 * consumes the touch. For example, with a width of 600, a touch at x 540 is past 520 and
	 * clears the field. Any other action or position falls through to default, which calls
	 * performClick and returns false.
	 */
	private View.OnTouchListener accountTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isDo=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 80) {
					if(!TextUtils.isEmpty(account.getText().toString())){
						account.setText("");
						final int inputType = account.getInputType();
						account.setInputType(InputType.TYPE_NULL);
						account.onTouchEvent(event);
						account.setInputType(inputType);
						isDo=true;
						break;
					}
				}	
			default:
				v.performClick();
			}
			return isDo;
		}
	};
	private PopupWindow window;
	 private WheelView wheelView;
	 /**
	  * Behaves the same as the phone field's listener, and also empties schoolName when the school
	  * field is cleared.
	  */
	 private View.OnTouchListener schoolTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isDo=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 80) {
					if(!TextUtils.isEmpty(school.getText().toString())){
						school.setText("");
						schoolName="";
						final int inputType = school.getInputType();
						school.setInputType(InputType.TYPE_NULL);
						school.onTouchEvent(event);
						school.setInputType(inputType);
						isDo=true;
						break;
					}
				}	
			default:
				v.performClick();
			}
			return isDo;
		}
	};
	/**
	 * Same clear-icon handling as the phone field's listener, applied to the password field.
	 */
	private View.OnTouchListener setPwdTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isDo=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 80) {
					if(!TextUtils.isEmpty(setPwd.getText().toString())){
						setPwd.setText("");
						final int inputType = setPwd.getInputType();
						setPwd.setInputType(InputType.TYPE_NULL);
						setPwd.onTouchEvent(event);
						setPwd.setInputType(inputType);
						isDo=true;
						break;
					}
				}	
			default:
				v.performClick();
			}
			return isDo;
		}
	};

}
