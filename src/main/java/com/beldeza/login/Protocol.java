package com.beldeza.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.beldeza.com.R;

/**
 * The terms of registration; Register reads result 101 and its isCheck.
 */
public class Protocol extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		findViewById(R.id.protocol_back).setOnClickListener(this);
		findViewById(R.id.protocol_disagree).setOnClickListener(this);
		findViewById(R.id.protocol_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(101, new Intent().putExtra("isCheck", v.getId() == R.id.protocol_agree));
		finish();
	}

	@Override
	public void onBackPressed() {
		onClick(findViewById(R.id.protocol_back));
	}
}
