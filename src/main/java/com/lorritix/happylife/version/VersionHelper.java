/*
 * Downloads an app update APK through the system DownloadManager to
 * Downloads/LorriTix/LorriTix.apk on external storage. A CompleteReceiver is registered for
 * ACTION_DOWNLOAD_COMPLETE before the download is queued. It is given the absolute path where the
 * file will land. isFolderExist makes sure the target folder exists and returns its absolute path.
 */
package com.lorritix.happylife.version;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class VersionHelper {

	/**
	 * 通过DownloadManager下载APK
	 * 
	 * @param context
	 * @param apkUrl
	 */
	public static void downloadApk(Context context, String apkUrl) {
		CompleteReceiver completeReceiver = new CompleteReceiver();
		// 注册广播接收者，监听下载状态
		context.registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Since Android 10 the download must go under a standard public folder: Download/LorriTix.
		String folder = isFolderExist(Environment.DIRECTORY_DOWNLOADS + "/LorriTix");
		// This path must match the relative destination set on the request below: folder +
		// "/LorriTix.apk" resolves to the same Downloads/LorriTix/LorriTix.apk.
		completeReceiver.save_path = folder + "/LorriTix.apk";
		File apkFile = new File(folder + "/LorriTix.apk");
		// Removing an earlier APK means the path held by the receiver refers to this download and
		// not to a stale file.
		if (apkFile.exists())
			apkFile.delete();

		Request request = new Request(Uri.parse(apkUrl));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "LorriTix/LorriTix.apk");
		request.allowScanningByMediaScanner();
		request.setTitle("快乐中国");
		request.setDescription("程序更新正在下载中:" + folder);
		// The notification stays visible while downloading and after completion.
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}

	/**
	 * Creates the public directory, parents included, when it is missing or is not a directory,
	 * then returns its absolute path.
	 */
	private static String isFolderExist(String fileName) {
		File file = Environment.getExternalStoragePublicDirectory(fileName);
		if (!file.exists() || !file.isDirectory())
			file.mkdirs();
		return file.getAbsolutePath();
	}
}
