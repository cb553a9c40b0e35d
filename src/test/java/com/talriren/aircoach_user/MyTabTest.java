/*
 * Covers the My tab and the fitness test flow against the stub server. For the My tab it checks
 * the profile, the history list that loads the next page when dragged past its end, paging after a
 * refresh or a failed load, and the test, settings and photo links. For the fitness test it drives
 * PhysicalTestActivity's three step fragments through their timers and number pickers to the
 * result screen. It also checks the toasts for missing results, leaving mid-upload or mid-run, and
 * the result screen's scores, history record and share text. Helpers at the end find fragments,
 * read text, unwrap the list adapter, simulate a drag and operate the pickers.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriren.entity.MD5Util;
import com.talriren.fragment.MyFragment;
import com.talriren.fragment.tab_FragmentTest1;
import com.talriren.fragment.tab_FragmentTest2;
import com.talriren.fragment.tab_FragmentTest3;
import com.talriren.model.ImageShower;
import com.talriren.model.LoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

public class MyTabTest extends AppTestBase {

	@Test
	public void myTabShowsProfileAndPagedHistory() {
		loggedIn(USER1, 0);
		MainActivity main = start(MainActivity.class);
		// user-id 1 shows USER1's data has loaded before the tab is opened.
		waitFor(() -> SharedPreferencesUtil.getInt(main, "user-id") == 1);
		main.findViewById(R.id.id_my).performClick();
		waitFor(() -> fragment(main, MyFragment.class) != null);
		View my = fragment(main, MyFragment.class).getView();
		LoadListView list = my.findViewById(R.id.list);
		// The first history page shows three rows.
		waitFor(() -> "李明".equals(text(my, R.id.user_name)) && rows(list).getCount() == 3);
		assertEquals("男", text(my, R.id.user_sex));
		assertEquals("214", text(rows(list).getView(0, null, list), R.id.defen));
		assertEquals("完成计划3/24", text(rows(list).getView(1, null, list), R.id.text_style));

		// Each drag past the end asks for the next page: the second page brings the count to 6,
		// and a third drag finds nothing more and toasts.
		dragUp(list);
		waitFor(() -> rows(list).getCount() == 6);
		assertEquals("张伟", text(rows(list).getView(5, null, list), R.id.somename));
		dragUp(list);
		assertEquals("没有更多了", waitForToast());

		// The profile's figure URL is passed as the path extra to both SettingActivity and
		// ImageShower.
		String figure = Constant.BASE + "files/user1.png";
		my.findViewById(R.id.btn_start).performClick();
		assertEquals(PhysicalTestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		my.findViewById(R.id.shezhi_wo).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals(figure, setting.getStringExtra("path"));
		my.findViewById(R.id.user_ph).performClick();
		Intent photo = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), photo.getComponent().getClassName());
		assertEquals(figure, photo.getStringExtra("path"));
	}

	@Test
	public void historyComesBackAtPageOneAndAsksAgainForAFailedPage() throws Exception {
		loggedIn(USER1, 0);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> SharedPreferencesUtil.getInt(main, "user-id") == 1);
		get(Constant.TICE_HISTORY + "?token=" + MD5Util.md5(0) + "&userId=1&type=test&content=%7B%22score%22:99%7D"); // a third page
		main.findViewById(R.id.id_my).performClick();
		waitFor(() -> fragment(main, MyFragment.class) != null);
		LoadListView list = fragment(main, MyFragment.class).getView().findViewById(R.id.list);
		waitFor(() -> rows(list).getCount() == 3);
		dragUp(list);
		waitFor(() -> rows(list).getCount() == 6);
		// Pausing and resuming reloads from page one: the list drops back to three rows headed by
		// the score 99 record posted above.
		c.pause().resume();
		waitFor(() -> rows(list).getCount() == 3 && "99".equals(text(rows(list).getView(0, null, list), R.id.defen)));
		// With the server down, a drag must finish loading without adding rows; after the restart
		// the same page is requested again and the list reaches 6.
		StubServer.stop();
		dragUp(list);
		waitFor(() -> !loading(list));
		startServer(); // the plain seed: two pages
		dragUp(list);
		waitFor(() -> rows(list).getCount() == 6);
	}

	@Test
	public void avatarBeforeTheProfileOpensNothing() {
		loggedIn(USER1, 0);
		MainActivity main = start(MainActivity.class);
		waitFor(() -> SharedPreferencesUtil.getInt(main, "user-id") == 1);
		// Stopping the server before the tab opens leaves the profile unloaded, so tapping the
		// avatar must start nothing.
		StubServer.stop();
		main.findViewById(R.id.id_my).performClick();
		waitFor(() -> fragment(main, MyFragment.class) != null);
		fragment(main, MyFragment.class).getView().findViewById(R.id.user_ph).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fitnessTestScoresAndOpensResult() {
		loggedIn(USER1, 1);
		// With GENDER male, tab3_three shows and tab3_four is hidden; the female test below checks
		// the reverse.
		SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "GENDER", "male");
		PhysicalTestActivity test = start(PhysicalTestActivity.class);
		assertEquals(View.VISIBLE, test.findViewById(R.id.tab3_three).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.tab3_four).getVisibility());

		View heart = fragment(test, tab_FragmentTest1.class).getView();
		// The watch collects every countdown label seen while waiting for the picker; it must
		// contain HEART_RATE_TEST_SECONDS - 1 and never the full value.
		Set<String> shown = new HashSet<>();
		heart.findViewById(R.id.btn_start).performClick();
		AlertDialog picker = waitForPicker(() -> shown.add(text(heart, R.id.num_num)));
		assertTrue(shown.contains(String.valueOf(Constant.HEART_RATE_TEST_SECONDS - 1)) && !shown.contains(String.valueOf(Constant.HEART_RATE_TEST_SECONDS)));
		// For this pick of 18, the result intent must carry Heart 54.
		pick(picker, 18);
		heart.findViewById(R.id.btn1).performClick();

		waitFor(() -> fragment(test, tab_FragmentTest2.class) != null);
		View breath = fragment(test, tab_FragmentTest2.class).getView();
		breath.findViewById(R.id.btn_start).performClick();
		// The breath timer runs until a value from 2 to 9 shows and the button is clickable again;
		// the second tap stops it, and that value must arrive as Breath.
		waitFor(() -> breath.findViewById(R.id.btn_start).isClickable() && text(breath, R.id.num_num).matches("[2-9]"), 60000);
		String held = text(breath, R.id.num_num);
		breath.findViewById(R.id.btn_start).performClick();
		waitFor(() -> "开始".equals(text(breath, R.id.num_num)));
		breath.findViewById(R.id.btn1).performClick();

		waitFor(() -> fragment(test, tab_FragmentTest3.class) != null);
		View strength = fragment(test, tab_FragmentTest3.class).getView();
		strength.findViewById(R.id.btn1).performClick();
		// Clicking next on the strength step before testing it only toasts.
		assertEquals("力量专项未测试", ShadowToast.getTextOfLatestToast());
		shown.clear();
		strength.findViewById(R.id.btn_start).performClick();
		pick(waitForPicker(() -> shown.add(text(strength, R.id.num_num))), 30);
		assertTrue(shown.contains(String.valueOf(Constant.STRENGTH_TEST_SECONDS - 1)) && !shown.contains(String.valueOf(Constant.STRENGTH_TEST_SECONDS)));
		strength.findViewById(R.id.btn1).performClick();

		Intent result = waitForStart(test);
		assertEquals(MyTestPlanActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("李明", result.getStringExtra("name"));
		// Heart 54 comes from the pick of 18 and Strenth 30 from the pick of 30, and Score must
		// equal He 100 plus St 100 plus Br.
		assertEquals("54", result.getStringExtra("Heart"));
		assertEquals(held, result.getStringExtra("Breath"));
		assertEquals("30", result.getStringExtra("Strenth"));
		assertEquals("100", result.getStringExtra("He"));
		assertEquals("100", result.getStringExtra("St"));
		assertEquals(200 + Integer.parseInt(result.getStringExtra("Br")), Integer.parseInt(result.getStringExtra("Score")));
		assertTrue(result.getStringExtra("Percent").endsWith("%"));
		assertTrue(test.isFinishing());
	}

	@Test
	public void fitnessUploadToastsUntestedStepsAndLeavingBeforeItsAnswerIsQuiet() {
		// USER2 with female gender shows tab3_four instead of tab3_three.
		loggedIn(USER2, 2);
		SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "GENDER", "female");
		ActivityController<PhysicalTestActivity> page = Robolectric.buildActivity(PhysicalTestActivity.class).setup();
		PhysicalTestActivity test = page.get();
		assertEquals(View.GONE, test.findViewById(R.id.tab3_three).getVisibility());
		assertEquals(View.VISIBLE, test.findViewById(R.id.tab3_four).getVisibility());
		View heart = fragment(test, tab_FragmentTest1.class).getView();
		heart.findViewById(R.id.btn_start).performClick();
		test.findViewById(R.id.id_tab_three).performClick();
		waitFor(() -> fragment(test, tab_FragmentTest3.class) != null);
		View strength = fragment(test, tab_FragmentTest3.class).getView();
		strength.findViewById(R.id.btn_start).performClick();
		// Two pickers appear after the strength run starts, and both are answered here.
		pick(waitForPicker(() -> {}), 18);
		pick(waitForPicker(() -> {}), 30);

		// Each checked click toasts a missing result, and the count of three below proves no other
		// toast appeared and no screen started.
		strength.findViewById(R.id.btn1).performClick();
		assertEquals("平静心率未测试", ShadowToast.getTextOfLatestToast());
		test.findViewById(R.id.id_tab_one).performClick();
		heart.findViewById(R.id.btn1).performClick();
		waitFor(() -> fragment(test, tab_FragmentTest2.class) != null);
		fragment(test, tab_FragmentTest2.class).getView().findViewById(R.id.btn1).performClick();
		assertEquals("请完成测试项目", ShadowToast.getTextOfLatestToast());
		strength.findViewById(R.id.btn1).performClick();
		assertEquals("屏息时间未测试", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(test).getNextStartedActivity());
		assertEquals(3, ShadowToast.shownToastCount());

		// With all three results in, leaving before the upload answers closes quietly.
		Bundle breath = new Bundle();
		// Supplies the breath value 40 through setFragmentArguments, so the next click has all
		// three results and uploads.
		breath.putInt("value1", 40);
		test.setFragmentArguments(breath);
		strength.findViewById(R.id.btn1).performClick();
		page.pause().stop().destroy();
		// The wait runs at least one second past destroy, so a late upload answer would have
		// arrived before the dialog check.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fitnessStepsWithoutAResultStayAndARunStopsOnAQuickTapOrLeaving() {
		ActivityController<PhysicalTestActivity> page = Robolectric.buildActivity(PhysicalTestActivity.class).setup();
		PhysicalTestActivity test = page.get();
		// With no run done, next on the heart step only toasts.
		fragment(test, tab_FragmentTest1.class).getView().findViewById(R.id.btn1).performClick();
		assertEquals("请完成测试项目", ShadowToast.getTextOfLatestToast());
		test.findViewById(R.id.id_tab_two).performClick();
		waitFor(() -> fragment(test, tab_FragmentTest2.class) != null);
		View breath = fragment(test, tab_FragmentTest2.class).getView();
		ShadowToast.reset();
		// Two quick taps stop the breath timer at once, which gives the too-short toast and makes
		// the button clickable again.
		breath.findViewById(R.id.btn_start).performClick();
		breath.findViewById(R.id.btn_start).performClick();
		assertEquals("测试时间太短，请重新开始", waitForToast());
		assertTrue(breath.findViewById(R.id.btn_start).isClickable());

		// A run is started and the page destroyed; the label read 1.5 s later must still be the
		// same 1.5 s after that, showing the countdown stopped.
		breath.findViewById(R.id.btn_start).performClick();
		page.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		String left = text(breath, R.id.num_num);
		waitFor(() -> System.currentTimeMillis() > end + 1500);
		assertEquals(left, text(breath, R.id.num_num));
	}

	@Test
	public void testResultShowsScoresRecordsAndShares() {
		loggedIn(USER1, 1);
		SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "GENDER", "male");
		// The extras mimic a finished test: Score 267 is He 100 + Br 67 + St 100.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyTestPlanActivity.class).putExtra("name", "李明").putExtra("Heart", "60").putExtra("Breath", "40")
				.putExtra("Strenth", "30").putExtra("He", "100").putExtra("Br", "67").putExtra("St", "100").putExtra("Percent", "80%").putExtra("Score", "267");
		MyTestPlanActivity result = start(MyTestPlanActivity.class, in);
		assertEquals("60", text(result, R.id.test0));
		assertEquals("40", text(result, R.id.test1));
		assertEquals("30", text(result, R.id.test2));
		assertEquals("80%", text(result, R.id.next));
		assertEquals("267", text(result, R.id.defen));
		assertEquals("俯卧撑", text(result, R.id.other));
		// Opening the result must record it: the newest USER_HISTORY entry becomes type test with
		// score 267.
		waitFor(() -> {
			JsonObject last = JsonParser.parseString(get(Constant.USER_HISTORY + MD5Util.md5(0) + "&userId=1")).getAsJsonObject()
					.getAsJsonArray("data").get(0).getAsJsonObject();
			return "test".equals(last.get("type").getAsString()) && "267".equals(last.getAsJsonObject("content").get("score").getAsString());
		});

		// Share opens a chooser around ACTION_SEND; the last space-separated word of the text is a
		// URL whose page repeats the scores.
		result.findViewById(R.id.share).performClick();
		Intent chooser = waitForStart(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("李明的体测结果为267分"));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		String page = get(text.substring(text.lastIndexOf(' ') + 1));
		assertTrue(page, page.contains("李明的体测总分: 267") && page.contains("屏息时间 40 秒, 得分 67"));

		// Both again and finish go back to MainActivity, and again also finishes this screen.
		result.findViewById(R.id.again).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
		result.findViewById(R.id.finish).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first fragment of the type whose view exists, else null, so callers wait for
	 * non-null before reading its view.
	 */
	private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * LoadListView's adapter is a HeaderViewListAdapter; unwrapping it gives the row adapter,
	 * whose count excludes headers and footers.
	 */
	private static BaseAdapter rows(LoadListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger drags the list up past its end and lets go. */
	private static void dragUp(LoadListView list) {
		// Starts 20 px above the bottom and moves up 300 px four times over 500 ms, 1200 px in
		// all; idling the main looper lets the release be handled before returning.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - 300 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 1200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a step's result picker (a new one each call), watching the step meanwhile. */
	private static AlertDialog waitForPicker(Runnable watch) {
		// The last showing AlertDialog whose view is a NumberPicker is taken; the 60 s limit
		// leaves room for a full step countdown.
		AlertDialog[] dialog = new AlertDialog[1];
		waitFor(() -> {
			watch.run();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof NumberPicker) {
					dialog[0] = (AlertDialog) d;
				}
			}
			return dialog[0] != null;
		}, 60000);
		return dialog[0];
	}

	/** Turns the picker to the value as a swipe does, then taps ok. */
	private static void pick(AlertDialog dialog, int value) {
		NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
		// NumberPicker.setValue does not notify the change listener, so the listener is called by
		// hand with the old and new values, as a swipe would do.
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
