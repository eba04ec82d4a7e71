/*
 * Builds a RelativeLayout holding the search toggle layout. Each constructor calls initView after
 * super, so the three buttons are looked up whichever way the view is created.
 */
package com.beldeza.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.beldeza.com.R;

/**
 * 
 * 选项卡
 * 
 *
 */
public class Tab2View extends RelativeLayout {

	private Button tab1,tab2,tab3;

	public Tab2View(Context context) {
		super(context);
		initView(context);
	}

	public Tab2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Tab2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The inflated layout is added as children of this view, which is what lets findViewById
		// below find the three buttons.
		View.inflate(context, R.layout.search_toggle, this);
		tab1 = (Button)findViewById(R.id.search_toggle1);
		tab2 = (Button)findViewById(R.id.search_toggle2);
		tab3 = (Button)findViewById(R.id.search_toggle3);
	}

}
