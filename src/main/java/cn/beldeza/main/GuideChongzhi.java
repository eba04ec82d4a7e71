/*
 * Shows a one-image guide screen, sets the "First_chongzhi" preference to 2 when it opens, and
 * closes when the image is tapped.
 */
package cn.beldeza.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

public class GuideChongzhi extends Activity{

	
	private ImageView chongzhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_chongzhi);
		
		chongzhi = (ImageView) findViewById(R.id.guide_chongzhi_img);
		// Set in onCreate, so the guide counts as seen even if the user leaves without tapping.
		SharePreferenceUtil.putInt(this, "First_chongzhi", 2);
		
		chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
