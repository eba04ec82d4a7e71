package com.beldeza.login;

import android.app.Activity;

public class Protocol extends Activity {
}
