package com.talriren.aircoach_user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigtotoro.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server, started fresh from its seed for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String USER1 = "5b2f1c7e-0d3a-4a51-9f0e-3c1d2e4f0001"; // custom plan 2, coach 1
	static final String USER2 = "5b2f1c7e-0d3a-4a51-9f0e-3c1d2e4f0002"; // standard plan 1, no coach
	static final String USER3 = "5b2f1c7e-0d3a-4a51-9f0e-3c1d2e4f0003"; // empty profile
	private static int port;

	@Before
	public void startServer() throws Exception {
		port = StubServer.start(port);
		pointAppAt(port);
		System.setProperty("stub.skew", "0");
	}

	/** Points the app's backend, storage and image host at the stub server on this port. */
	static void pointAppAt(int port) {
		System.setProperty("aircoach.api", "http://127.0.0.1:" + port + "/v2/");
		System.setProperty("aircoach.oss", "http://127.0.0.1:" + port + "/");
		System.setProperty("aircoach.images", "http://127.0.0.1:" + port + "/image/");
	}

	/** The stub server's normal seed, as text. */
	static String seed() throws IOException {
		return Files.readString(Paths.get("stubs/server/seed.json"));
	}

	/** Restarts the stub server on the same port with this seed; the next test starts from the normal one. */
	static void startServerOn(String seed) throws IOException {
		Path file = Files.createTempFile("seed", ".json");
		Files.writeString(file, seed);
		System.setProperty("stub.seed", file.toString());
		try {
			port = StubServer.start(port);
		} finally {
			System.clearProperty("stub.seed");
		}
	}

	/** Stores a phone login as LoginActivity does. */
	static void loggedIn(String xxid, int userId) {
		SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "type", "phone");
		SharedPreferencesUtil.set(RuntimeEnvironment.getApplication(), "userXXID", xxid);
		SharedPreferencesUtil.setInt(RuntimeEnvironment.getApplication(), "user-id", userId);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and answers its intent. */
	static Intent waitForStart(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the list's loading footer (LoadListView's "加载中...", its last row) shows. */
	static boolean loading(ListView list) {
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
		return footer.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and answers the toast it leads to. */
	static String tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return waitForToast();
	}

	/** The body of a page the stub server answers. */
	static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}
}
