/*
 * Exercises the main screen for several seeded users against the stub server. It covers tab
 * switching with fragment visibility, label colours and icons, the update prompt with its APK
 * download, and the training tab's plan, coach and diet values and the screens they open. It also
 * covers the no-coach and no-plan branches, behaviour when the server is down, and the diet web
 * pages with their load-error dialog. The main helper saves a login, starts MainActivity and waits
 * until a nonzero user-id is stored, so each test starts after that point.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.NimChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.fragment.MyFragment;
import com.talriren.fragment.NextFindFragment;
import com.talriren.fragment.TrainingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

public class MainScreenTest extends AppTestBase {
	/**
	 * Label colours for a selected and an unselected tab, compared by assertTab against
	 * getCurrentTextColor.
	 */
	private static final int ON = Color.rgb(255, 82, 0), OFF = Color.rgb(118, 118, 118);

	private static MainActivity main(String xxid) {
		loggedIn(xxid, 0);
		MainActivity main = start(MainActivity.class);
		waitFor(() -> SharedPreferencesUtil.getInt(main, "user-id") != 0);
		return main;
	}

	/**
	 * Returns the visibility of the first attached fragment of the given type, or false when none
	 * is attached; the first match decides even if a later one is visible.
	 */
	private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return !f.isHidden();
			}
		}
		return false;
	}

	/**
	 * Checks one tab: the label is ON when on and OFF otherwise, and the icon's background was
	 * created from iconRes.
	 */
	private static void assertTab(MainActivity main, int text, int icon, int iconRes, boolean on) {
		assertEquals(on ? ON : OFF, ((TextView) main.findViewById(text)).getCurrentTextColor());
		assertEquals(iconRes, shadowOf(main.findViewById(icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tabsSwitchFragmentsAndColours() {
		MainActivity main = main(USER1);
		assertTrue(shown(main, TrainingFragment.class));
		assertTab(main, R.id.mainben, R.id.play, R.drawable.myplan_on, true);
		// After each tab click the test waits for the new fragment to show, then checks that the
		// previous fragment is hidden and that both tabs swapped colour and icon.
		main.findViewById(R.id.id_circle).performClick();
		waitFor(() -> shown(main, NextFindFragment.class));
		assertFalse(shown(main, TrainingFragment.class));
		assertTab(main, R.id.mainben, R.id.play, R.drawable.myplan_no, false);
		assertTab(main, R.id.mainfa, R.id.cirlce, R.drawable.faxian_on, true);
		main.findViewById(R.id.id_my).performClick();
		waitFor(() -> shown(main, MyFragment.class));
		assertFalse(shown(main, NextFindFragment.class));
		assertTab(main, R.id.mainfa, R.id.cirlce, R.drawable.faxian_no, false);
		assertTab(main, R.id.mainwo, R.id.my, R.drawable.me_on, true);
		main.findViewById(R.id.id_training).performClick();
		waitFor(() -> shown(main, TrainingFragment.class));
		assertFalse(shown(main, MyFragment.class));
		assertTab(main, R.id.mainwo, R.id.my, R.drawable.me_no, false);
		assertTab(main, R.id.mainben, R.id.play, R.drawable.myplan_on, true);
	}

	@Test
	public void newerReleaseIsDownloadedAndOpenedForInstall() throws Exception {
		// Rewrites the seed's first release to id 2, version 2.0, with a new remark and file name,
		// so the app offers it as an update.
		JsonObject seed = JsonParser.parseString(seed()).getAsJsonObject();
		JsonObject release = seed.getAsJsonArray("releases").get(0).getAsJsonObject();
		release.addProperty("id", 2);
		release.addProperty("ver", "2.0");
		release.addProperty("remark", "修复若干问题");
		release.addProperty("file", "aircoach-user-2.0.apk");
		startServerOn(seed.toString());
		// External storage must read as mounted before start, because the download is checked in
		// the external storage directory below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MainActivity main = main(USER1);
		// A one-slot array lets the lambda keep the last showing AlertDialog it finds.
		AlertDialog[] update = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) {
					update[0] = (AlertDialog) d;
				}
			}
			return update[0] != null;
		});
		assertEquals("修复若干问题", ((TextView) update[0].findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, update[0].getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Accepting the update downloads the file and starts an ACTION_VIEW intent with the APK
		// mime type that points at the saved file, which must be 4096 bytes long.
		update[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitForStart(main);
		File apk = new File(Environment.getExternalStorageDirectory(), "aircoach-user-2.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(4096, apk.length());
	}

	@Test
	public void trainingTabShowsCustomPlanAndOpensCoachPlanAndChat() {
		MainActivity main = main(USER1);
		// The fat weight field filling in is the signal that the plan values have been rendered.
		waitFor(() -> text(main, R.id.youzhi_mn).length() > 0);
		assertEquals(1, SharedPreferencesUtil.getInt(main, "user-id"));
		assertEquals("male", SharedPreferencesUtil.get(main, "GENDER"));
		assertEquals("私人定制·减脂塑形", text(main, R.id.coach_plan_name));
		assertEquals("每周4次, 共6周", text(main, R.id.tianshu1));
		assertEquals("3", text(main, R.id.cishu));
		assertEquals("24", text(main, R.id.zongshu));
		assertEquals("张伟", text(main, R.id.coache_name));
		assertEquals("国家一级健身教练", text(main, R.id.qual));
		assertEquals("男", text(main, R.id.gender));
		assertEquals("280g", text(main, R.id.zhushi_mn));
		assertEquals("210g", text(main, R.id.roulei_mn));
		assertEquals("14g", text(main, R.id.youzhi_mn));

		// Coach details start CoachInfoActivity with Coachid 1, the plan link starts
		// CoachPlanActivity with CoachDown 2 and teacherId 1, and the menu opens chat with IM
		// account coach_1.
		main.findViewById(R.id.coach_xiangqing).performClick();
		Intent coach = waitForStart(main);
		assertEquals(CoachInfoActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("1", coach.getStringExtra("Coachid"));
		main.findViewById(R.id.have_all).performClick();
		Intent plan = waitForStart(main);
		assertEquals(CoachPlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("2", plan.getStringExtra("CoachDown"));
		assertEquals("1", plan.getStringExtra("teacherId"));
		main.findViewById(R.id.menu).performClick();
		Intent chat = waitForStart(main);
		assertEquals(NimChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("coach_1", chat.getStringExtra(NimChatActivity.EXTRA_ACCOUNT));
	}

	@Test
	public void standardPlanAndNoPlanBranches() {
		// USER2 has a standard plan and no coach: tapping coach details switches to the
		// NextFindFragment tab and starts no activity, and custom_now on the training tab does the
		// same.
		MainActivity standard = main(USER2);
		waitFor(() -> text(standard, R.id.coache_name).length() > 0);
		assertEquals("female", SharedPreferencesUtil.get(standard, "GENDER"));
		assertEquals("暂无教练", text(standard, R.id.coache_name));
		assertEquals(View.VISIBLE, standard.findViewById(R.id.some_this).getVisibility());
		standard.findViewById(R.id.coach_xiangqing).performClick();
		waitFor(() -> shown(standard, NextFindFragment.class));
		assertNull(shadowOf(standard).getNextStartedActivity());
		assertTab(standard, R.id.mainben, R.id.play, R.drawable.myplan_no, false);
		standard.findViewById(R.id.id_training).performClick();
		waitFor(() -> shown(standard, TrainingFragment.class));
		standard.findViewById(R.id.custom_now).performClick();
		waitFor(() -> shown(standard, NextFindFragment.class));

		// This user has a coach but no plan yet: the plan link is gone, clicking it only toasts,
		// and coach details open with Coachid 2.
		MainActivity noPlan = main("5b2f1c7e-0d3a-4a51-9f0e-3c1d2e4f0004");
		waitFor(() -> text(noPlan, R.id.coache_name).length() > 0);
		assertEquals("刘婷", text(noPlan, R.id.coache_name));
		assertEquals(View.GONE, noPlan.findViewById(R.id.have_all).getVisibility());
		noPlan.findViewById(R.id.have_all).performClick();
		assertEquals("请等待教练给您定制计划", waitForToast());
		assertNull(shadowOf(noPlan).getNextStartedActivity());
		noPlan.findViewById(R.id.coach_xiangqing).performClick();
		assertEquals("2", waitForStart(noPlan).getStringExtra("Coachid"));
		noPlan.findViewById(R.id.id_my).performClick();
		waitFor(() -> noPlan.findViewById(R.id.img_bg) != null && noPlan.findViewById(R.id.img_bg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void trainingTabWithoutTheUserIgnoresTapsAndLeavesCleanly() throws Exception {
		// With the server stopped before start the user never loads, so the diet and coach taps
		// start nothing and user-id stays 0.
		StubServer.stop();
		loggedIn(USER1, 0);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// Waits until the latest dialog stops showing, so the failed load is over before the taps.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.zhushi_yinshi).performClick();
		main.findViewById(R.id.coach_xiangqing).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		startServer();
		// Counts NIMClient's static observers list through reflection: the first pause must remove
		// three, and a later resume, pause, stop and destroy must leave the count where it was.
		Field field = NIMClient.class.getDeclaredField("observers");
		field.setAccessible(true);
		List<?> observers = (List<?>) field.get(null);
		int registered = observers.size();
		screen.pause();
		assertEquals(registered - 3, observers.size());
		screen.resume().pause().stop().destroy();
		assertEquals(registered - 3, observers.size());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, SharedPreferencesUtil.getInt(main, "user-id"));
	}

	@Test
	public void dietPagesLoadTheServerPageForTypeAndWeight() throws Exception {
		MainActivity main = main(USER1);
		waitFor(() -> text(main, R.id.youzhi_mn).length() > 0);
		// Parallel arrays hold, per index, the diet button, its activity, the type and weight
		// expected in the page URL, and a fragment expected in the served page.
		int[] buttons = {R.id.zhushi_yinshi, R.id.roulei_yinshi, R.id.youzhi_yinshi};
		Class<?>[] screens = {ZhushiActivity.class, RouleiActivity.class, YouzhiAcvitity.class};
		String[] types = {"staple", "protein", "fat"}, weights = {"280", "210", "14"};
		String[] pages = {"<h1>主食: 每餐 280g</h1>", "<li>鸡胸肉 210g</li>", "<li>坚果 28g</li>"};
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = waitForStart(main);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(weights[i], intent.getStringExtra("weight"));
			@SuppressWarnings("unchecked")
			Activity diet = start((Class<Activity>) screens[i], intent);
			String url = shadowOf((WebView) diet.findViewById(R.id.webview)).getLastLoadedUrl();
			// Example for i = 0: the URL starts with DIET_PAGE and ends with
			// &type=staple&weight=280, and fetching it must return a page containing the 280g
			// heading.
			assertTrue(url, url.startsWith(Constant.DIET_PAGE) && url.endsWith("&type=" + types[i] + "&weight=" + weights[i]));
			String page = get(url);
			assertTrue(page, page.contains(pages[i]));
		}
	}

	@Test
	public void dietPageLoadErrorShowsErrorDialog() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouleiActivity.class).putExtra("weight", "210");
		RouleiActivity diet = start(RouleiActivity.class, intent);
		WebView web = diet.findViewById(R.id.webview);
		// Calls the WebViewClient's error callback directly with code -2
		// (WebViewClient.ERROR_HOST_LOOKUP) and the last URL; the screen must toast and show an
		// AlertDialog whose message is the description passed in.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
		assertEquals("网页加载出错！", ShadowToast.getTextOfLatestToast());
		android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(error).getMessage().toString());
	}
}
