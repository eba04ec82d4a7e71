/*
 * Callback that receives a result packed into an Android Bundle.
 */
package cn.valvovik.select;

import android.os.Bundle;

public interface CallbackBundle {
	 void callback(Bundle bundle);
}
