/*
 * CountDownTimer that disables the given TextView and shows the whole seconds left on each tick,
 * then re-enables it with the finishTextId string.
 */
package com.bririfen.cartech.defineview;

import android.os.CountDownTimer;
import android.widget.TextView;

/** 倒计时按钮：计时中不可点并显示剩余秒数，结束后恢复并显示finishTextId文字 */
public class DefinedCountTimer extends CountDownTimer {
	private TextView view;
	private int finishTextId;

	public DefinedCountTimer(long millisInFuture, long countDownInterval, TextView view, int finishTextId) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		this.finishTextId = finishTextId;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		// Integer division truncates, so 59900 ms left shows "59s".
		view.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		view.setEnabled(true);
		view.setText(finishTextId);
	}
}
