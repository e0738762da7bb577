/*
 * Loads image files into downscaled bitmaps, rotates them, recompresses and saves them, and
 * captures an activity's window to a file. getSmallBitmap reads each file twice: first for its
 * size only, so calculateInSampleSize can pick a sample factor, then for its pixels.
 * saveCompressBitmap builds on getSmallBitmap and writes a JPEG whose quality is lowered step by
 * step. Most methods catch and print exceptions and report failure as null or false, while
 * getPathBitmap passes them to the caller.
 */
package com.calvenex.isommelier.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	
	// 计算图片的缩放值
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 图片原始尺寸
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// The factor only shrinks: an image already within both limits keeps 1. For height 3000
		// and width 2000 with a 1000x1000 request, heightRatio is 3 and widthRatio is 2. The
		// smaller value, 2, is used, giving 1500x1000, so neither side ends below the request.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	// 根据路径获得图片并压缩返回bitmap用于显示
		public static Bitmap getSmallBitmap(String filePath,int reqwidth ,int reqheight) {
			Bitmap bitmapFactory = null;
			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels; a
				// second stream is opened for the pixels because the first has been read.
				options.inJustDecodeBounds = true;
				FileInputStream boundsIn = new FileInputStream(new File(filePath));
				BitmapFactory.decodeStream(boundsIn, null, options);
				boundsIn.close();
				options.inSampleSize = calculateInSampleSize(options, reqwidth, reqheight);
				options.inJustDecodeBounds = false;
				
				FileInputStream pixelIn = new FileInputStream(new File(filePath));
				bitmapFactory = BitmapFactory.decodeStream(pixelIn, null, options);
				pixelIn.close();
				// Landscape results are turned 90 degrees so the returned bitmap is at least as
				// tall as it is wide. A null decode throws here, and the method then returns null.
				if(bitmapFactory.getHeight()<bitmapFactory.getWidth()){
					bitmapFactory = ImageUtil.bitmapRotate(bitmapFactory, 90);
				}
				
			} catch(Exception e){
				e.printStackTrace();
				bitmapFactory = null;
			}
			return bitmapFactory;
		}
		
		
		// 根据路径获得图片，压缩后保存到新路径并返回bitmap
		public static Bitmap saveCompressBitmap(String filePath,String newFilePath,int reqwidth ,int reqheight) {
			Bitmap image = null;
			try {
				image = getSmallBitmap(filePath,reqwidth,reqheight);
				// Results under 300 pixels on either side are discarded: nothing is written and
				// null is returned.
				if (image.getWidth() >= 300 && image.getHeight() >= 300) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					FileOutputStream fOut = new FileOutputStream(new File(newFilePath)); 
					int options = 100;
					// Quality steps through 100, 80 and 60 while the JPEG exceeds 200 KB. After
					// compressing at 60, options reaches 40 and the loop stops, so a large image
					// is written at quality 60 even if it is still above 200 KB.
					while ( baos.toByteArray().length / 1024 > 200) { //循环判断如果压缩后图片是否大于200kb,大于继续压缩		
						baos.reset();//重置baos即清空baos
						image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
						options -= 20;//每次都减少20
						if (options == 40) {
							break;
						}
					}
					fOut.write(baos.toByteArray());
					fOut.close();
					baos.close();
				} else {
					image = null;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			return image;
		}
		
		// 保存图片为文件
		public static void saveImageFile(Bitmap pic,String path){
			File fileImage = new File(path);
			try {
				FileOutputStream out = new FileOutputStream(fileImage);
				if (pic.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// 图片旋转
		public static Bitmap bitmapRotate(Bitmap bitmap,int rotate){
			Matrix matrix = new Matrix();  
			matrix.postRotate(rotate);  
			// The rotation is filtered, and createBitmap sizes the result to the rotated bounds,
			// so a 90-degree turn swaps width and height.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
			        bitmap.getHeight(), matrix, true);  
		}
		
		// 按路径截图
		public static boolean screenShot(Activity activity,String savePath){
			boolean bool = true;
			View decorView = activity.getWindow().getDecorView();// 获取所有view
			Display display = activity.getWindowManager().getDefaultDisplay();
			Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.RGB_565);
			// 开启绘图缓存
			decorView.setDrawingCacheEnabled(true);
			// 获取绘图缓存的位图
			Bitmap catchBitmap = decorView.getDrawingCache();
			
			try {
				File file = new File(savePath);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					if (fos != null) {
						// The drawing cache holds the window's decor view as drawn, and it is
						// saved as lossless PNG.
						catchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
					}
				} finally {
					fos.close();
				}

			} catch (Exception e) {
				// Returns false on any exception.
				e.printStackTrace();
				bool = false;
			} finally {
				// 关闭绘图缓存
				decorView.setDrawingCacheEnabled(false);
			}		
			return bool;
		}				
		   /* 根据路径获取bitmap图片  
	     * */  
	    public static Bitmap getPathBitmap(String path) throws Exception {  
	        FileInputStream in = new FileInputStream(new File(path));
	        try {
	            return BitmapFactory.decodeStream(in);
	        } finally {
	            in.close();
	        }
	    }
	    
	    /** 
	     * 旋转图片 
	     * @param bitmap 
	     * @param rotateDegree 
	     * @return Bitmap 
	     */  
	    public static Bitmap getRotateBitmap(Bitmap bitmap, float rotateDegree){
	    	Matrix matrix = new Matrix();
	    	matrix.postRotate(rotateDegree);
	    	// Works like bitmapRotate, but with filtering off and accepting a fractional angle.
	    	Bitmap  rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			return rotaBitmap;
	    }

}
