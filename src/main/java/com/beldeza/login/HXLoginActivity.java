package com.beldeza.login;

import android.app.Activity;

public class HXLoginActivity extends Activity {
}
