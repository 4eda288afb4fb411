package com.bririfen.cartech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bririfen.cartech.activity.LoginActivity;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.activity.RegisterActivity;
import com.bririfen.cartech.activity.RetrievePasswordActivity;
import com.bririfen.cartech.common.LoginManager;
import com.bririfen.cartech.common.LoginManager.LoginResult;
import com.bririfen.cartech.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.server.StubServer;

public class AccountRulesTest extends AppTestSupport {

	/** A login screen with these entries, its button tapped. */
	static LoginActivity tryLogin(String mobile, String pw) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		setText(a, R.id.et_login_account, mobile);
		setText(a, R.id.et_login_pwd, pw);
		click(a, R.id.bt_actionbar);
		return a;
	}

	@Test
	public void loginFormRejectsEmptyBadAndWrongEntries() throws Exception {
		registerUser("14711810201", "secret1");
		LoginActivity a = tryLogin("", "secret1");
		assertFalse(a.findViewById(R.id.bt_actionbar).isEnabled());
		tryLogin("12345", "secret1");
		expectDialog(R.string.login_empty);
		tryLogin("14711810201", "wrong99");
		expectDialog(R.string.login_error_moblie_or_password);
		tryLogin("14711819999", "secret1");
		expectDialog(R.string.login_error_not_mobile);
		assertNull(LoginManager.getLoginInfo());
	}

	@Test
	public void registerAndResetFormsCheckTheirEntries() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		setText(reg, R.id.et_register_account, "1234567");
		click(reg, R.id.bt_register_getValicode);
		expectDialog(R.string.rightPhone);
		assertTrue(reg.findViewById(R.id.bt_register_getValicode).isEnabled());

		RetrievePasswordActivity r = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		setText(r, R.id.retrieve_account, "14711810202");
		setText(r, R.id.retrieve_verification_code, "123456");
		setText(r, R.id.retrieve_set_password, "abc");
		setText(r, R.id.retrieve_confirm_password, "abc");
		click(r, R.id.bt_actionbar);
		expectDialog(R.string.password_least_length_msg_min);
		setText(r, R.id.retrieve_set_password, "abcdef");
		setText(r, R.id.retrieve_confirm_password, "abcdeg");
		click(r, R.id.bt_actionbar);
		expectDialog(R.string.confirmPassword_not_equal_err);
		assertNull(shadowOf(r).peekNextStartedActivity());
	}

	@Test
	public void serverDownLoginUsesCachedLoginOrStays() throws Exception {
		registerUser("14711810203", "secret1");
		follow(tryLogin("14711810203", "secret1"), MainActivity.class);
		LoginManager.clearLogin();
		server.stop();
		try {
			follow(tryLogin("14711810203", "secret1"), MainActivity.class);
			assertEquals("n14711810203", LoginManager.getLoginInfo().getName());
			LoginManager.clearLogin();
			SharedPreferencesUtil.cacheLoginJsonInfo(null);
			assertEquals(LoginResult.FAILED_NO_NETWORK, LoginManager.loginWeb(null, "14711810203", "secret1"));
			LoginActivity a = tryLogin("14711810203", "secret1");
			expectDialog(R.string.login_error);
			assertNull(shadowOf(a).peekNextStartedActivity());
			assertNull(LoginManager.getLoginInfo());
		} finally {
			server = StubServer.start(Uri.parse(string(R.string.Url)).getPort());
		}
	}

	@Test
	public void noNetworkLoginUsesOnlyCachedLogin() throws Exception {
		registerUser("14711810204", "secret1");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(manager);
		cm.setActiveNetworkInfo(null);
		tryLogin("14711810204", "secret1");
		expectDialog(R.string.login_error);
		assertNull(LoginManager.getLoginInfo());

		cm.setActiveNetworkInfo(network);
		follow(tryLogin("14711810204", "secret1"), MainActivity.class);
		String cachedToken = LoginManager.getLoginInfo().getToken();
		LoginManager.clearLogin();
		cm.setActiveNetworkInfo(null);
		follow(tryLogin("14711810204", "secret1"), MainActivity.class);
		assertEquals(cachedToken, LoginManager.getLoginInfo().getToken());
	}
}
