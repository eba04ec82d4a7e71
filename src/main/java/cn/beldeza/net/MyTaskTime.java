/*
 * Runs on its own thread and posts one tick per second to a handler. isRun is volatile, so a
 * setStop call from another thread ends the loop.
 */
package cn.beldeza.net;

import android.os.Handler;
import android.os.Message;

/**
 * Countdown: sends what once a second with arg1 the seconds left, down to 0, unless setStop(false)
 * ends it first.
 */
public class MyTaskTime implements Runnable {

	private Handler mHandler;
	private int seconds;
	private int what;
	private volatile boolean isRun = true;

	public MyTaskTime(Handler handler, int seconds, int what) {
		this.mHandler = handler;
		this.seconds = seconds;
		this.what = what;
	}

	public void setStop(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	public void run() {
		for (int i = seconds; i >= 0 && isRun; i--) {
			Message msg = mHandler.obtainMessage(what);
			msg.arg1 = i;
			mHandler.sendMessage(msg);
			// There is no sleep after the last tick, so seconds 3 sends 3, 2, 1, 0 over about
			// three seconds.
			if (i > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
