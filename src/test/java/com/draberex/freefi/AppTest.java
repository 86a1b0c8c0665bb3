package com.draberex.freefi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberex.freefi.server.FreefiServer;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.SP;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the replacement server of stubs/server, freshly seeded, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seed user of the server. */
	protected static final String UID = "1001", PHONE = "13800138000", PWD = "123456";

	protected FreefiServer server;
	protected Store store;

	@Before
	public void startServer() {
		server = FreefiServer.start();
		server.reset();
		store = server.store;
	}

	/** Runs the main looper, letting the network answer, until cond holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = java.time.Instant.now().toEpochMilli() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (java.time.Instant.now().toEpochMilli() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the list shows at least n rows. */
	protected static void waitForRows(ListView list, int n) {
		waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the seed user in as LoginActivity stores a login. */
	protected static void login() {
		new SP(RuntimeEnvironment.getApplication()).saveLoginMessage(UID, PHONE, PWD, "", "", "", "旅客", "");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity that a started, or fails. */
	protected static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			fail("no activity started");
		}
		return i;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
