/*
 * Binds a list of ad or article entries to rows that show a title, description, time, a remote
 * picture and a flag icon. Pictures load asynchronously through the shared Universal Image Loader
 * instance, using one options object built in the constructor. Each picture view is sized to the
 * width and height passed to the constructor. The adapter keeps the caller's list reference, which
 * setmData can swap, and it never notifies its widget itself.
 */
package com.bririfen.cartech.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bririfen.cartech.R;
import com.bririfen.cartech.activity.MainActivity;
import com.bririfen.cartech.bean.SysAdInfo;
import com.bririfen.cartech.initialize.AppInitialize;

import java.util.ArrayList;
import java.util.List;

public class LatestAdapter extends BaseAdapter {

	private List<SysAdInfo> mData;

	private LayoutInflater mInflater;



    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    private MainActivity mActivity;
	private int width;
	private int hight;


	public LatestAdapter(MainActivity activity, List<SysAdInfo> list, int width, int hight) {
		this.mData = new ArrayList<SysAdInfo>();
		this.width = width;
		this.hight = hight;
		this.mActivity = activity;
		this.mData = list;
		
		mInflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		// The launcher icon is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, decoded as RGB_565 (two bytes per pixel against four for
		// ARGB_8888) and downscaled by an in-sample factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).build();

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.latest_item, null);
			mHolder = new ViewHolder();
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.latest_item_title);
			mHolder.mDesc = (TextView) convertView.findViewById(R.id.latest_item_desc);
			mHolder.mPicture = (ImageView) convertView.findViewById(R.id.latest_item_picture);
			// The cast requires the picture's parent in latest_item to be a RelativeLayout. The
			// size is applied only on inflation, and reused rows keep it because width and height
			// are fixed for the adapter's lifetime.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mHolder.mPicture.getLayoutParams();
			lp.width = width;
			lp.height = hight;
			mHolder.mPicture.setLayoutParams(lp);
			mHolder.mReadFullArticle = (TextView) convertView.findViewById(R.id.latest_item_read_full_article);
			mHolder.mTime = (TextView) convertView.findViewById(R.id.latest_item_time);
			mHolder.mFlag = (ImageView) convertView.findViewById(R.id.latest_item_flag);
			convertView.setTag(mHolder);
		} else
			mHolder = (ViewHolder) convertView.getTag();
		mHolder.mTitle.setText(mData.get(position).getTitle());
		mHolder.mDesc.setText(mData.get(position).getDesc());
		mHolder.mTime.setText(mData.get(position).getSubTime());
		// The image URL is the "Url" string resource followed by the entry's relative picture
		// path. Calling displayImage again on a reused view replaces that view's pending load.
		imageLoader.displayImage(AppInitialize.getAppContext().getResources().getString(R.string.Url) + mData.get(position).getPicPath(), mHolder.mPicture,
				options);

		// Only type "1" shows the flag, and any other value hides it. A null type throws here.
		if (mData.get(position).getType().equals("1")) {
			mHolder.mFlag.setVisibility(View.VISIBLE);
		} else {
			mHolder.mFlag.setVisibility(View.GONE);
		}

		return convertView;
	}

	public List<SysAdInfo> getmData() {
		return mData;
	}

	public void setmData(List<SysAdInfo> mData) {
		this.mData = mData;
	}

	private class ViewHolder {
		private TextView mTitle;
		private TextView mDesc;
		private ImageView mPicture;
		private TextView mReadFullArticle;
		private TextView mTime;
		private ImageView mFlag;

	}

}
