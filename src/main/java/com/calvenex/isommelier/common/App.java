/*
 * Application subclass that sets up shared state when the process starts and exposes it through
 * static fields and the instance. onCreate runs in a fixed order: it records the instance, makes
 * the two clients, configures image loading, applies the saved language (which also sets the
 * Accept-Language value ApiHttpClient sends), makes sure an app id exists, collects version, model
 * and MAC, and finally restores the saved user and calls autoLogin. Most state lives in public
 * static fields with no synchronization.
 */
package com.calvenex.isommelier.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.b.a.a.b;
import com.calvenex.isommelier.bean.Hotkey;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.ObjectUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.BaseApplication;
import com.telbevan.telbevan.common.HostSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 全局应用程序类：保存设备、用户与语言等全局状态
 */
public class App extends BaseApplication {

	/**
	 * Set in onCreate; getInstance and Context return null before that.
	 */
	private static App instance;

	/** 设备控制请求用的客户端 */
	public static b controlClient;
	/** 设备状态轮询用的客户端 */
	public static b statusClient;
	/** 待醒的酒 */
	public static WineBean mWineBean = new WineBean();
	/** 新版设备(TCP)，由UDP扫描得到 */
	public static DeviceItemBean deviceBean;
	/** 设备的快捷键 F1~F6 */
	public static ArrayList<Hotkey> FnKeys = new ArrayList<Hotkey>();

	public static String SERIALNUMBER;
	/**
	 * Starts as "en" and is replaced by settingLanguage when the saved or default language matches
	 * a Language; ApiHttpClient reads it again on each request.
	 */
	public static String Accept_Language = "en";
	/** 设备的IP，UDP扫描后更新 */
	public static String ip = Constant.MACHINE_SELF_IP_OLD;
	public static String WIFI_VERSION;
	public static String MCU_VERSION;
	public static String APP_VERSION_SERVER;
	public static String APP_VERSION_LOCAL;
	public static String APP_DOWNLOADURL;
	public static String MOBILE_OS_MODEL;
	public static String MAC_ADDRESS;

	/** 是否正在醒酒 */
	public static boolean IS_WINE_DECANT = false;
	/** true：旧版HTTP设备；false：新版设备 */
	public static boolean IS_HTTP_TYPE = true;
	/** 未连接设备（跳过配对）时为true，直到找到设备 */
	public static boolean IS_SKIP_IN = true;
	public static boolean IS_CONNECTED_MACHINE = false;
	/** 设备是否已连到上级路由 */
	public static boolean isUpperWifiConnect = false;
	/** 从设置中切换设备 */
	public static boolean SwitchMachine = false;

	public static double latitude;
	public static double longitude;

	/** 当前登录用户 */
	private UserData user;
	/** 当前设备的SSID */
	private String ssid;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything later in onCreate that calls getInstance or Context gets this
		// object rather than null.
		instance = this;
		controlClient = new b();
		statusClient = new b();
		// Must run before any image is shown, since ImageLoader does not load images until init
		// has been called.
		initImageLoader();
		settingLanguage();
		// The returned id is ignored here; the call only makes sure one is generated and saved on
		// first start.
		getAppId();
		initDeviceInfo();
		// 读取保存的用户
		UserData saved = ObjectUtil.userDataReadSession(this);
		// Both the reply and its nested data must be present; a saved user without data is ignored
		// and user stays null.
		if (saved != null && saved.getData() != null) {
			user = saved;
			// Auto-login needs both stored credentials; with either one empty the saved user is
			// kept but not logged in again.
			if (!BaseUtil.isNull(saved.getData().getUsername())
					&& !BaseUtil.isNull(saved.getData().getPassword())) {
				ISommelierAPI.autoLogin(this, saved);
			}
		}
	}

	public static App getInstance() {
		return instance;
	}

	/** 作为Context使用的应用对象 */
	public static App Context() {
		return instance;
	}

	/**
	 * 图片加载：云端图片地址经 HostSetting 指向配置的服务器
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HostSetting.cloudUrl(imageUri), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 版本号、机型、MAC地址
	 */
	private void initDeviceInfo() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			APP_VERSION_LOCAL = info.versionName;
			// until the cloud names a newer one, the version is taken as the latest
			APP_VERSION_SERVER = APP_VERSION_LOCAL;
		} catch (Exception e) {
			// If the package lookup fails, both APP_VERSION_LOCAL and APP_VERSION_SERVER stay
			// null.
			e.printStackTrace();
		}
		MOBILE_OS_MODEL = Build.MODEL;
		try {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// getConnectionInfo is called only when the service exists; newer Android releases
			// return a constant here instead of the device's real MAC.
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				MAC_ADDRESS = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.i("App", "version=" + APP_VERSION_LOCAL + " model=" + MOBILE_OS_MODEL);
	}

	/**
	 * 按保存的语言设置应用语言和请求头 Accept-Language
	 */
	public void settingLanguage() {
		SharedPreferences pfs = getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE);
		// With nothing saved the Auto language is used; if the saved value matches no Language,
		// neither the app locale nor Accept_Language changes.
		String value = pfs.getString(Constant.LANGUAGE, Language.Auto.value());
		for (Language language : Language.values()) {
			if (language.value().equals(value)) {
				BaseUtil.settingAppLanguage(language.getLanguage(), this);
				Accept_Language = language.getLanguageCode();
				break;
			}
		}
	}

	/**
	 * 应用唯一ID，第一次使用时生成并保存
	 */
	public String getAppId() {
		SharedPreferences pfs = getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE);
		// A missing or empty stored id counts as absent, so a random UUID is made and written with
		// commit, which saves synchronously before returning; later calls return that same id.
		String uniqueID = pfs.getString(Constant.CONF_APP_UNIQUEID, null);
		if (BaseUtil.isNull(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			pfs.edit().putString(Constant.CONF_APP_UNIQUEID, uniqueID).commit();
		}
		return uniqueID;
	}

	/**
	 * Returns the user restored in onCreate or set later with setUser; null when there is none.
	 */
	public UserData getUser_2() {
		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
