package cn.beldeza;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the device's data folder, the replacement server, and waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		new File("/data/data/cn.beldeza.com").mkdirs();
		AppServer.start();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
