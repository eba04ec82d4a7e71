/*
 * Shows a single guide image, sets the "First_yaoyue" preference to 2 on creation, and finishes
 * the activity when the image is tapped.
 */
package cn.beldeza.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.beldeza.com.R;
import cn.jallerio.data.SharePreferenceUtil;

public class GuideYaoyue extends Activity {

	private ImageView yaoyue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_yaoyue);
		
		SharePreferenceUtil.putInt(this, "First_yaoyue", 2);
		
		yaoyue = (ImageView) findViewById(R.id.guide_yaoyue_img);
		yaoyue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
