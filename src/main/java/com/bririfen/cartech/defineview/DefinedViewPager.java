/*
 * ViewPager that, when adaptive is on, makes its height match its tallest child page; with
 * adaptive off it measures exactly like ViewPager.
 */
package com.bririfen.cartech.defineview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** 可按最高页面自适应高度的ViewPager */
public class DefinedViewPager extends ViewPager {
	private boolean adaptive;

	public DefinedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdaptive(boolean adaptive) {
		this.adaptive = adaptive;
		// requestLayout makes the new setting apply on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ViewPager先加入页面，再按最高页面重新测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (adaptive) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// An unspecified height lets each page report its natural height, and only pages
				// currently attached as children count; pages of 200 and 350 px give 350.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// The second measure fixes the pager's own height to that maximum.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
