/*
 * Tests registration. It covers reaching the register screen from login, sending a code (with
 * phone checks and a 60-step countdown), the validation messages in the order they are checked,
 * redirecting an existing number to login, and the profile form that leads to MainActivity with a
 * first-run overlay. Real codes come from StubServer.lastCode after a send.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.bigtotoro.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class RegisterTest extends AppTestBase {
	/**
	 * Asserts that login's register button targets RegisterActivity before starting that same
	 * intent.
	 */
	private static RegisterActivity openRegister() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return start(RegisterActivity.class, next);
	}

	/**
	 * Fills all three fields and returns the text tap gives for the next button.
	 */
	private static String register(Activity a, String phone, String code, String password) {
		type(a, R.id.bind_phone, phone);
		type(a, R.id.validate, code);
		type(a, R.id.use_password, password);
		return tap(a, R.id.btn_next);
	}

	@Test
	public void registerByPhoneOpensRegisterDetail() {
		RegisterActivity a = openRegister();
		type(a, R.id.bind_phone, "13900000009");
		assertEquals("已发送", tap(a, R.id.validate_btn));
		type(a, R.id.validate, StubServer.lastCode("13900000009"));
		type(a, R.id.use_password, "abc123");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals(RegisterDetailActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		// Saves the id stored at registration and blanks it, then logs in with the new account.
		// Login must also lead to RegisterDetailActivity and store the same id again.
		String xxid = SharedPreferencesUtil.get(a, "userXXID");
		SharedPreferencesUtil.set(a, "userXXID", "");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.bind_phone, "13900000009");
		type(login, R.id.use_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(RegisterDetailActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals(xxid, SharedPreferencesUtil.get(a, "userXXID"));
	}

	@Test
	public void sendCodeChecksPhoneThenCountsDownFrom60() {
		RegisterActivity a = openRegister();
		// An empty phone, then a 10-digit one, are refused locally. The null lastCode shows no
		// code was requested for the short number.
		assertEquals("手机号不能为空", tap(a, R.id.validate_btn));
		type(a, R.id.bind_phone, "1390000000");
		assertEquals("手机号有误", tap(a, R.id.validate_btn));
		assertNull(StubServer.lastCode("1390000000"));
		List<String> shown = new ArrayList<>();
		((TextView) a.findViewById(R.id.validate_btn)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		type(a, R.id.bind_phone, "13900000009");
		assertEquals("已发送", tap(a, R.id.validate_btn));
		// The 60 labels run 59 down to 1 (indexes 0 to 58) and end with the original label at
		// index 59.
		waitFor(() -> shown.size() == 60);
		assertEquals("59", shown.get(0));
		assertEquals("1", shown.get(58));
		assertEquals("获取验证码", shown.get(59));
	}

	@Test
	public void sendCodeFailingAfterLeavingDoesNotCrash() {
		// Built through a controller so the activity can be destroyed while the failing request is
		// still pending. The test passes if the failure arrives without a crash and the latest
		// dialog ends up hidden.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(c.get(), R.id.bind_phone, "13900000009");
		StubServer.stop();
		c.get().findViewById(R.id.validate_btn).performClick();
		c.pause().stop().destroy();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registrationChecksToastAndExistingMobileOpensLogin() {
		RegisterActivity a = openRegister();
		// Each call breaks one field, in the order the checks run: empty phone, empty code, a
		// password under six characters ("abc12" has five), a password without digits, then a code
		// that was never sent. None of these starts another screen.
		assertEquals("手机号不能为空", register(a, "", "123456", "abc123"));
		assertEquals("验证码不能为空", register(a, "13900000009", "", "abc123"));
		assertEquals("密码不能为空且为六位及以上", register(a, "13900000009", "123456", "abc12"));
		assertEquals("密码必须包括英文和数字", register(a, "13900000009", "123456", "abcdefg"));
		assertEquals("验证码错误", register(a, "13900000009", "123456", "abc123"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// 13800000000 is already registered, so registering it reports that and opens
		// LoginActivity.
		assertEquals("用户已存在", register(a, "13800000000", "123456", "abc123"));
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
	}

	@Test
	public void profileAfterRegisterOpensMainWithFirstRunOverlay() {
		loggedIn(USER3, 3);
		RegisterDetailActivity d = start(RegisterDetailActivity.class);
		type(d, R.id.name, "小红");
		type(d, R.id.height, "170");
		type(d, R.id.weight, "60");
		// BMI is weight over height squared: 60 / (1.70 × 1.70) = 60 / 2.89 = 20.76, shown as
		// "20.8".
		type(d, R.id.birthday, "1995-05-05");
		d.findViewById(R.id.female).performClick();
		d.findViewById(R.id.submit).performClick();
		Intent next = waitForStart(d);
		// The "first" extra is what makes MainActivity show the first_model overlay; finish hides
		// it.
		assertEquals("first", next.getStringExtra("first"));
		MainActivity main = start(MainActivity.class, next);
		View overlay = main.findViewById(R.id.first_model);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		TextView bmi = main.findViewById(R.id.bmi);
		waitFor(() -> "20.8".equals(bmi.getText().toString()));
		main.findViewById(R.id.finish).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
