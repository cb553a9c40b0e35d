/*
 * Runs a three-step physical test as tabs, each hosting one fragment in R.id.id_content. Fragments
 * are created on first selection and afterwards only shown or hidden, so each keeps its state
 * while other tabs are visible. The first two fragments report completion through callbacks that
 * advance to the next tab. The third tab's icon is chosen from the gender stored in
 * SharedPreferences. Back, by key or button, opens MainActivity and finishes this activity.
 */
package com.talriren.aircoach_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.talriren.entity.User_detail;
import com.talriren.fragment.tab_FragmentTest1;
import com.talriren.fragment.tab_FragmentTest1.CallBackToMain;
import com.talriren.fragment.tab_FragmentTest2;
import com.talriren.fragment.tab_FragmentTest2.CallBackToMain1;
import com.talriren.fragment.tab_FragmentTest3;

/**
 * 体测
 */
@SuppressWarnings("deprecation")
public class PhysicalTestActivity extends FragmentActivity implements
		OnClickListener {
	private LinearLayout mOne;
	private LinearLayout mTwo;
	private LinearLayout mThree;
	private ImageView tab1_one;
	private ImageView tab2_two;
	private ImageView tab3_three;
	private ImageView tab3_four;
	/**
	 * 0 highlights the tab3_three icon and 1 the tab3_four icon; initView sets it from the stored
	 * gender.
	 */
	private int tab_select = 0;
	private String user_main;
	private User_detail data1;
	private FrameLayout tinengzice;

	private tab_FragmentTest1 mTab01;
	private tab_FragmentTest2 mTab02;
	private tab_FragmentTest3 mTab03;

	/**
	 * The Integer fields stay null until a nonzero value is received for them.
	 */
	public class FragmentArguments {
		public Integer value0;
		public Integer value1;
	}

	private FragmentArguments arguments = new FragmentArguments();

	public void setFragmentArguments(Bundle bundle) {
		// Bundle.getInt returns 0 for an absent key, so zero and absence are treated alike and the
		// earlier value stays. For example, a bundle holding only value1=3 keeps value0 and sets
		// value1 to 3.
		if (bundle.getInt("value0") != 0) {
			arguments.value0 = bundle.getInt("value0");
		}
		if (bundle.getInt("value1") != 0) {
			arguments.value1 = bundle.getInt("value1");
		}
	}

	public FragmentArguments getFragmentArguments() {
		// Returns the one shared instance, so callers see later updates made by
		// setFragmentArguments.
		return arguments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		initView();
		initEvent();
		// 加载第一个Fragment
		setSelect(0);
	}

	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();
		// 先隐藏所有的Tab
		hideFragment(transaction);

		switch (i) {
		case 0:
			tinengzice.setBackgroundResource(R.drawable.tab_f1);
			// The fragment is added only once and shown afterwards, so repeated selection never
			// stacks duplicates in the container.
			if (mTab01 == null) {
				mTab01 = new tab_FragmentTest1();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			tab1_one.setBackgroundResource(R.drawable.heart_select);
			// The callback is replaced on every selection. When the fragment reports true, the
			// activity moves to the second tab and then dims the first icon itself, because this
			// path does not go through resetImgs in onClick.
			mTab01.setCallBack(new CallBackToMain() {
				@Override
				public void callBackMain(boolean param1) {
					if (param1) {
						setSelect(1);
						tab1_one.setBackgroundResource(R.drawable.heart_no);
					}
				}
			});

			break;
		case 1:
			tinengzice.setBackgroundResource(R.drawable.tab_f2);
			if (mTab02 == null) {
				mTab02 = new tab_FragmentTest2();
				transaction.add(R.id.id_content, mTab02);
			} else {
				transaction.show(mTab02);
			}
			tab2_two.setBackgroundResource(R.drawable.bearth_select);
			// Same hand-off as the first tab, moving on to the third tab.
			mTab02.setCallBack1(new CallBackToMain1() {
				@Override
				public void callBackMain1(boolean param1) {
					if (param1) {
						setSelect(2);
						tab2_two.setBackgroundResource(R.drawable.bearth_no);
					}
				}
			});
			break;
		case 2:
			tinengzice.setBackgroundResource(R.drawable.tab_f3);
			// Both branches manage the same mTab03 fragment and differ only in which gender icon
			// is highlighted.
			if (tab_select == 0) {
				if (mTab03 == null) {
					mTab03 = new tab_FragmentTest3();
					transaction.add(R.id.id_content, mTab03);
				} else {
					transaction.show(mTab03);
				}
				tab3_three.setBackgroundResource(R.drawable.fu_select);
			} else if (tab_select == 1) {
				if (mTab03 == null) {
					mTab03 = new tab_FragmentTest3();
					transaction.add(R.id.id_content, mTab03);
				} else {
					transaction.show(mTab03);
				}
				tab3_four.setBackgroundResource(R.drawable.yang_select);
			}
			break;
		default:
			break;
		}
		// The hides from hideFragment and the show or add of the selected tab are applied together
		// in this single commit.
		transaction.commit();

	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}
		if (mTab03 != null) {
			transaction.hide(mTab03);
		}
	}

	private void initEvent() {
		mOne.setOnClickListener(this);
		mTwo.setOnClickListener(this);
		mThree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 首先重置相应的图标
		resetImgs();
		// 根据点击的Tab切换不同的Fragment以及设置对应图标高亮
		switch (v.getId()) {
		// Back goes to MainActivity explicitly instead of returning to whatever screen opened this
		// one.
		case R.id.back:
			startActivity(new Intent(PhysicalTestActivity.this,
					MainActivity.class));
			finish();
			break;
		case R.id.id_tab_one:
			setSelect(0);
			break;
		case R.id.id_tab_two:
			setSelect(1);
			break;
		case R.id.id_tab_three:
			setSelect(2);
			break;
		}

	}

	/**
	 * 切换图片至暗色
	 */
	private void resetImgs() {

		tab1_one.setBackgroundResource(R.drawable.heart_no);
		tab2_two.setBackgroundResource(R.drawable.bearth_no);
		tab3_three.setBackgroundResource(R.drawable.fu_no);
		tab3_four.setBackgroundResource(R.drawable.yang_no);
	}

	private void initView() {
		mOne = (LinearLayout) findViewById(R.id.id_tab_one);
		mTwo = (LinearLayout) findViewById(R.id.id_tab_two);
		mThree = (LinearLayout) findViewById(R.id.id_tab_three);
		tinengzice = (FrameLayout) findViewById(R.id.bottom_zice);
		tab1_one = (ImageView) findViewById(R.id.tab1_one);
		tab2_two = (ImageView) findViewById(R.id.tab2_two);
		tab3_three = (ImageView) findViewById(R.id.tab3_three);
		tab3_four = (ImageView) findViewById(R.id.tab3_four);
		findViewById(R.id.back).setOnClickListener(this);
		try {
			String user_gender = SharedPreferencesUtil.get(
					PhysicalTestActivity.this, "GENDER");
			// A missing or unrecognised gender keeps tab_select at 0 and leaves both third-tab
			// icons as the layout declares them.
			if (user_gender != null) {
				if (user_gender.equals("male")) {
					tab_select = 0;
					tab3_three.setVisibility(View.VISIBLE);
					tab3_four.setVisibility(View.GONE);
				} else if (user_gender.equals("female")) {
					tab_select = 1;
					tab3_three.setVisibility(View.GONE);
					tab3_four.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After MainActivity is started and this activity finishes, the key still goes to the
		// superclass, and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(PhysicalTestActivity.this,
					MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
