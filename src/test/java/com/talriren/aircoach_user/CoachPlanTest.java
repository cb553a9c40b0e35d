/*
 * Drives CoachPlanActivity under Robolectric against the stub server, which AppTestBase restarts
 * before each test. Each test logs a user in, opens the plan screen with the plan id as
 * "CoachDown" and the coach id as "teacherId", and waits for server answers to fill the views. The
 * tests cover the custom plan (coach, action lists, play list, download, player), the standard
 * plan's bind flow, download progress when one video is already on disk, and failure then retry
 * with the server stopped. Downloads are checked in the VideoAirCache folder on external storage,
 * and the play list in ACache under the key "kangning".
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Play_list;
import com.talriren.entity.Project_down;
import com.talriren.model.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

public class CoachPlanTest extends AppTestBase {

	/**
	 * Needed for casting the serializable "kangning" extra to ArrayList<Play_list>.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void customPlanShowsActionsAndCoachThenDownloadsAndOpensPlayer() throws Exception {
		loggedIn(USER1, 1);
		CoachPlanActivity plan = open("2", "1");
		// All three must show before the asserts run, because server answers come in on other
		// threads.
		waitFor(() -> text(plan, R.id.cocah_user).equals("张伟") && text(plan, R.id.zongshu).equals("24")
				&& text(plan, R.id.num_btn).equals("5"));
		assertEquals("私人定制·减脂塑形", text(plan, R.id.plan_name));
		assertEquals("每周4次, 共6周", text(plan, R.id.lian));
		assertEquals("国家一级健身教练 减脂塑形、力量训练", text(plan, R.id.title) + " " + text(plan, R.id.nce));
		// Joins the warm-up, main and stretch lists with "|", so one assert checks all three lists
		// and their order.
		assertEquals("高抬腿|俯卧撑,深蹲,平板支撑|全身拉伸", names(plan, R.id.list_plan_warm) + "|"
				+ names(plan, R.id.list_plan_main) + "|" + names(plan, R.id.list_plan_stretch));
		assertEquals("3", text(plan, R.id.cishu));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.coach_style_infor).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.video_bind).getVisibility());

		plan.findViewById(R.id.video_btn).performClick();
		Intent player = waitForStart(plan);
		assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
		// api reads the server directly, so the cached play list is compared with what the server
		// actually serves for plan 2.
		JsonElement served = api("plan/playlist?id=2").get("data");
		assertEquals(served, JsonParser.parseString(ACache.get(plan).getAsString("kangning")).getAsJsonObject().get("data"));
		List<Play_list> list = (ArrayList<Play_list>) player.getSerializableExtra("kangning");
		assertEquals(served.getAsJsonArray().size(), list.size());
		StringBuilder seq = new StringBuilder();
		for (Play_list p : list) {
			seq.append(p.getType()).append(' ').append(p.getId()).append('x').append(p.getCount()).append(',');
		}
		// Each entry reads "type idxcount,", so "video 105x2" is type video, id 105, count 2; only
		// the prefix is fixed.
		assertTrue(seq.toString(), seq.toString().startsWith("pos_start 21x0,video 105x2,rest 0x10,pos_start 22x0,video 106x3,"));
		// cached() sorts the names, so this is exactly the set of files on disk after the
		// download.
		assertEquals(Arrays.asList("102.mp4", "104.mp4", "105.mp4", "106.mp4", "107.mp4"), cached());
	}

	@Test
	public void standardPlanHidesCoachAndBindAsksThenBinds() {
		// User 4 is logged in by its literal id, since AppTestBase names only users 1 to 3.
		loggedIn("5b2f1c7e-0d3a-4a51-9f0e-3c1d2e4f0004", 4);
		CoachPlanActivity plan = open("1", "0");
		// answered() waits until the stub server has no request in progress, so num_btn is not
		// read while an answer is still pending.
		waitFor(() -> text(plan, R.id.plan_name).equals("燃脂入门") && answered());
		assertEquals("4", text(plan, R.id.num_btn));
		assertEquals(View.GONE, plan.findViewById(R.id.coach_style_infor).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.video_btn).getVisibility());
		assertEquals(View.VISIBLE, plan.findViewById(R.id.video_bind).getVisibility());

		plan.findViewById(R.id.video_bind).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_cancel).performClick();
		// Cancel only closes the dialog; the second click then binds through OK.
		assertFalse(ask.isShowing());
		plan.findViewById(R.id.video_bind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals("绑定成功", waitForToast());
		assertEquals(View.VISIBLE, plan.findViewById(R.id.video_btn).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.video_bind).getVisibility());

		// Reopening with the same ids must show the bound state from the server: the progress
		// panel appears with 0 of 12 sessions.
		CoachPlanActivity again = open("1", "0");
		waitFor(() -> again.findViewById(R.id.linear).getVisibility() == View.VISIBLE);
		assertEquals("0/12", text(again, R.id.cishu) + "/" + text(again, R.id.zongshu));
	}

	@Test
	public void downloadFetchesEachMissingVideoOnceAndCountsCachedOnes() throws Exception {
		CoachPlanActivity plan = standardPlanWithOneVideoCached();
		Button btn = plan.findViewById(R.id.video_btn);
		List<String> texts = new ArrayList<>();
		// Records every text the button shows, in order, for the progress assert.
		btn.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});

		btn.performClick();
		assertEquals(VideoViewActivity.class.getName(), waitForStart(plan).getComponent().getClassName());
		// Worked example: four videos with 101 already on disk; the cached one counts silently as
		// 1/4, then each fetch gives 2/4, 3/4, 4/4, shown as 50.00%, 75.00% and 100.00%.
		assertEquals("[50.00%, 75.00%, 100.00%, 播放视频, 播放视频]", texts.toString());
		ProgressBar bar = plan.findViewById(R.id.download_pb);
		assertEquals("4/4", bar.getProgress() + "/" + bar.getMax());
		assertEquals(Arrays.asList("101.mp4", "102.mp4", "103.mp4", "104.mp4"), cached());
		File old = new File(Environment.getExternalStorageDirectory(), "VideoAirCache/101.mp4");
		// The old file still holds "cached", so a file already on disk is not fetched again.
		assertEquals("cached", new String(Files.readAllBytes(old.toPath())));
		assertEquals(4096, new File(old.getParent(), "103.mp4").length());

		texts.clear();
		btn.performClick();
		assertEquals(VideoViewActivity.class.getName(), waitForStart(plan).getComponent().getClassName());
		// With all four files present, a second click only resets the label and opens the player.
		assertEquals("[播放视频]", texts.toString());
	}

	@Test
	public void failedDownloadsTellAndFreeTheButtonThenARetryCompletesInACommaLocale() throws Exception {
		CoachPlanActivity plan = standardPlanWithOneVideoCached();
		Button btn = plan.findViewById(R.id.video_btn);
		// With the server down, every fetch of a missing video fails.
		StubServer.stop();
		btn.performClick();
		// The button stays disabled while the downloads run.
		assertFalse(btn.isClickable());
		// Three toasts, one for each missing video: 4 videos minus the cached 101 leaves 3.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(btn.isClickable());

		startServer();
		Locale locale = Locale.getDefault();
		// The retry must still finish with the default locale writing decimals with a comma; the
		// finally block restores the default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			btn.performClick();
			assertEquals(VideoViewActivity.class.getName(), waitForStart(plan).getComponent().getClassName());
			ProgressBar bar = plan.findViewById(R.id.download_pb);
			assertEquals("4/4", bar.getProgress() + "/" + bar.getMax());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** User 2's standard plan 1 with video 101 already on disk, once its download button shows. */
	private static CoachPlanActivity standardPlanWithOneVideoCached() throws Exception {
		// Writes the file before the plan opens, so the activity finds 101 already on disk.
		loggedIn(USER2, 2);
		File old = new File(Environment.getExternalStorageDirectory(), "VideoAirCache/101.mp4");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "cached".getBytes());
		CoachPlanActivity plan = open("1", "0");
		// Waits for both the play button and the count of 4, so callers start from a fully loaded
		// plan.
		waitFor(() -> plan.findViewById(R.id.video_btn).getVisibility() == View.VISIBLE && text(plan, R.id.num_btn).equals("4"));
		return plan;
	}

	private static CoachPlanActivity open(String planId, String coachId) {
		// Both ids are passed as strings.
		return start(CoachPlanActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoachPlanActivity.class)
				.putExtra("CoachDown", planId).putExtra("teacherId", coachId));
	}

	private static String names(Activity a, int id) {
		ListView list = a.findViewById(id);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads items from the adapter rather than from drawn rows, so rows scrolled off
			// screen count too.
			names.add(((Project_down.Project_list) list.getAdapter().getItem(i)).getName());
		}
		return String.join(",", names);
	}

	private static boolean answered() {
		// Scans every thread's stack for a frame whose class name ends in HttpHandler, which marks
		// a request still being handled.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().endsWith("HttpHandler")) {
					return false;
				}
			}
		}
		return true;
	}

	private static List<String> cached() {
		String[] names = new File(Environment.getExternalStorageDirectory(), "VideoAirCache").list();
		// File.list returns names in no set order, so they are sorted for a stable compare.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static JsonObject api(String query) {
		// The query must already contain "?", because the token is appended with "&".
		return JsonParser.parseString(get(Constant.BASE + query + "&token=" + MD5Util.md5(0))).getAsJsonObject();
	}
}
