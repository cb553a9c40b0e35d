/*
 * Hosts faxian_fragment2 as the whole content view. The fragment is added only on a fresh start,
 * because after recreation the fragment manager restores it.
 */
package com.talriren.aircoach_user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talriren.fragment.faxian_fragment2;

/**
 * 课程列表
 */
public class NewFindActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new faxian_fragment2()).commit();
		}
	}
}
