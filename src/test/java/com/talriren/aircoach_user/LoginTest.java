/*
 * Drives the login screen by filling the phone and password fields and clicking login, then checks
 * which screen starts, what is saved in shared preferences and which toast appears. The cases are
 * a normal phone login, a retry after the server refuses the token, input and credential errors,
 * and the WeChat button when WeChat is not installed.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bigtotoro.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	private static void login(LoginActivity a, String phone, String password) {
		// Clearing earlier toasts makes getTextOfLatestToast report only this attempt's message.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.bind_phone)).setText(phone);
		((EditText) a.findViewById(R.id.use_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void phoneLoginStoresXxidAndOpensMain() {
		LoginActivity a = start(LoginActivity.class);
		login(a, "13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals(USER2, SharedPreferencesUtil.get(a, "userXXID"));
		assertEquals("phone", SharedPreferencesUtil.get(a, "type"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedTokenStoresServerOffsetAndRetries() {
		// With stub.skew at 3600, the first token must be refused, an offset of 3599 to 3601 must
		// be stored under USERTIME, and the retry must reach main; the range allows one second of
		// slack either way.
		System.setProperty("stub.skew", "3600");
		LoginActivity a = start(LoginActivity.class);
		login(a, "13800000000", "abc123");
		assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		int offset = SharedPreferencesUtil.getInt(a, Constant.USERTIME);
		assertTrue("offset " + offset, offset >= 3599 && offset <= 3601);
		assertEquals(USER1, SharedPreferencesUtil.get(a, "userXXID"));
	}

	@Test
	public void loginErrorsToastAndUnknownMobileOpensRegister() {
		LoginActivity a = start(LoginActivity.class);
		login(a, "", "abc123");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		login(a, "12800000000", "abc123");
		assertEquals("手机号有误", ShadowToast.getTextOfLatestToast());
		login(a, "13800000000", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The three checks above are read at once, but from here the answer arrives later, so
		// waitForToast is used; a wrong password must start no screen.
		login(a, "13800000000", "abc124");
		assertEquals("密码错误", waitForToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		login(a, "13900000000", "abc123");
		assertEquals("请注册", waitForToast());
		assertEquals(RegisterActivity.class.getName(), waitForStart(a).getComponent().getClassName());
	}

	@Test
	public void weChatLoginToastsNotInstalled() {
		LoginActivity a = start(LoginActivity.class);
		a.findViewById(R.id.weichat).performClick();
		assertEquals("weixin", SharedPreferencesUtil.get(a, "type"));
		assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
