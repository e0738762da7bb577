/*
 * Receives the wifi drive reply requested by Setting.checkWifiVersion and reads the drive version
 * and download path from its JSON. It then starts a download into a file under external storage
 * named by that version, kept in Setting.wifiFile. A version name that resolves outside the
 * storage root is refused first. Any exception ends the callback with a printed trace, and a
 * failed request is only logged.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.os.Environment;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.bean.WifiVersion;
import com.calvenex.isommelier.util.DownLoadFileHelper;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.Header;

class WifiDriveHandler extends h {
	final Setting setting;
	WifiDriveHandler(Setting setting){
		super();
		this.setting = setting;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			String result = new String(responseBody, "UTF-8");
			LogHelper.i("test", result);
			Gson gson = new Gson();
			Type type = new TypeToken<WifiVersion>() {
			}.getType();
			WifiVersion infos = gson.fromJson(result, type);
			WifiVersion.Version vs = infos.getVersion();
			if (vs != null) {
				String version = vs.getDriveVersion();
				String path = vs.getDrivePath();
				File baseDir = Environment.getExternalStorageDirectory();
				if (version != null && !isWithin(baseDir, version)) {
					LogHelper.i("test", "invalid wifi drive version");
					return;
				}
				setting.wifiFile = FileUtil.createFile(version, baseDir);
				new DownLoadFileHelper(path, setting.wifiFile.getAbsolutePath(),
						setting.handler);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		LogHelper.i("test", "onFailure wifi");
	};

	/**
	 * Compares canonical paths, so dot segments and links are resolved first. For base /s, the
	 * name a/../../x becomes /x and fails, while abc gives /s/abc and passes. The separator is
	 * appended so that a sibling such as /s2 cannot match the prefix /s.
	 */
	private static boolean isWithin(File baseDir, String name) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String target = new File(baseDir, name).getCanonicalPath();
		return target.startsWith(basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator);
	}

}
