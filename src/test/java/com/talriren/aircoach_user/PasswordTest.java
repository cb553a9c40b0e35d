/*
 * Robolectric tests for the password show/hide toggle on four screens, for resetting a forgotten
 * password, and for binding a new phone number, all run against StubServer. fill types the phone,
 * code and password fields. assertEye checks that the field's input type, transformation method
 * and toggle icon agree. toggleTwice drives the toggle through one full cycle.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import stubserver.StubServer;

public class PasswordTest extends AppTestBase {
	private static void fill(Activity a, String phone, String code, String password) {
		type(a, R.id.bind_phone, phone);
		type(a, R.id.validate, code);
		type(a, R.id.use_password, password);
	}

	/**
	 * Checks three views of the same state: the input type (class TEXT plus the visible-password
	 * or password variation), the resource the toggle's background was created from, and whether a
	 * PasswordTransformationMethod is set (it must be absent when shown). The activity's simple
	 * name in the messages tells which screen failed.
	 */
	private static void assertEye(Activity a, boolean shown) {
		EditText password = a.findViewById(R.id.use_password);
		int variation = shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		assertEquals(a.getClass().getSimpleName(), InputType.TYPE_CLASS_TEXT | variation, password.getInputType());
		assertEquals(shown ? R.drawable.icon_on : R.drawable.icon_off, shadowOf(a.findViewById(R.id.style).getBackground()).getCreatedFromResId());
		assertEquals(a.getClass().getSimpleName(), !shown, password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/**
	 * Text is typed first so the toggle acts on a non-empty field. The first click must show the
	 * password, so each screen is expected to open with it hidden.
	 */
	private static void toggleTwice(Activity a) {
		type(a, R.id.use_password, "abc123");
		a.findViewById(R.id.style).performClick();
		assertEye(a, true);
		a.findViewById(R.id.style).performClick();
		assertEye(a, false);
	}

	@Test
	public void eyeIconShowsAndHidesThePassword() {
		LoginActivity login = start(LoginActivity.class);
		toggleTwice(login);
		// The register and forgot screens are built from the intent the login screen queued on
		// each click, so the test also proves those buttons lead there.
		login.findViewById(R.id.register).performClick();
		toggleTwice(start(RegisterActivity.class, shadowOf(login).getNextStartedActivity()));
		login.findViewById(R.id.forget).performClick();
		toggleTwice(start(ForgetPassWorld.class, shadowOf(login).getNextStartedActivity()));
		toggleTwice(start(BindPhoneActivity.class));
	}

	@Test
	public void forgottenPasswordIsReplacedForTheNextLogin() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.forget).performClick();
		ForgetPassWorld f = start(ForgetPassWorld.class, shadowOf(login).getNextStartedActivity());
		type(f, R.id.bind_phone, "13800000001");
		// A code must be sent for the number before StubServer.lastCode can return one for it.
		assertEquals("已发送", tap(f, R.id.validate_btn));
		fill(f, "13800000001", StubServer.lastCode("13800000001"), "xyz789");
		assertEquals("密码已修改", tap(f, R.id.btn_next));
		assertTrue(f.isFinishing());
		type(login, R.id.bind_phone, "13800000001");
		type(login, R.id.use_password, "abc123");
		// The old password must now be rejected, and the new one must reach MainActivity.
		assertEquals("密码错误", tap(login, R.id.btn_login));
		type(login, R.id.use_password, "xyz789");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	@Test
	public void bindPhoneFinishesAndTheAccountShowsTheNewNumber() {
		loggedIn(USER2, 2);
		PhoneStyleActivity account = start(PhoneStyleActivity.class);
		account.findViewById(R.id.set_item1).performClick();
		BindPhoneActivity b = start(BindPhoneActivity.class, shadowOf(account).getNextStartedActivity());
		type(b, R.id.bind_phone, "13900000011");
		assertEquals("已发送", tap(b, R.id.validate_btn));
		String code = StubServer.lastCode("13900000011");
		// 13800000000 is another account's number, so binding to it is refused with the
		// existing-user message even though the code is valid.
		fill(b, "13800000000", code, "abc456");
		assertEquals("用户已存在", tap(b, R.id.btn_next));
		// Picks a code sure to differ from the sent one: "111111" if the sent code is "000000",
		// otherwise "000000".
		fill(b, "13900000011", code.equals("000000") ? "111111" : "000000", "abc456");
		assertEquals("验证码失败", tap(b, R.id.btn_next));
		fill(b, "13900000011", code, "abc456");
		b.findViewById(R.id.btn_next).performClick();
		// Waits for the screen to finish, then opens a fresh account screen and polls until it
		// shows the newly bound number.
		waitFor(b::isFinishing);
		TextView number = start(PhoneStyleActivity.class).findViewById(R.id.number);
		waitFor(() -> "13900000011".equals(number.getText().toString()));
	}
}
