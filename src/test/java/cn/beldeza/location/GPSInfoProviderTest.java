package cn.beldeza.location;

import android.content.Context;
import android.location.LocationManager;

import cn.beldeza.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GPSInfoProviderTest extends AppTest {

	@Test
	public void isOPenPrefersGpsThenNetwork() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		int[][] states = { { 1, 1, 1 }, { 0, 1, 2 }, { 0, 0, 0 } };
		for (int[] s : states) {
			shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, s[0] == 1);
			shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, s[1] == 1);
			assertEquals(s[2], GPSInfoProvider.isOPen(lm));
		}
	}
}
