/*
 * Loads remote images into ImageViews through the shared Universal Image Loader instance. It uses
 * one of two option sets, which differ only in the placeholder drawable shown while loading, for
 * an empty URI, or on failure. Both sets cache in memory and on disk. A null or empty URL skips
 * the load and leaves the view unchanged.
 */
package com.evravo.util;

import android.widget.ImageView;

import com.evravo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtil {
	protected static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default)
			.showImageForEmptyUri(R.drawable.icon_default).showImageOnFail(R.drawable.icon_default).cacheInMemory(true).cacheOnDisc(true).build();
	
	protected static DisplayImageOptions videoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_venue)
			.showImageForEmptyUri(R.drawable.default_venue).showImageOnFail(R.drawable.default_venue).cacheInMemory(true).cacheOnDisc(true).build();
	
	public static void loadVideoImg(String imgUrl,ImageView imageView){
		if(imgUrl!=null&&imgUrl.length()>0){
			ImageLoader.getInstance().displayImage(imgUrl, imageView, videoOptions);
		}
	}
	
	public static void loadIcon(String imgUrl,ImageView imageView){
		if(imgUrl!=null&&imgUrl.length()>0){
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		}
	}
	
}
