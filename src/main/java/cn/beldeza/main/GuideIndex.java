/*
 * Steps through a three-image guide, from address to search to service, one image per tap, and
 * closes after the last one. The "firstIndex" preference is set to 2 as soon as the screen opens.
 */
package cn.beldeza.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

public class GuideIndex extends Activity {
	
	private ImageView address;
	private ImageView search;
	private ImageView sevice;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		address = (ImageView) findViewById(R.id.guide_img_address);
		search = (ImageView) findViewById(R.id.guide_img_seach);
		sevice = (ImageView) findViewById(R.id.guide_img_sevice);
		address.setOnClickListener(listener);
		search.setOnClickListener(listener);
		sevice.setOnClickListener(listener);
		// Written before any tap, so leaving midway still marks the guide as shown.
		SharePreferenceUtil.putInt(this, "firstIndex", 2);
	}

	/**
	 * One listener for all three images; the view id picks the next image. Each case hides the
	 * others, so one image is visible at a time. The service image ends the guide with finish().
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.guide_img_address:
				address.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				sevice.setVisibility(View.GONE);
				break;
			case R.id.guide_img_seach:	
				address.setVisibility(View.GONE);
				search.setVisibility(View.GONE);
				sevice.setVisibility(View.VISIBLE);
				break;
			case R.id.guide_img_sevice:	
				address.setVisibility(View.GONE);
				search.setVisibility(View.GONE);
				sevice.setVisibility(View.VISIBLE);
				finish();
				break;
			}
		}
	};
}
