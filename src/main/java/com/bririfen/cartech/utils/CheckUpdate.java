package com.bririfen.cartech.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.bririfen.cartech.R;

/**
 * 新版本安装包的下载（系统DownloadManager）
 */
public class CheckUpdate {
	private Context context;

	/**
	 * url和version在downloadApk时再次指定
	 */
	public CheckUpdate(Context context, boolean isForce, String url, String version) {
		this.context = context;
	}

	/**
	 * 加入下载队列，完成后可从通知栏安装
	 */
	public void downloadApk(String url, String version) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(context.getString(R.string.app_name) + " v" + version);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "cartech_" + version + ".apk");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
