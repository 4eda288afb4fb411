/*
 * Supplies a banner carousel to a ViewPager from a list of ImageViews paired by index with a list
 * of maps that carry each banner's link. With more than one image the pager gets a near-endless
 * page count, and each page position is wrapped onto the image list by modulo, so the same views
 * are reused in a loop. Each shown image gets a touch listener that pauses auto-scrolling on the
 * shared Handler by removing message 0. That listener treats a short, nearly still touch as a tap
 * that opens the link in a web page screen, and posts message 0 again five seconds after release.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.WebViewActivity;
import com.bririfen.cartech.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {
	/** 图片集合 */
	private List<ImageView> imageList;
	/**
	 * Indexed in step with imageList: entry i holds the link for image i under the key advertHref,
	 * so it must be at least as long as imageList.
	 */
	List<Map<String, String>> bannerList;
	/**
	 * Drives auto-scrolling through message 0; the touch listener removes that message and posts
	 * it again.
	 */
	private Handler handler;
	private Context ctx;

	public ViewPagerAdapter(Context ctx, List<Map<String, String>> bannerList, List<ImageView> imageList, Handler handler) {
		this.imageList = imageList;
		this.bannerList = bannerList;
		this.ctx = ctx;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE - 1 pages lets the user swipe a very long way; instantiateItem wraps
		// them, e.g. position 7 with 3 images shows image 1.
		if (imageList.size() > 1) {
			// 多于1张时近似无限循环
			return Integer.MAX_VALUE - 1;
		} else if (imageList.size() == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Removes the wrapped image, e.g. position 5 with 3 images removes image 2.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(imageList.get(position % imageList.size()));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so the views from a list passed
	 * to setList get shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = null;
		// With an empty list nothing is added and null is returned.
		if (imageList.size() > 0) {
			position %= imageList.size();
			// Java's % keeps the dividend's sign, so a negative position such as -1 with 3 images
			// stays -1 and is shifted to 2.
			if (position < 0) {
				position = imageList.size() + position;
			}
			ImageView view = imageList.get(position);
			// Because positions wrap, the same ImageView may still have a parent; it is detached
			// first because addView throws for a view that already has one.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(imageList.get(position));
			final String href = bannerList.get(position).get("advertHref");
			imageList.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Adds tap and auto-scroll handling; the listener returns true for every event, so it
			// takes all touches on the image.
			onTouchViewPager(imageList.get(position), position, href);

			obj = imageList.get(position % imageList.size());
		}
		return obj;
	}

	/** viewpager触摸事件监听 */
	public void onTouchViewPager(View view, final int position, final String href) {
		// downX and downTime are kept per listener, so each image tracks its own press.
		view.setOnTouchListener(new View.OnTouchListener() {
			private int downX;
			private long downTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(0);
					downX = (int) event.getX();
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					long upTime = System.currentTimeMillis();
					float upX = event.getX();
					// A tap is a release within 500 ms that moved less than 30 pixels sideways;
					// e.g. down at x=100 and up at x=120 after 300 ms opens the link, but a
					// 40-pixel drag does not.
					if ((upTime - downTime) < 500 && Math.abs(downX - upX) < 30) {
						if (!StringUtils.isEmpty(href)) {
							Intent intent = new Intent(ctx, WebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", ctx.getResources().getString(R.string.introduced_concept));
							// The full address is the base URL string resource followed by the
							// banner's href.
							bundle.putString("url", ctx.getResources().getString(R.string.Url) + href);
							intent.putExtras(bundle);
							ctx.startActivity(intent);
						}
					}
					// Auto-scroll resumes five seconds after every release, whether or not it was
					// a tap.
					handler.sendEmptyMessageDelayed(0, 5000);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture, such as the pager taking over a swipe, must also
					// restart auto-scroll, or it would stay paused after ACTION_DOWN removed the
					// message.
					handler.sendEmptyMessageDelayed(0, 5000);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/** 设置列表 */
	public void setList(List<Map<String, String>> bannerList, List<ImageView> imageList) {
		// Only swaps the references; the pager shows the new lists once notifyDataSetChanged is
		// called, and both lists must keep matching order.
		this.bannerList = bannerList;
		this.imageList = imageList;
	}

}
