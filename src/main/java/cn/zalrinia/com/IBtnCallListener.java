/*
 * Listener that passes an integer message code and a Bundle payload onward.
 */
package cn.zalrinia.com;

import android.os.Bundle;

public interface IBtnCallListener {
	public void transferMsg(int what, Bundle bundle);
}
