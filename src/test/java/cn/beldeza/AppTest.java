package cn.beldeza;

import android.os.Looper;

import cn.jallerio.data.TableAttention;
import cn.jallerio.data.TableEmail;
import cn.jallerio.data.TableLog;
import cn.jallerio.data.TablePhoto;
import cn.jallerio.data.TableServiceList;
import cn.jallerio.data.TableServiceTypeList;
import cn.jallerio.data.TableTypeInt;
import cn.jallerio.data.TablerUserList;

import java.io.File;
import java.lang.reflect.Field;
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

	/**
	 * Each test starts as a fresh install: the app's table singletons outlive a test's application
	 * (so they are dropped, and open anew on the new data folder), and the server forgets all.
	 */
	@Before
	public void startServer() throws Exception {
		new File("/data/data/cn.beldeza.com").mkdirs();
		for (Class<?> table : new Class<?>[] { TablePhoto.class, TablerUserList.class, TableAttention.class, TableEmail.class,
				TableLog.class, TableServiceList.class, TableServiceTypeList.class, TableTypeInt.class }) {
			Field instance = table.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppServer.start();
		AppServer.reset();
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
