/*
 * Vertical LinearLayout that builds an icon ImageView above a 12sp TextView. Both are filled from
 * the dbvIcon, dbvText and dbvTextColor XML attributes, and setIcon and setIconColor change them
 * later.
 */
package com.bririfen.cartech.defineview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririfen.cartech.R;

/** 底部导航按钮：图标在上，文字在下 */
public class DefinedButtonView extends LinearLayout {
	private ImageView icon;
	private TextView text;

	public DefinedButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		icon = new ImageView(context);
		text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DefinedButtonView);
		icon.setImageDrawable(a.getDrawable(R.styleable.DefinedButtonView_dbvIcon));
		text.setText(a.getString(R.styleable.DefinedButtonView_dbvText));
		// Falls back to the c_debtn_before color when dbvTextColor is not set.
		text.setTextColor(a.getColor(R.styleable.DefinedButtonView_dbvTextColor,
				getResources().getColor(R.color.c_debtn_before)));
		// Recycled after the last read, because TypedArray instances are shared.
		a.recycle();
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIcon(int drawableId) {
		icon.setImageResource(drawableId);
	}

	/** 选中与否的文字颜色 */
	public void setIconColor(int color) {
		// Changes only the label's text color; the icon is left as it is.
		text.setTextColor(color);
	}
}
