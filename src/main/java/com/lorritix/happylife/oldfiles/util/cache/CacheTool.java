/*
 * Resolves a bitmap for a URL by trying the file cache first, then downloading over HTTP when the
 * file cache has none.
 */
package com.lorritix.happylife.oldfiles.util.cache;

import android.graphics.Bitmap;

import com.lorritix.happylife.utils.MyLog;

public class CacheTool {
	/**
	 * 从本地文件缓存获取图片，没有则从网络下载并保存到文件缓存
	 * 
	 * @param url 图片地址
	 * @return 获取到的图片，失败时为 null
	 */
	public static Bitmap getBitmap(String url, ImageMemoryCache memCache,
								   ImageFileCache fileCache) {
		Bitmap bitmap = null;
		bitmap = fileCache.getImage(url);// 从文件获取图片
		// 如果图片不存在
		MyLog.i("MyDBTask", "file result:" + bitmap);
		if (bitmap == null) {
			bitmap = ImageGetFormHttp.downloadBitmap(url);// 从网络获取图片
			MyLog.i("MyDBTask", "net result:" + bitmap);
			if (bitmap != null) {
				// Only a successful download is cached, so a failed fetch returns null and is
				// retried on the next call.
				fileCache.saveBitmap(bitmap, url);// 将新下载到图片做文件缓存
			}
		}
		return bitmap;
	}
}
