/*
 * Tests VideoViewActivity's playlist playback, rest countdown, next/last navigation and quit
 * dialog, and PlayendActivity's difficulty feedback and share link. list fetches a plan's playlist
 * from the plan/playlist API into Play_list objects, and intent passes them under "kangning".
 * Calling the VideoView shadow's completion listener simulates a clip ending, and idling the main
 * looper advances the rest timers. playing reads the current clip id back from the video URI.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriren.entity.Play_list;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

public class PlayerTest extends AppTestBase {

	@Test
	public void playsEachVideoItsCountRestsAndEndsOnPlayend() {
		// Built through an ActivityController instead of start so that the quit activity can be
		// destroyed and its leftover timer checked afterwards.
		ActivityController<VideoViewActivity> ended = Robolectric.buildActivity(VideoViewActivity.class, intent(list(2))).setup();
		VideoViewActivity quit = ended.get();
		quit.findViewById(R.id.btn_play).performClick();
		// Two completions of the first clip bring up the rest view (jishi).
		complete(quit, 2);
		assertEquals(View.VISIBLE, quit.findViewById(R.id.jishi).getVisibility());
		quit.findViewById(R.id.btn_stop).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("训练尚未结束，你确定结束今天的训练吗？", shadowOf(ask).getTitle());
		// The negative button confirms quitting, so the activity must be finishing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quit.isFinishing());
		// After destruction, 11 idle seconds must neither switch the clip from 105 nor start
		// PlayendActivity.
		ended.pause().stop().destroy();
		seconds(11);
		assertEquals("105", playing(quit));
		assertNull(shadowOf(quit).getNextStartedActivity());

		VideoViewActivity v = player(2);
		VideoView video = v.findViewById(R.id.vv_videoview);
		// The video path is external storage plus VideoAirCache/<id>.mp4, which is the shape
		// playing parses.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/105.mp4",
				shadowOf(video).getVideoURIString());
		// 105 plays twice: the first completion replays it with the rest view hidden, and the
		// second opens a 10-second rest.
		complete(v);
		assertEquals("105 " + View.GONE, playing(v) + " " + v.findViewById(R.id.jishi).getVisibility());
		complete(v);
		assertEquals("10 " + View.VISIBLE, text(v, R.id.timer) + " " + v.findViewById(R.id.jishi).getVisibility());
		seconds(1);
		assertEquals("9", text(v, R.id.timer));
		// Jump ends the rest. seconds(0) runs the posted work so the rest view hides, and one more
		// second brings up 106.
		v.findViewById(R.id.jump).performClick();
		seconds(0);
		assertEquals(View.GONE, v.findViewById(R.id.jishi).getVisibility());
		seconds(1);
		assertEquals("106", playing(v));

		// The positive button dismisses the quit dialog and keeps training: neither the activity
		// finishes nor the dialog stays up.
		v.findViewById(R.id.btn_stop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(v.isFinishing() || ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// 106 plays three times, then a 20-second rest. After 21 seconds 102 plays, and the same
		// pattern continues through 107 and 104.
		complete(v, 3);
		assertEquals("20", text(v, R.id.timer));
		seconds(21);
		assertEquals("102 " + View.GONE, playing(v) + " " + v.findViewById(R.id.jishi).getVisibility());
		complete(v, 3);
		seconds(21);
		assertEquals("107", playing(v));
		complete(v, 2);
		seconds(16);
		assertEquals("104", playing(v));
		// Completing the last clip opens PlayendActivity and finishes the player.
		complete(v);
		assertEquals(PlayendActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v.isFinishing());
	}

	@Test
	public void nextAndLastMoveByActionOverRestsAndStarts() {
		// Plan 1 plays 101, 102, 103, 104 in that order when stepped with next.
		VideoViewActivity v = player(1);
		assertEquals("101", playing(v));
		v.findViewById(R.id.btn_last).performClick();
		assertEquals("当前是第一个动作", ShadowToast.getTextOfLatestToast());
		assertEquals("101", playing(v));
		// The error listener must report the error as handled and show the toast along with the
		// control bar (linear).
		assertTrue(shadowOf((VideoView) v.findViewById(R.id.vv_videoview)).getOnErrorListener().onError(null, 1, 0));
		assertEquals("视频无法播放 " + View.VISIBLE, ShadowToast.getTextOfLatestToast() + " " + v.findViewById(R.id.linear).getVisibility());
		v.findViewById(R.id.btn_next).performClick();
		assertEquals("102", playing(v));
		v.findViewById(R.id.btn_last).performClick();
		assertEquals("101", playing(v));
		v.findViewById(R.id.btn_next).performClick();
		v.findViewById(R.id.btn_next).performClick();
		assertEquals("103", playing(v));
		// After 103 completes twice, a 15-second rest follows and the screen then shows 101. Next
		// from there still goes to 104, and last back to 103.
		complete(v, 2);
		assertEquals("15", text(v, R.id.timer));
		seconds(16);
		assertEquals("101", playing(v));
		v.findViewById(R.id.btn_next).performClick();
		assertEquals("104", playing(v));
		v.findViewById(R.id.btn_last).performClick();
		assertEquals("103", playing(v));
		v.findViewById(R.id.btn_next).performClick();
		assertEquals("104", playing(v));
		// Next on the final action opens PlayendActivity exactly once; a second
		// getNextStartedActivity finds nothing.
		v.findViewById(R.id.btn_next).performClick();
		assertEquals(PlayendActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(v).getNextStartedActivity());

		// Reduces plan 1's list to its second entry only: [a,b,c,d] becomes [a,b] after the
		// subList clear and [b] after remove(0). Last on that single item only shows the
		// first-action toast.
		ArrayList<Play_list> one = list(1);
		one.subList(2, one.size()).clear();
		one.remove(0);
		VideoViewActivity single = start(VideoViewActivity.class, intent(one));
		single.findViewById(R.id.btn_play).performClick();
		single.findViewById(R.id.btn_last).performClick();
		assertEquals("当前是第一个动作 101", ShadowToast.getTextOfLatestToast() + " " + playing(single));
	}

	@Test
	public void difficultyThenBackRecordsFeedbackForEachTraining() {
		loggedIn(USER1, 1);
		train(R.id.mid, "kind", 4);
		train(R.id.right, "trouble", 5);

		StubServer.stop();
		PlayendActivity offline = start(PlayendActivity.class);
		offline.findViewById(R.id.fanhui).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(offline).getComponent().getClassName());
	}

	@Test
	public void shareAsksForLinkAndOpensShareSheet() throws Exception {
		loggedIn(USER1, 1);
		PlayendActivity end = start(PlayendActivity.class);
		// The session number must load before sharing so the shared page names the fourth of 24
		// sessions.
		waitFor(() -> text(end, R.id.num).equals("4"));
		end.findViewById(R.id.share).performClick();
		Intent chooser = waitForStart(end);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The share text holds a link. Everything from "http" onward is fetched, and the served
		// page must name the user and plan.
		String page = get(text.substring(text.indexOf("http")));
		assertTrue(page, page.contains("李明 完成了训练计划《私人定制·减脂塑形》</h1><p>第 4 次, 共 24 次"));
		waitFor(() -> complete() == 4);
	}

	/**
	 * Opens the end screen, waits until it shows session n, taps a difficulty and back, then waits
	 * for user 1's complete count to reach n. It then checks the newest history entry: type plan,
	 * content id 2, count "n/24" and the feedback word that difficulty maps to (mid gives kind,
	 * right gives trouble).
	 */
	private static void train(int difficulty, String feedback, int n) {
		PlayendActivity end = start(PlayendActivity.class);
		waitFor(() -> text(end, R.id.num).equals("" + n));
		assertEquals("张伟 私人定制·减脂塑形 " + n + "/24", text(end, R.id.coach_nz) + " " + text(end, R.id.jihua) + " "
				+ text(end, R.id.num) + "/" + text(end, R.id.sum));
		end.findViewById(difficulty).performClick();
		end.findViewById(R.id.fanhui).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(end).getComponent().getClassName());
		assertTrue(end.isFinishing());
		waitFor(() -> complete() == n);
		// get(0) is taken as the newest entry, the one this training just wrote.
		JsonObject last = CoachPlanTest.api("history/list?userId=1").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("plan", last.get("type").getAsString());
		JsonObject content = last.getAsJsonObject("content");
		assertEquals("2 " + n + "/24 " + feedback, content.get("id").getAsString() + " " + content.get("count").getAsString()
				+ " " + content.get("feedback").getAsString());
	}

	/**
	 * User 1's completed-session count as the user/detail API reports it.
	 */
	private static int complete() {
		return CoachPlanTest.api("user/detail?id=1").getAsJsonObject("data").get("complete").getAsInt();
	}

	private static VideoViewActivity player(int planId) {
		VideoViewActivity v = start(VideoViewActivity.class, intent(list(planId)));
		v.findViewById(R.id.btn_play).performClick();
		return v;
	}

	/**
	 * The list travels as the "kangning" extra, as VideoViewActivity reads it.
	 */
	private static Intent intent(ArrayList<Play_list> list) {
		return new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("kangning", list);
	}

	/**
	 * Copies id, type, count and seq from each playlist JSON object, in the order the API returns
	 * them.
	 */
	private static ArrayList<Play_list> list(int planId) {
		ArrayList<Play_list> list = new ArrayList<>();
		for (JsonElement e : CoachPlanTest.api("plan/playlist?id=" + planId).getAsJsonArray("data")) {
			JsonObject o = e.getAsJsonObject();
			Play_list p = new Play_list();
			p.setId(o.get("id").getAsInt());
			p.setType(o.get("type").getAsString());
			p.setCount(o.get("count").getAsInt());
			p.setSeq(o.get("seq").getAsInt());
			list.add(p);
		}
		return list;
	}

	/**
	 * Strips the directory and the last four characters (".mp4"): ".../VideoAirCache/105.mp4"
	 * gives "105".
	 */
	private static String playing(Activity v) {
		String uri = shadowOf((VideoView) v.findViewById(R.id.vv_videoview)).getVideoURIString();
		return uri.substring(uri.lastIndexOf('/') + 1, uri.length() - 4);
	}

	/**
	 * The listener is looked up again for every simulated completion, and null stands for the
	 * MediaPlayer argument.
	 */
	private static void complete(Activity v, int times) {
		for (int i = 0; i < times; i++) {
			shadowOf((VideoView) v.findViewById(R.id.vv_videoview)).getOnCompletionListener().onCompletion(null);
		}
	}

	private static void complete(Activity v) {
		complete(v, 1);
	}

	/**
	 * Advances the main looper clock by s seconds and runs what falls due; seconds(0) runs only
	 * tasks already due.
	 */
	private static void seconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}
}
