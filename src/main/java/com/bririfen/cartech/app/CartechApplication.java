/*
 * Sets up the whole process. It stores the Application in a static for getInstance, installs
 * CrashHandler, initialises AppInitialize and its web URL provider, and sets up the image loader
 * with default settings. It also reports whether an active network connection exists.
 */
package com.bririfen.cartech.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.provider.WebUrlProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CartechApplication extends Application {

	private static CartechApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static CartechApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 错误处理必须在init之前设置
		AppInitialize.setExpHandler(CrashHandler.getInstance());
		AppInitialize.init(this);
		AppInitialize.setWebUrlProvider(new WebUrlProvider());
		// 图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 当前网络是否可用
	 */
	public boolean getNetState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the info is null, and that is reported as false.
		return info != null && info.isConnected();
	}
}
