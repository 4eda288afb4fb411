package com.bririfen.cartech.defineview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 轮播条ViewPager：可禁止滑动；flag为true时触摸期间父控件不拦截 */
public class MyViewPager extends ViewPager {
	private boolean canScroll = true;
	private boolean flag;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (flag && canScroll) {
			int action = ev.getActionMasked();
			getParent().requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
