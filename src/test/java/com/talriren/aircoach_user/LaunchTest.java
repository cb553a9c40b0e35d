/*
 * Checks where the welcome screen sends the user at launch, based on the saved login and the stub
 * server's seed. With nothing saved it opens login, with USER1 saved it opens main and finishes
 * itself, and with USER3 saved it opens the register-detail screen. When the saved user's IM
 * account in the seed is unusable, it opens login.
 */
package com.talriren.aircoach_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void freshInstallOpensLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(LoginActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
	}

	@Test
	public void savedPhoneLoginOpensMain() {
		loggedIn(USER1, 0);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void savedLoginWithEmptyProfileOpensRegisterDetail() {
		loggedIn(USER3, 0);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(RegisterDetailActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
	}

	@Test
	public void savedLoginWithoutAWorkingImAccountOpensLogin() throws Exception {
		// Each pass replaces user_1's IM account in the seed with either a JSON null or an entry
		// with an empty token, then restarts the server on that data; the account string labels
		// the assert if it fails.
		for (String account : new String[] {"null", "{\"acc_id\": \"user_1\", \"token\": \"\"}"}) {
			startServerOn(seed().replace("{\"acc_id\": \"user_1\", \"token\": \"u1token\"}", account));
			loggedIn(USER1, 0);
			WelcomeActivity welcome = start(WelcomeActivity.class);
			assertEquals(account, LoginActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
		}
	}
}
