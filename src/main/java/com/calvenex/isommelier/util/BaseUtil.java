/*
 * Static helpers with no state except the fixed USER_TYPE_IDS table. They cover pixel and
 * time-zone conversions, decant time and progress limits, user type lookup, string checks and
 * filters, and a few view and system calls. USER_TYPE_IDS must keep the order of
 * R.array.user_type_array, since getUserTypeId reads both arrays at the same index. isDouble and
 * isEmail build on isNull, and getCurrentTimeZone formats through createGmtOffsetString and
 * appendNumber.
 */
package com.calvenex.isommelier.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.Constant;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class BaseUtil {

	/**
	 * user_type 的取值，顺序与 R.array.user_type_array 相同
	 */
	private static final String[] USER_TYPE_IDS = { "3", "4", "6", "5", "2", "1" };

	/**
	 * dp 转 px
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 15 dp at density
		// 1.5 gives 22.5 + 0.5, so 23 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 醒酒进度百分比，leftTime 为设备返回的剩余时间
	 * 
	 * @param totalTime 总时间
	 * @param leftTime 剩余时间
	 * @param status 设备状态：1 待机，2 醒酒完成，3 醒酒中，4 暂停
	 */
	public static int calculationMachineProgress(int totalTime, int leftTime, int status) {
		if (status == 2) {
			return 100;
		}
		// Standby, or a total of zero or less that would divide by zero, gives 0. Paused and
		// decanting both use the computed value.
		if (status == 1 || totalTime <= 0) {
			return 0;
		}
		// Integer math truncates: a total of 60 with 15 left gives 4500 / 60 = 75. A left time
		// above the total goes negative and is clamped to 0.
		int percent = (totalTime - leftTime) * 100 / totalTime;
		if (percent > 100) {
			percent = 100;
		} else if (percent < 0) {
			percent = 0;
		}
		return percent;
	}

	/**
	 * 当前时区，如 "GMT+08:00"
	 */
	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return createGmtOffsetString(true, true, tz.getOffset(System.currentTimeMillis()));
	}

	private static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator,
			int offsetMillis) {
		// Seconds in the offset are dropped. A +5:30 zone is 19800000 ms, or 330 minutes, and
		// becomes "GMT+05:30"; -210 minutes becomes "GMT-03:30".
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		StringBuilder builder = new StringBuilder(9);
		if (includeGmt) {
			builder.append("GMT");
		}
		builder.append(sign);
		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);
		return builder.toString();
	}

	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		// Pads with zeros up to count digits, so 5 becomes "05"; a value that is already wider is
		// appended unpadded.
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}

	/**
	 * 用户类型名称
	 */
	public static String getUserTypeId(String userType, Resources res) {
		String[] userTypes = res.getStringArray(R.array.user_type_array);
		// Bounding by both lengths keeps a shorter resource array from throwing. "4" returns the
		// second name, and an unknown or null type gives "".
		for (int i = 0; i < USER_TYPE_IDS.length && i < userTypes.length; i++) {
			if (USER_TYPE_IDS[i].equals(userType)) {
				return userTypes[i];
			}
		}
		return "";
	}

	/**
	 * 界面上的分钟数转换为发给设备的时间（分钟），不超过最大醒酒时间
	 */
	public static int getWineTime(int minutes) {
		if (minutes > Constant.DECANT_MAX_DURATION) {
			return Constant.DECANT_MAX_DURATION;
		}
		if (minutes < 0) {
			return 0;
		}
		return minutes;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKey(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 是否含有中文字符
	 */
	public static boolean isChineseChar(String str) {
		if (str == null) {
			return false;
		}
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}

	public static boolean isDouble(String str) {
		if (isNull(str)) {
			return false;
		}
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmail(String email) {
		if (isNull(email)) {
			return false;
		}
		Pattern p = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
		return p.matcher(email).matches();
	}

	/**
	 * null、空串或 "null" 都视为空
	 */
	public static boolean isNull(String str) {
		// Trimming first makes "  " and " NULL " count as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 是否为非负整数
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits, while a sign or a decimal point
			// fails, so "-1" and "1.5" are false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 以RGB_565解码图片后设置，减少内存占用
	 */
	public static void setImageViewSrc(ImageView imageView, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeResource(imageView.getResources(), resId, opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bm != null) {
			imageView.setImageBitmap(bm);
		} else {
			// A null decode, as for a resource that is not a bitmap, falls back to loading the
			// resource in its normal format.
			imageView.setImageResource(resId);
		}
	}

	/**
	 * 设置应用语言
	 */
	@SuppressWarnings("deprecation")
	public static void settingAppLanguage(Locale locale, Context context) {
		if (locale == null) {
			return;
		}
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * 只保留可见的ASCII字符（字母、数字和符号），去掉空格、中文等（密码输入）
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return "";
		}
		// Keeps only 0x21–0x7E, so space goes too: "a b中1!" becomes "ab1!".
		String regEx = "[^\\x21-\\x7E]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
}
