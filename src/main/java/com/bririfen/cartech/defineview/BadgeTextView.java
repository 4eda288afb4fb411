/*
 * Small red rounded number badge. In its constructor it takes the target's place: a new
 * FrameLayout is inserted at the target's old index with the target's old layout params, and the
 * target and the badge are added to it, so the badge draws on top of the target. The badge starts
 * hidden; callers set its text and call showBadge. Its corner is chosen by FrameLayout gravity,
 * top right by default.
 */
package com.bririfen.cartech.defineview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bririfen.cartech.utils.DensityUtil;

/** 目标控件角上的数字角标 */
public class BadgeTextView extends TextView {
	public enum Position {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	public BadgeTextView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		// Minimum size is 16dp. Padding is a quarter of that and the corner radius half, so a
		// single digit shows as a circle and longer text as a pill.
		int size = DensityUtil.dip2px(context, 16);
		setMinWidth(size);
		setMinHeight(size);
		setPadding(size / 4, 0, size / 4, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(size / 2);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		// 用FrameLayout替换目标在父布局中的位置，角标叠在目标之上
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a parent; reusing the index keeps the sibling order.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only now, after being added to the container, does the badge have
		// FrameLayout.LayoutParams, which setBadgePosition casts to.
		setBadgePosition(Position.TOP_RIGHT);
	}

	public void setBadgePosition(Position position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		}
		setLayoutParams(lp);
	}

	public void setBadgeText(String text) {
		setText(text);
	}

	public void showBadge() {
		setVisibility(View.VISIBLE);
	}

	public void hideBadge() {
		setVisibility(View.GONE);
	}

	public boolean isBadgeShown() {
		return getVisibility() == View.VISIBLE;
	}
}
