package com.beldeza.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;

/**
 * Every sign-in ends here once the server has accepted the user (InsertID saved): opens the main screen.
 */
public class HXLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_login);
		startActivity(new Intent(this, APPMainActivity.class));
		finish();
	}
}
