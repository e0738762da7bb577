/*
 * Loads bitmaps for URLs off the calling thread. It checks an in-memory soft-reference cache, then
 * a cached file keyed by Md5Util.md5_16 of the URL, then the network, and saves network bitmaps
 * over 100 bytes to that file. Results reach the caller through ImageCallback on the thread that
 * called loadImage, via a Handler that sends what 0 for a bitmap and what 1 for a failure.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.telbevan.telbevan.common.HostSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	  static BitmapFactory.Options options = new BitmapFactory.Options();
	  private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	  Bitmap bm = null;
	  private static AsyncImageLoader asyncImageLoader;
	  
	  private AsyncImageLoader() {

	  }
	  
	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static AsyncImageLoader getInstance(){
		if(asyncImageLoader==null){
			asyncImageLoader=new AsyncImageLoader();
		}
		return asyncImageLoader;
	}
	 
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap,String imageUrl,boolean newBitmap);
	}

	/**
	 * A cached bitmap is returned at once, with newBitmap false in the callback. Otherwise a
	 * worker thread is started and null is returned, and the callback later gets the bitmap or
	 * null with newBitmap true.
	 */
	@SuppressLint("HandlerLeak")
	public synchronized Bitmap loadImage(final String imageUrl,final ImageCallback callback) {
		bm = null;
		if (BaseUtil.isNull(imageUrl)) {
			return bm;
		}
		final String hashImageUrl = Md5Util.md5_16(imageUrl);//将图片URL转成MD5
		if (hashImageUrl.equals("") || hashImageUrl == null) {
			return bm;
		}
		if (imageCache.containsKey(hashImageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(hashImageUrl);
			bm = (Bitmap) softReference.get();
			if (bm != null && callback != null) {
				callback.imageLoaded(bm, imageUrl, false);
				LogHelper.i("aaaaa", "from imageCache==" + hashImageUrl);
			}
			return bm;
		}

		// new Handler() binds to the calling thread's Looper. So loadImage must run on a thread
		// with a Looper, and the callbacks run on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null && msg.what == 0) {
					callback.imageLoaded((Bitmap) msg.obj, imageUrl, true);
				}
				if (callback != null && msg.what == 1) {
					callback.imageLoaded(null, imageUrl, true);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This load's own bitmap: loads running at once would overwrite a shared one.
				Bitmap bm = null;
				if(!BaseUtil.isNull(hashImageUrl)&&FileUtil.existsDir("/calveNex/image/"+hashImageUrl+".png")){//系统缓存文件夹中存在该文件
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = null;
					try {
						synchronized(this) {
							FileInputStream fis = new FileInputStream(FileUtil.getImageForNamePath(hashImageUrl));
							try {
								bm =BitmapFactory.decodeStream(fis,null, options);
							} finally {
								fis.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();	
						Message msg = handler.obtainMessage(1, bm);
						handler.sendMessage(msg);
						return;
					}
					if(bm!=null){
						Message msg = handler.obtainMessage(0, bm);
						handler.sendMessage(msg);
						return;
					}
				}
                bm = loadImageFromUrl(imageUrl);
                if(bm!=null){
                	// Bitmaps of 100 bytes or fewer are reported as failures and are not saved to
                	// disk.
                	if(bm.getByteCount()>100){		
        				Message msg = handler.obtainMessage(0, bm);
        				handler.sendMessage(msg);
                	}else{
        				Message msg = handler.obtainMessage(1, bm);
        				handler.sendMessage(msg);
        				return;
                	}
                }else{
    				Message msg = handler.obtainMessage(1, bm);
    				handler.sendMessage(msg);
                }
                // Only reached with a bitmap over 100 bytes. Any old file is deleted before the
                // bitmap is written at quality 80.
                if(!BaseUtil.isNull(hashImageUrl)&&bm!=null){
                	File file =new File(FileUtil.getImageForNamePath(hashImageUrl));
            		if(file.exists()) file.delete();
            		FileUtil.saveNewPhoto(bm,FileUtil.getImageForNamePath(hashImageUrl), -1, -1, 80);
                }
			}
		}).start();
		return null;
	}

	/**
	 * Fetches from the URL that HostSetting.cloudUrl builds and decodes as RGB_565, which uses 2
	 * bytes per pixel. It returns null on a malformed URL or an I/O failure.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = null;
		try {
			URL myFileUrl = new URL(HostSetting.cloudUrl(url));
			InputStream is = (InputStream) myFileUrl.getContent();
			try {
				bm = BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
}
