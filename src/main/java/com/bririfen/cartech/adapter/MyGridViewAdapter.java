/*
 * Fills a grid of course cells, each holding a rounded remote picture and a title taken from a
 * map's "courseName" and "picPath" entries. The picture view gets a fixed size from the
 * constructor. The title height is recomputed on every bind so both cells of a row take the taller
 * title's height. That height is estimated by measuring the title against half the screen width
 * and multiplying the line count by the font's line height. setData swaps the list without
 * notifying the grid.
 */
package com.bririfen.cartech.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bririfen.cartech.R;
import com.bririfen.cartech.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGridViewAdapter extends BaseAdapter {

	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	private LayoutInflater mInflater;
	private Context mContext;

	private int width, height;

	private ImageLoader imageLoader;
    private DisplayImageOptions options;

	public MyGridViewAdapter(Context context, List<Map<String, String>> data, int i, int j) {

		width = i;
		height = j;
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
        // default_photo serves as the loading, empty-URI and failure image. The rounded displayer
        // uses a corner radius of 10 pixels, and ARGB_8888 keeps an alpha channel for the cut-away
        // corners. Images are cached in memory only.
        options = new DisplayImageOptions.Builder()
                                                  .showImageOnLoading(R.drawable.default_photo)
                                                  .showImageForEmptyUri(R.drawable.default_photo)
                                                  .showImageOnFail(R.drawable.default_photo)
                                                  .cacheInMemory(true)
                                                  .considerExifParams(false)
                                                  .displayer(new RoundedBitmapDisplayer(10))
                                                  .bitmapConfig(Bitmap.Config.ARGB_8888)
                                                  .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                                  .build();
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
			holder.picture = (ImageView) convertView.findViewById(R.id.gridview_course_icon);
			holder.title = (TextView) convertView.findViewById(R.id.gridview_course_title);
			// LinearLayout params require the picture's parent to be a LinearLayout. The size is
			// set only on inflation, so reused cells keep it.
			holder.picture.setLayoutParams(new LinearLayout.LayoutParams(width, height));

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.title.setText(mData.get(position).get("courseName"));
		// The title width is the cell width and its height comes from getMaxLineHeight. This runs
		// on every bind because a reused cell may have held a title of a different length.
		holder.title.setLayoutParams(new LinearLayout.LayoutParams(width, (int)getMaxLineHeight(position, mData.get(position).get("courseName"), holder.title)));
		// An empty path also gets the default background. displayImage runs for every cell, so a
		// reused cell's load is cancelled and an empty path shows the default image in place of its
		// old picture. A missing "picPath" key would throw.
		if(mData.get(position).get("picPath").isEmpty()){
		    holder.picture.setBackgroundResource(R.drawable.default_photo);
		}
		imageLoader.displayImage(mData.get(position).get("picPath"),holder.picture,options);
		return convertView;
	}

	/**
	 * Returns a title height in pixels: top padding, plus line count times line height, plus
	 * bottom padding. Example: a title measuring 500 px in a 240 px column needs ceil(500/240) = 3
	 * lines. For odd positions (the right-hand cells) it also measures the left neighbour's title
	 * and keeps the larger height. Left-hand cells use only their own height.
	 */
	private float getMaxLineHeight(int position, String str, TextView tv) {
		float textHeight1 = 0;
		float textHeight2 = 0;
		float textHeight = 0;
		// The column width is the screen width minus 12 dp of margins, halved. getWindowManager
		// needs the context to be an Activity, or the cast throws.
		float tvWidth = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil
				.dip2px(mContext, 6f * 2)) / 2;
		int lineCount1 = (int) Math.ceil(tv.getPaint().measureText(str) / tvWidth);
		textHeight1 = lineCount1 * (tv.getPaint().getFontMetrics().descent - tv.getPaint().getFontMetrics().ascent);
		textHeight = textHeight1;
		if ((position+1) % 2 == 0) {
			int lineCount2 = (int) Math.ceil(tv.getPaint().measureText(mData.get(position - 1).get("courseName")) / tvWidth);
			textHeight2 = lineCount2 * (tv.getPaint().getFontMetrics().descent - tv.getPaint().getFontMetrics().ascent);
			if(textHeight1 < textHeight2){
				textHeight = textHeight2;
			}
		}
		return tv.getCompoundPaddingTop() + textHeight + tv.getCompoundPaddingBottom();
	}

	public void setData(List<Map<String, String>> data) {
		mData = data;
	}

	private class ViewHolder {
		private TextView title;
		private ImageView picture;

	}

}
