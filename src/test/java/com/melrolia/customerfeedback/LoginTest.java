package com.melrolia.customerfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.StrictMode;
import android.widget.EditText;

import com.melrolia.PlatformTool.LoginServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Builds a new activity on each call, so the second attempt does not run on a screen that is
	 * already finishing.
	 */
	private static LoginActivity login(String user, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.txtUser)).setText(user);
		((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	private static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theRightPasswordLogsInAndClosesAWrongOneIsRefused() throws Exception {
		HttpServer server = LoginServer.start("tester", "s3cret");
		try {
			LoginActivity screen = login("tester", "s3cret");
			assertEquals("Login Success!", shownMessage());
			assertTrue(screen.isFinishing());

			screen = login("tester", "wrong");
			assertEquals("Invalid Username or Password!", shownMessage());
			assertFalse(screen.isFinishing());
		} finally {
			// Stopping in finally frees port 8080 even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheLoginIsRefusedAndTheScreenStaysUnderTheAppsOwnStrictMode() {
		// The VM policy's text is taken before the login and compared after it, so the login must
		// leave the StrictMode VM policy as it found it.
		String appsPolicy = StrictMode.getVmPolicy().toString();
		LoginActivity screen = login("tester", "s3cret");
		assertEquals("Invalid Username or Password!", shownMessage());
		assertFalse(screen.isFinishing());
		assertEquals(appsPolicy, StrictMode.getVmPolicy().toString());
	}
}
