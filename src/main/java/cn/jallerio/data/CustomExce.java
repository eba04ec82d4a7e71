/*
 * A checked exception that logs its message, or a fixed text when it has no message, as it is
 * built.
 */
package cn.jallerio.data;

import android.util.Log;

/**
 * 自定义异常
 */
public class CustomExce extends Exception{

	private static final long serialVersionUID = -7789209208148107204L;

	public CustomExce(){
		Log.i("CustomExce--->", "自定义异常");
	}
	
	public CustomExce(String err){
		super(err);
		Log.i("CustomExce--->err", err);
	}
}
