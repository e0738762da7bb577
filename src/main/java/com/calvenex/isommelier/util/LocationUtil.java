/*
 * Returns the device locale's language code, adding the country only for "zh": "zh" with country
 * "TW" gives "zh-TW", while "en" stays "en".
 */
package com.calvenex.isommelier.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocationUtil {

	public static String getLocationLanguge(Context context){
		Configuration config = context.getApplicationContext().getResources().getConfiguration();
		Locale sysLocale = config.locale;
		String language = sysLocale.getLanguage().toString().trim();
		String country = sysLocale.getCountry().toString().trim();
		if (language.equals("zh")){
			language = language + "-" +country;
		}
		return language;
	}
	
	
	
}
