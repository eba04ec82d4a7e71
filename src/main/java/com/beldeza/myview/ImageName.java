/*
 * Inflates a grid item layout into this LinearLayout, then keeps its ImageView and TextView so
 * callers can set the picture and the label through the two setters.
 */
package com.beldeza.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldeza.com.R;

/**
 * 
 * 该类实现：一个图片+下面一个文字标签
 * 
 *
 */
public class ImageName extends LinearLayout {

	private TextView tv;
	private ImageView iv;
	
	public ImageName(Context context) {
		// Passes null attributes so the inflation and view lookups are written once, in the
		// two-argument constructor.
		this(context,null);
	}

	public ImageName(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated children searchable by findViewById, so it
		// must run before the lookups below.
		LayoutInflater.from(context).inflate(R.layout.fragment_type_grid_item, this,true);
		iv = (ImageView)findViewById(R.id.type_item_img);
		tv = (TextView)findViewById(R.id.type_item_name);
	}
	
	/**
	 * 设置图片
	 * @param resId  资源id
	 */
	public void setImageResource(int resId){
		this.iv.setImageResource(resId);
	}
	
	/**
	 * 设置文本
	 * @param text  文本
	 */
	public void setTextViewText(String text){
		this.tv.setText(text);
	}
	

}
