/*
 * Robolectric walk through the app from launch, run as a test. It starts the stub server, points
 * the app at it and builds WelcomeActivity. Then, screen after screen, it saves a PNG of the
 * current activity and follows the next activity that one starts, stopping when a screen starts
 * nothing within five seconds. Files go to the directory named by the "screens" system property,
 * target/screens by default, as n-ClassName.png, where n counts from 1.
 */
package com.talriren.aircoach_user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The start: the stub server, then the app as Android runs it from the launcher, with a PNG of each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void run() throws Exception {
		// start answers the port the server listens on, which the app settings and the log line
		// both use.
		int port = StubServer.start(0);
		AppTestBase.pointAppAt(port);
		File dir = new File(System.getProperty("screens", "target/screens")).getAbsoluteFile();
		dir.mkdirs();
		System.out.println("Stub server on 127.0.0.1:" + port + "; screens in " + dir);
		Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int n = 1; ; n++) {
			shoot(current, new File(dir, n + "-" + current.getClass().getSimpleName() + ".png"));
			Intent next = null;
			// Idles the main looper every 10 ms for up to 5000 ms, so posted work and server
			// replies can run and lead to a start.
			for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next == null) break;
			// Builds the next screen from the recorded intent's class name and passes that intent,
			// so its extras reach the new activity.
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		StubServer.stop();
	}

	private static void shoot(Activity activity, File file) throws Exception {
		// Runs pending main-thread work first, so layout and loaded content settle before the
		// frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + file.getName());
	}
}
