/*
 * Enumerates the selectable app languages, each with a display string. getLanguage maps the choice
 * to a Locale and getLanguageCode maps it to a short code. Russian resolves to English in both
 * methods, and Auto follows the system default locale.
 */
package com.calvenex.isommelier.common;

import java.util.Locale;

public enum Language {

	Auto("Auto"),
	English("English"),
	Chinese("Chinese,Simplified"),
	French("French"),
	Russian("Russian"),
	Italian("Italian");

	/**
	 * Both toString and the matching in both methods use this string, so changing a constant's
	 * text also changes which branch it takes.
	 */
	private String value;

	Language(String v) {
		this.value = v;
	}


	public String toString(){
		return value;
	}

	public String value(){
		return value;
	}

	/**
	 * Every constant matches one branch, so this never returns null.
	 */
	public Locale getLanguage(){
		Locale locale = null;
		if(value.equals("Auto")){
			//获取系统语言
			locale = Locale.getDefault();
		}else if(value.equals("English")){
			locale = Locale.ENGLISH;
		}else if(value.equals("French")){
			locale = Locale.FRENCH;
		}else if(value.equals("Russian")){
			locale = new Locale("en");//以英文显示
		}
		else if(value.equals("Chinese,Simplified")){
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		else if(value.equals("Chinese,Simplified")){
			locale = Locale.SIMPLIFIED_CHINESE;
		}else if(value.equals("Italian")){
			locale = Locale.ITALIAN;
		}
		return locale;
	}
	public String getLanguageCode(){ //语言代码
		String language_code = "";
		// Matches substrings of the default locale's text in this order. For example, "zh_CN"
		// gives "zh-cn" and "fr_FR" gives "fr", while an unmatched locale such as "de_DE" is
		// returned unchanged.
		if(value.equals("Auto")){
			//获取系统语言
			language_code = Locale.getDefault().toString();
			if(language_code.contains("en")){
				language_code = "en";
			}else if(language_code.contains("zh")){
				language_code = "zh-cn";
			}else if(language_code.contains("ru")){
				language_code = "en";
			}
			else if(language_code.contains("fr")){
				language_code = "fr";
			}
			else if(language_code.contains("it")){
				language_code = "it";
			}
		}else if(value.equals("English")){
			language_code = "en";
		}else if(value.equals("French")){
			language_code = "fr";
		}else if(value.equals("Russian")){
			language_code = "en";
		}
		else if(value.equals("Chinese,Simplified") || value.equals("Chinese")){
			language_code = "zh-cn";
		}else if(value.equals("Italian")){
			language_code = "it";
		}else{
			language_code = "en";
		}

		return language_code;
	}
}
