/*
 * Robolectric tests of the find screens: MainActivity's coach tab (reached by tapping id_circle),
 * NewFindActivity's course list, the coach row adapter and CoachInfoActivity. Lists are read
 * through their adapters, so every row counts, not only the visible ones. Paging is driven by real
 * touch drags that bring the loading footer to rest, and refresh by dragging the
 * SwipeRefreshLayout and then calling its listener. With the plain seed the first page holds three
 * rows and page two a fourth; one test doubles the coach and plan rows to get three pages, and
 * stops the server to check that a failed page is asked for again.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.NimChatActivity;
import com.talriren.adapter.CoachAdapter1;
import com.talriren.entity.Coach_list;
import com.talriren.imageforBigger.image.ImagePagerActivity;
import com.talriren.model.ImageShower;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

public class FindTest extends AppTestBase {

	/**
	 * Kept so a test can pause and resume the tab's activity; main is that activity.
	 */
	private ActivityController<MainActivity> tab;
	private MainActivity main;

	/**
	 * Logs in user 1, opens the coach tab and returns once the first page of three coaches shows.
	 */
	private ListView findTab() {
		loggedIn(USER1, 1);
		tab = Robolectric.buildActivity(MainActivity.class).setup();
		main = tab.get();
		main.findViewById(R.id.id_circle).performClick();
		waitFor(() -> main.findViewById(R.id.list) != null && names(main.findViewById(R.id.list)).size() == 3);
		return main.findViewById(R.id.list);
	}

	/** The names on the list's rows, all of them as scrolling would show them. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// The adapter is checked on every pass, so a list that has none yet yields an empty list
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.name);
			// Coach rows name themselves in R.id.name and course rows in plan_name; the loading
			// footer has neither and is skipped.
			if (name == null) {
				name = row.findViewById(R.id.plan_name);
			}
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		// performItemClick takes the on-screen child, so the adapter position is shifted by the
		// first visible position; only visible rows can be tapped.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** A finger drags from y to y + dy and rests before lifting. */
	private static void drag(View view, float y, float dy) {
		// All events share one down time t, and each later event has its own time after it,
		// spacing the gesture over 500 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		// The last two events hold y + dy, so the finger lifts at rest and the list stops where
		// the drag ends.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Drags the list up until its end (the loading footer) comes to rest in view. */
	private static void scrollToEnd(ListView list) {
		for (int n = 0; n < 10; n++) {
			// Each pass drags 300 px upward, starting 20 px above the list's bottom, for at most
			// ten passes.
			drag(list, list.getHeight() - 20, -300);
			// Read before idling, because idling can deliver a loaded page whose new rows move the
			// last position.
			boolean atEnd = list.getLastVisiblePosition() == list.getCount() - 1;
			shadowOf(Looper.getMainLooper()).idle();
			if (atEnd) {
				return;
			}
		}
		throw new AssertionError("end not reached");
	}

	/**
	 * Drags the list down to its top and pulls its refresh layout down; the layout then tells its listener at the end
	 * of its spinner animation, which Robolectric does not deliver, so the test tells it.
	 */
	private static void pullDown(ListView list) throws Exception {
		// The list's parent must be the refresh layout; otherwise the cast fails.
		SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
		for (int n = 0; !layout.isRefreshing(); n++) {
			assertTrue("no refresh", n < 10);
			// Drags 300 px down from near the top until the layout reports refreshing, for at most
			// ten tries.
			drag(layout, 20, 300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Reads the support SwipeRefreshLayout's private listener field by reflection, so the
		// refresh can be triggered directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	@Test
	public void coachListPagesRefreshesAndOpensCoachAndCourses() throws Exception {
		ListView list = findTab();
		assertEquals(List.of("张伟", "刘婷", "陈刚"), names(list));
		scrollToEnd(list);
		// Reaching the end loads page two, which adds 周敏.
		waitFor(() -> names(list).contains("周敏"));
		pullDown(list);
		// The refresh brings back page one alone, so 周敏 drops out and the spinner stops.
		waitFor(() -> !names(list).contains("周敏"));
		assertEquals(List.of("张伟", "刘婷", "陈刚"), names(list));
		assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());

		// Position 2, the third row, must open the coach screen with "Coachid" 2.
		tap(list, 2);
		Intent coach = waitForStart(main);
		assertEquals(CoachInfoActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("2", coach.getStringExtra("Coachid"));
		// The image in the first row opens the course list.
		list.getChildAt(0).findViewById(R.id.imgview).performClick();
		assertEquals(NewFindActivity.class.getName(), waitForStart(main).getComponent().getClassName());
	}

	@Test
	public void coachListStopsAtLastPageUntilRefreshed() throws Exception {
		ListView list = findTab();
		scrollToEnd(list);
		waitFor(() -> names(list).size() == 4);
		// Clears older toasts, so only the answer to this second scroll is read.
		ShadowToast.reset();
		scrollToEnd(list);
		// At the last page, a further scroll only shows this toast and adds no rows.
		assertEquals("没有更多了", waitForToast());
		assertEquals(List.of("张伟", "刘婷", "陈刚", "周敏"), names(list));
		// The refresh restarts paging, so the fourth row can load again afterwards.
		pullDown(list);
		waitFor(() -> names(list).size() == 3);
		scrollToEnd(list);
		waitFor(() -> names(list).size() == 4);
	}

	@Test
	public void listsComeBackAtPageOneAndAskAgainForAFailedPage() throws Exception {
		JsonObject seed = JsonParser.parseString(seed()).getAsJsonObject();
		for (String rows : List.of("coaches", "plans")) {
			// Each list grows from 4 rows to 8, which pages of three split as 3, 3 and 2.
			seed.getAsJsonArray(rows).addAll(seed.getAsJsonArray(rows).deepCopy()); // three pages each
		}
		startServerOn(seed.toString());
		ListView coaches = findTab();
		ActivityController<NewFindActivity> courses = Robolectric.buildActivity(NewFindActivity.class).setup();
		ListView[] lists = {coaches, courses.get().findViewById(R.id.list)};
		// Indexed with lists, so each list's own screen is paused and resumed.
		ActivityController<?>[] screens = {tab, courses};
		waitFor(() -> names(lists[1]).size() == 3);
		for (int n = 0; n < 2; n++) {
			ListView list = lists[n];
			List<String> first = names(list);
			scrollToEnd(list);
			waitFor(() -> names(list).size() == 6);
			// After pause and resume, the list must show only its first-page rows again.
			screens[n].pause().resume();
			waitFor(() -> names(list).equals(first));
		}
		StubServer.stop();
		for (ListView list : lists) {
			scrollToEnd(list);
			// With the server down, the page request fails; the footer must still hide, showing
			// that loadComplete ran.
			waitFor(() -> !loading(list));
		}
		startServer(); // the plain seed: page 2 holds the fourth row
		// Getting the fourth row proves the list asked for page two again: had the page counter
		// advanced past the failed page, this seed has no further page and the list would stay at
		// three.
		for (ListView list : lists) {
			scrollToEnd(list);
			waitFor(() -> names(list).size() == 4);
		}
	}

	@Test
	public void coursesPageAndOpenPlan() {
		NewFindActivity courses = start(NewFindActivity.class);
		ListView list = courses.findViewById(R.id.list);
		waitFor(() -> names(list).size() == 3);
		assertEquals(List.of("燃脂入门", "私人定制·减脂塑形", "核心力量"), names(list));
		scrollToEnd(list);
		waitFor(() -> names(list).size() == 4);
		// The fourth row opens its plan with "CoachDown" 4 and "teacherId" 3.
		tap(list, 3);
		Intent plan = waitForStart(courses);
		assertEquals(CoachPlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("4", plan.getStringExtra("CoachDown"));
		assertEquals("3", plan.getStringExtra("teacherId"));
		// The back button finishes the course screen.
		courses.findViewById(R.id.back).performClick();
		assertTrue(courses.isFinishing());
	}

	@Test
	public void coachRowShowsTheCoachsOwnTitle() {
		// The row must show the title from the coach's own JSON.
		Coach_list coach = new Gson().fromJson("{\"name\": \"张伟\", \"title\": \"国家一级健身教练\"}", Coach_list.class);
		View row = new CoachAdapter1(RuntimeEnvironment.getApplication(), Arrays.asList(coach)).getView(0, null, null);
		assertEquals("国家一级健身教练", ((TextView) row.findViewById(R.id.ski)).getText().toString());
	}

	@Test
	public void coachDetailsImagesBindAndTalk() {
		loggedIn(USER2, 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachInfoActivity.class).putExtra("Coachid", "1");
		CoachInfoActivity info = start(CoachInfoActivity.class, intent);
		waitFor(() -> ((TextView) info.findViewById(R.id.name)).getText().length() > 0);
		assertEquals("张伟", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertEquals("国家一级健身教练", ((TextView) info.findViewById(R.id.zizhi)).getText().toString());
		assertEquals("减脂塑形、力量训练", ((TextView) info.findViewById(R.id.shanchang)).getText().toString());
		assertEquals("十年健身指导经验, 擅长为上班族定制高效减脂计划。", ((TextView) info.findViewById(R.id.intro)).getText().toString());
		assertEquals("男", ((TextView) info.findViewById(R.id.gener)).getText().toString());
		// The gender 男 selects the man drawable.
		assertEquals(R.drawable.man, shadowOf(((ImageView) info.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		// The list's first child is the row holding the coach's three images.
		ViewGroup images = (ViewGroup) ((ViewGroup) info.findViewById(R.id.list)).getChildAt(0);
		assertEquals(3, images.getChildCount());
		// Tapping the second image opens the pager at index 1 with all three urls.
		images.getChildAt(1).performClick();
		Intent pager = waitForStart(info);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		String[] urls = pager.getStringArrayExtra("images");
		assertEquals(3, urls.length);
		assertTrue(urls[1], urls[1].endsWith("/v2/files/coach1-b.png"));
		// The photo opens the single-image viewer with the coach's photo url.
		info.findViewById(R.id.photo).performClick();
		Intent photo = waitForStart(info);
		assertEquals(ImageShower.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("path").endsWith("/v2/files/coach1.png"));

		View bind = info.findViewById(R.id.btn_bind), talk = info.findViewById(R.id.btn_talk);
		bind.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and leaves the bind button in place.
		ask.getWindow().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(!ask.isShowing() && bind.getVisibility() == View.VISIBLE);
		bind.performClick();
		ask = ShadowDialog.getLatestDialog();
		ask.getWindow().findViewById(R.id.dialog_ok).performClick();
		assertEquals("绑定成功", waitForToast());
		// A successful bind hides the bind button and shows the talk button.
		assertTrue(!ask.isShowing() && bind.getVisibility() == View.GONE && talk.getVisibility() == View.VISIBLE);

		// Reopening must show the bound state from the server, not just from the earlier screen.
		CoachInfoActivity again = start(CoachInfoActivity.class, intent);
		waitFor(() -> again.findViewById(R.id.btn_talk).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.btn_bind).getVisibility());
		again.findViewById(R.id.btn_talk).performClick();
		Intent chat = waitForStart(again);
		assertEquals(NimChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the account "coach_1".
		assertEquals("coach_1", chat.getStringExtra(NimChatActivity.EXTRA_ACCOUNT));

		StubServer.stop();
		CoachInfoActivity offline = start(CoachInfoActivity.class, intent);
		offline.findViewById(R.id.photo).performClick();
		// With the server down no details load, and tapping the photo starts nothing.
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
