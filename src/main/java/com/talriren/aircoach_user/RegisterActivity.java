/*
 * Shows FragRegister0 as the whole content view. It is added only when there is no saved state, so
 * recreation does not stack a second copy.
 */
package com.talriren.aircoach_user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talriren.fragment.FragRegister0;

/**
 * 手机号注册
 */
public class RegisterActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragRegister0()).commit();
		}
	}
}
