/*
 * Tests the settings area: item navigation and cache clearing, profile editing through pickers,
 * avatar upload and the result handed back, fitness-goal selection, logout from the account
 * screen, asking a coach, and simple viewers. settings logs in user 1 and opens SettingActivity
 * with a "path" extra pointing at that user's avatar. Server-side effects are confirmed by
 * fetching API URLs through get. pick drives the number-picker dialogs.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriren.entity.MD5Util;
import com.talriren.imageforBigger.image.ImagePagerActivity;
import com.talriren.model.ImageShower;
import com.talriren.model.ModelSingle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SettingsTest extends AppTestBase {

	private static SettingActivity settings() {
		loggedIn(USER1, 1);
		return start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("path", Constant.BASE + "files/user1.png"));
	}

	@Test
	public void settingsOpenScreensClearVideosAndToast() throws IOException {
		// A nested folder and files are placed in the video cache so clearing must empty
		// subfolders too. Afterwards the cache folder must exist with no entries.
		File cache = new File(Environment.getExternalStorageDirectory(), "VideoAirCache");
		new File(cache, "2").mkdirs();
		new File(cache, "v101.mp4").createNewFile();
		new File(cache, "2/v102.mp4").createNewFile();
		SettingActivity settings = settings();
		settings.findViewById(R.id.set_item0).performClick();
		// The profile screen is started for a result with REQUEST_IMGSELECT_CODE, which the later
		// back press answers.
		ShadowActivity.IntentForResult profile = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(ProfileInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(SettingActivity.REQUEST_IMGSELECT_CODE, profile.requestCode);
		// Parallel arrays: tapping items[i] must start screens[i].
		int[] items = {R.id.set_item1, R.id.set_item3, R.id.set_item5};
		Class<?>[] screens = {ProfilePurposeActivity.class, AboutActivity.class, PhoneStyleActivity.class};
		for (int i = 0; i < items.length; i++) {
			settings.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		settings.findViewById(R.id.set_item2).performClick();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);
		settings.findViewById(R.id.set_item4).performClick();
		assertEquals("暂未处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileEditsUploadsAvatarAndHandsItBack() throws IOException {
		SettingActivity settings = settings();
		settings.findViewById(R.id.set_item0).performClick();
		ProfileInfoActivity profile = start(ProfileInfoActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
		// The form loads from the server, so the test polls for the name before checking user 1's
		// stored values.
		waitFor(() -> "李明".equals(text(profile, R.id.name)));
		assertEquals("男", text(profile, R.id.gender));
		assertEquals("175", text(profile, R.id.height));
		assertEquals("70", text(profile, R.id.weight));
		assertEquals("1990-05-01", text(profile, R.id.birthday));

		profile.findViewById(R.id.layout_height).performClick();
		pick(180);
		profile.findViewById(R.id.layout_weight).performClick();
		pick(65);
		profile.findViewById(R.id.layout_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the field must read
		// "1991-03-15".
		date.updateDate(1991, 2, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-03-15", text(profile, R.id.birthday));

		// A real 40x40 PNG is written so the picked path points at a decodable image.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.findViewById(R.id.avatar).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), chooser.intent.getComponent().getClassName());
		// Delivers the selector's result as if that file had been chosen.
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(photo.getPath()))));

		profile.findViewById(R.id.submit).performClick();
		assertEquals("头像上传中", ShadowToast.getTextOfLatestToast());
		// Both the upload-success toast and the profile-change toast must have appeared before the
		// server copy is read.
		waitFor(() -> ShadowToast.showedToast("图片上传成功") && ShadowToast.showedToast("正在修改"));
		// Reads user 1 through the same detail URL the app builds, to confirm the picker values
		// and the upload were saved.
		JsonObject user = JsonParser.parseString(get(Constant.USER_DETAIL + MD5Util.md5(0) + "&id=1")).getAsJsonObject().getAsJsonObject("data");
		assertEquals(180, user.get("height").getAsInt());
		assertEquals(65, user.get("weight").getAsInt());
		assertEquals("1991-03-15", user.get("birthday").getAsString());
		String figure = user.get("figure").getAsString();
		String name = figure.substring(figure.lastIndexOf('/') + 1);
		// The stored avatar URL must end in a file named uu_user_img_*.jpg.
		assertTrue(figure, name.startsWith("uu_user_img_") && name.endsWith(".jpg"));

		// Back finishes with RESULT_OK and leaves the avatar URL in ModelSingle. The bytes served
		// at that URL must equal the ImgAirCoach file of the same name.
		profile.findViewById(R.id.back).performClick();
		assertTrue(profile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertEquals(figure, ModelSingle.getInstance().getModel());
		try (InputStream served = new URL(figure).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ImgAirCoach/" + name).toPath()), served.readAllBytes());
		}
	}

	@Test
	public void purposeNeedsANewChoiceAndSavesIt() {
		loggedIn(USER1, 1);
		ProfilePurposeActivity purpose = start(ProfilePurposeActivity.class);
		// Waits until the current goal (tab0) is loaded. Saving with no change, or after
		// re-tapping the current tab, only shows the prompt toast.
		waitFor(() -> purpose.findViewById(R.id.tab0).isSelected());
		purpose.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择新的目标", ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts so the next assertion sees a toast raised by the re-tap, not
		// the earlier one.
		ShadowToast.reset();
		purpose.findViewById(R.id.tab0).performClick();
		purpose.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择新的目标", ShadowToast.getTextOfLatestToast());

		// Choosing tab2 saves it, and a freshly opened screen must select tab2 and not tab0.
		purpose.findViewById(R.id.tab2).performClick();
		purpose.findViewById(R.id.btn_right).performClick();
		waitFor(() -> ShadowToast.showedToast("更新健身目标成功"));
		ProfilePurposeActivity again = start(ProfilePurposeActivity.class);
		waitFor(() -> again.findViewById(R.id.tab2).isSelected());
		assertFalse(again.findViewById(R.id.tab0).isSelected());
	}

	@Test
	public void accountShowsPhoneAndLogsOutAfterAsking() {
		loggedIn(USER1, 1);
		PhoneStyleActivity account = start(PhoneStyleActivity.class);
		waitFor(() -> "13800000000".equals(text(account, R.id.number)));
		// With a number bound, layout0 is shown and style0 hidden.
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout0).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.style0).getVisibility());

		account.findViewById(R.id.set_item3).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without leaving the screen.
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(ask.isShowing());
		assertNull(shadowOf(account).getNextStartedActivity());
		account.findViewById(R.id.set_item3).performClick();
		// OK opens LoginActivity and finishes the account screen. After that WelcomeActivity goes
		// to login, and only once.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Intent login = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(account.isFinishing());
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(LoginActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void askTheCoachNeedsTextThenOpensChat() {
		loggedIn(USER1, 1);
		ConsultPostActivity ask = start(ConsultPostActivity.class);
		ask.findViewById(R.id.btn_right).performClick();
		// An empty question is refused. With text, ChatActivity opens for coach_1 with the
		// question as its "text" extra, and the coach's nickname is registered for the chat.
		assertEquals("提问内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.content)).setText("膝盖疼还能练深蹲吗");
		ask.findViewById(R.id.btn_right).performClick();
		Intent chat = waitForStart(ask);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("coach_1", chat.getStringExtra("userId"));
		assertEquals("膝盖疼还能练深蹲吗", chat.getStringExtra("text"));
		assertEquals("张伟", UserUtils.getUserInfo("coach_1").getNick());
	}

	@Test
	public void historyAboutAndImageViewersShowWhatTheyAreGiven() {
		ArrayList<View> found = new ArrayList<>();
		// The empty history screen must show the placeholder text in exactly one view.
		start(ConsultHistoryActivity.class).getWindow().getDecorView().findViewsWithText(found, "暂无咨询记录", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertEquals("版本 1.0", text(start(AboutActivity.class), R.id.version));

		Intent show = new Intent(RuntimeEnvironment.getApplication(), ImageShower.class).putExtra("path", Constant.BASE + "files/coach1.png");
		ImageShower shower = start(ImageShower.class, show);
		ImageView image = (ImageView) content(shower);
		// The image loads from the server, so the test polls for a drawable; tapping the image
		// closes the viewer.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		assertTrue(shower.isFinishing());

		String[] urls = {Constant.BASE + "files/coach1-a.png", Constant.BASE + "files/coach1-b.png", Constant.BASE + "files/coach1-c.png"};
		// Three URLs with image_index 1 must give a pager of three pages opened on the second.
		Intent pager = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putExtra("images", urls).putExtra("image_index", 1);
		ViewPager images = (ViewPager) content(start(ImagePagerActivity.class, pager));
		assertEquals(3, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
	}

	/**
	 * The first child of android.R.id.content is the root view of the activity's own layout.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Turns the shown picker to the value as a swipe does, then taps ok. */
	private static void pick(int value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
		int old = picker.getValue();
		picker.setValue(value);
		// setValue alone does not call the listener, so it is invoked by hand with the value read
		// before the change.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
