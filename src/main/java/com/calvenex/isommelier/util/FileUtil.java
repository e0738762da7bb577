/*
 * Static helpers for files on external storage: creating and deleting files and folders, measuring
 * and formatting sizes, decoding images from a Uri and saving bitmaps. The image cache and temp
 * paths are built from Constant under the external storage root. getCacheImageTempPath creates its
 * folder, but getImageForNamePath does not. That is left to saveNewPhoto, which creates the parent
 * folder when it does not exist before writing.
 */
package com.calvenex.isommelier.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.calvenex.isommelier.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具：图片缓存目录 /calveNex/image/、临时图片目录 /calveNex/temp/（均在外部存储上）
 */
public class FileUtil {

	/**
	 * 在目录 dir 下新建文件 name，已存在时先删除
	 */
	public static File createFile(String name, File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		if (file.exists()) {
			file.delete();
		}
		// Deleting first means an old file with this name is replaced by a new empty one.
		// createNewFile throws an IOException if the folder could not be made.
		file.createNewFile();
		return file;
	}

	/**
	 * 删除目录及其中的所有文件
	 */
	public static void deleteDirs(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Children go first because File.delete fails on a folder that still has
					// entries.
					deleteDirs(file);
				}
			}
		}
		dir.delete();
	}

	/**
	 * 外部存储上的文件是否存在
	 * 
	 * @param path 相对外部存储根目录的路径，如 "/calveNex/image/a.png"
	 */
	public static boolean existsDir(String path) {
		return new File(Environment.getExternalStorageDirectory(), path).exists();
	}

	/**
	 * 目录（或文件）的大小，单位字节
	 */
	public static long getFileDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Recurses into subfolders and sums file lengths; a listing that returns null adds
				// 0.
				size += getFileDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 文件大小的显示文字，0 为 "0MB"
	 */
	public static String formatFileSize(long size) {
		if (size <= 0) {
			return "0MB";
		}
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			// Sizes below 1024 print as whole bytes, and larger ones keep two decimals: 1536 gives
			// "1.50KB" and 1048576 gives "1.00MB".
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format((double) size / (1024 * 1024)) + "MB";
		} else {
			return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 读取 Uri 指向的图片，失败时返回null
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data that is not an image, and any exception also
			// yields null.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * 临时图片目录（拍照、裁剪用）
	 */
	public static File getCacheImageTempPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), Constant.IMAGE_TEMP);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 新的临时图片文件路径，以当前时间命名
	 */
	public static String getSaveImageTempFile() {
		// Named by the current milliseconds, so two calls in the same millisecond give the same
		// path.
		return new File(getCacheImageTempPath(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 缓存图片的路径
	 * 
	 * @param name 图片名（图片地址的MD5）
	 */
	public static String getImageForNamePath(String name) {
		return new File(Environment.getExternalStorageDirectory(), Constant.IMAGE_DOWNLOAD + name + ".png")
				.getAbsolutePath();
	}

	/**
	 * 保存图片
	 * 
	 * @param width 宽度，小于等于0时不缩放
	 * @param height 高度，小于等于0时不缩放
	 * @param quality 压缩质量 0~100
	 */
	public static void saveNewPhoto(Bitmap bitmap, String path, int width, int height, int quality) {
		if (bitmap == null || path == null) {
			return;
		}
		Bitmap bm = bitmap;
		if (width > 0 && height > 0) {
			// Scales only when both sizes are positive; otherwise the bitmap is written at its own
			// size.
			bm = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A ".png" ending, in any case, picks PNG, which ignores quality; every other path is
			// written as JPEG.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bm.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
