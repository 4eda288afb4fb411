/*
 * Countdown view built on Chronometer. initTime sets the total seconds and shows them. reStart
 * stamps base with the current elapsed time and runs the ticker, which reposts itself until the
 * count reaches zero and then notifies the listener once. onPause removes pending ticks.
 * setTimeFormat must be called before initTime, because updateTimeText formats with that pattern.
 */
package com.bririfen.cartech.control;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/** 倒计时控件；自行计时，不用Chronometer按窗口可见性启停的计时 */
public class Anticlockwise extends Chronometer {
	/** 倒计时总秒数 */
	private long mTime;
	private String mTimeFormat;
	private OnTimeCompleteListener mListener;

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每到整秒刷新一次，剩余秒数按开始时间(base)计算 */
	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.elapsedRealtime() - getBase();
			// Integer division floors the elapsed seconds: with mTime 60 and 2300 ms elapsed, 58
			// are left.
			long left = mTime - elapsed / 1000;
			if (left <= 0) {
				updateTimeText(0);
				if (mListener != null) {
					mListener.onTimeComplete();
				}
			} else {
				updateTimeText(left);
				// The delay lines the next tick up with the next whole second since base: 2300 ms
				// elapsed gives 1000 - 300 = 700 ms.
				postDelayed(this, 1000 - elapsed % 1000);
			}
		}
	};

	/** 显示格式，如"重新发送(s)"，s处显示剩余秒数 */
	public void setTimeFormat(String pattern) {
		mTimeFormat = pattern;
	}

	public void initTime(long seconds) {
		mTime = seconds;
		updateTimeText(seconds);
	}

	/** 从initTime的秒数重新开始倒计时 */
	public void reStart() {
		removeCallbacks(mTicker);
		setBase(SystemClock.elapsedRealtime());
		mTicker.run();
	}

	public void onPause() {
		removeCallbacks(mTicker);
	}

	private void updateTimeText(long seconds) {
		// Every "s" in the pattern is replaced; "(s)" with 42 seconds left shows "(42)".
		setText(mTimeFormat.replace("s", String.valueOf(seconds)));
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}
}
