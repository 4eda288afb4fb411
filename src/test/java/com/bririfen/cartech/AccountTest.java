package com.bririfen.cartech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririfen.cartech.activity.LoginActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.RegisterActivity;
import com.bririfen.cartech.activity.RetrievePasswordActivity;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestSupport {

	private static MainActivity login(String mobile, String pw) {
		return follow(AccountRulesTest.tryLogin(mobile, pw), MainActivity.class);
	}

	/** The server's answer to an upgrade with a wrong key: 1001013 for a valid token, 1001010 if not. */
	private static String tokenCheck(String token) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("token", token);
		m.put("schoolId", "1");
		m.put("key", "-");
		try {
			return (String) JSONUtil.json2Obj(HTTPUtil.postJSON(
					AppInitialize.getWebUrlProvider().getActiveAccountUrl(), m), Map.class).get("resultCode");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void loginOpensMainWithToken() throws Exception {
		registerUser("14711810101", "secret1");
		login("14711810101", "secret1");
		assertEquals("n14711810101", LoginManager.getLoginInfo().getName());
		assertEquals("1001013", tokenCheck(LoginManager.getLoginInfo().getToken()));
		assertEquals("14711810101", SharedPreferencesUtil.getSavedPhone());
	}

	@Test
	public void registerWithSmsCodeOverTwoPages() {
		String m = "14711810102";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_login_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		setText(reg, R.id.et_register_account, m);
		click(reg, R.id.bt_register_getValicode);
		waitFor(() -> server.smsCode(m) != null);
		TextView codeButton = reg.findViewById(R.id.bt_register_getValicode);
		assertFalse(codeButton.isEnabled());
		assertEquals("60s", codeButton.getText().toString());
		idle(60);
		assertTrue(codeButton.isEnabled());
		assertEquals(string(R.string.reSend), codeButton.getText().toString());

		setText(reg, R.id.et_register_valicode, server.smsCode(m));
		setText(reg, R.id.et_register_pwd, "secret1");
		click(reg, R.id.bt_actionbar);
		assertEquals(View.GONE, reg.findViewById(R.id.ll_register1).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_register2).getVisibility());
		setText(reg, R.id.et_register_nickName, "小李");
		setText(reg, R.id.et_register_email, "li@example.com");
		setText(reg, R.id.tv_register_school, "北湖交通技师学院");
		click(reg, R.id.bt_actionbar);
		follow(reg, MainActivity.class);
		assertEquals("小李", LoginManager.getLoginInfo().getName());
		assertEquals("1001013", tokenCheck(LoginManager.getLoginInfo().getToken()));

		LoginManager.clearLogin();
		login(m, "secret1");
		assertTrue(SharedPreferencesUtil.getLoginJsonInfo().contains("\"schoolId\":\"2\""));
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String m = "14711810103";
		registerUser(m, "oldpw1");
		String registrationCode = server.smsCode(m);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_pwd);
		RetrievePasswordActivity r = follow(login, RetrievePasswordActivity.class);
		setText(r, R.id.retrieve_account, m);
		click(r, R.id.retrieve_get_verification_code);
		waitFor(() -> !registrationCode.equals(server.smsCode(m)));
		View getCode = r.findViewById(R.id.retrieve_get_verification_code);
		View chronometer = r.findViewById(R.id.retrieve_chronometer);
		assertEquals(View.GONE, getCode.getVisibility());
		assertEquals("重新发送(60)", text(r, R.id.retrieve_chronometer));
		idle(1);
		assertEquals("重新发送(59)", text(r, R.id.retrieve_chronometer));
		idle(59);
		assertEquals(View.GONE, chronometer.getVisibility());
		assertEquals(View.VISIBLE, getCode.getVisibility());
		assertEquals(string(R.string.reSend), text(r, R.id.retrieve_get_verification_code));

		setText(r, R.id.retrieve_verification_code, server.smsCode(m));
		setText(r, R.id.retrieve_set_password, "newpw2");
		setText(r, R.id.retrieve_confirm_password, "newpw2");
		click(r, R.id.bt_actionbar);
		follow(r, MainActivity.class);
		assertEquals("1001013", tokenCheck(LoginManager.getLoginInfo().getToken()));

		LoginManager.clearLogin();
		login(m, "newpw2");
		assertNotNull(LoginManager.getLoginInfo());
	}

	@Test
	public void logoutClearsLoginAndServerToken() throws Exception {
		registerUser("14711810104", "secret1");
		MainActivity main = login("14711810104", "secret1");
		String token = LoginManager.getLoginInfo().getToken();
		click(main, R.id.dbv_my);
		waitFor(() -> main.findViewById(R.id.fragment_logout) != null);
		View logout = main.findViewById(R.id.fragment_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertNull(LoginManager.getLoginInfo());
		assertEquals("", SharedPreferencesUtil.getLoginJsonInfo());
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(string(R.string.register_or_login), text(main, R.id.fragment_user_name));
		waitFor(() -> "1001010".equals(tokenCheck(token)));
	}
}
