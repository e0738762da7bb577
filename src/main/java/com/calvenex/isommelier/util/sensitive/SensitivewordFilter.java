/*
 * Finds and masks listed words in text, using the character tree and replacement map built by
 * SensitiveWordInit. CheckSensitiveWord walks the tree from one start index and returns the length
 * of the matched word, or 0. isContaintSensitiveWord, getSensitiveWord and replaceSensitiveWord
 * all scan text by calling it at successive indexes. The single instance is built by getInstance,
 * which loads the asset file on the first call and ignores the context on later calls.
 */
package com.calvenex.isommelier.util.sensitive;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensitivewordFilter {

	public static int minMatchTYpe = 1; // 最小匹配规则
	public static int maxMatchType = 2; // 最大匹配规则

	private static SensitivewordFilter inst = null;

	private Map sensitiveWordMap = null;
	private HashMap<String,String> sensitiveRePlace = null;

	private SensitivewordFilter(Context c) {
		SensitiveWordInit sensitiveWordInit = new SensitiveWordInit();
		// 从assets导入敏感词库
		sensitiveWordMap = sensitiveWordInit.initKeyWord(c);
		sensitiveRePlace = sensitiveWordInit.getSensitiveReplace();
	}
	
	
	/**
	 * [获取敏感词过滤类实例]<br/>
	 */
	public static SensitivewordFilter getInstance(Context c) {
		if (null == inst) {
			inst = new SensitivewordFilter(c);
		}
		return inst;
	}


	/**
	 * 判断文字是否包含敏感字符
	 * 
	 * @param txt
	 *            文字
	 * @param matchType
	 *            匹配规则 1：最小匹配规则，2：最大匹配规则
	 * @return 若包含返回true，否则返回false
	 */
	public boolean isContaintSensitiveWord(String txt, int matchType) {
		boolean flag = false;
		for (int i = 0; i < txt.length(); i++) {
			int matchFlag = CheckSensitiveWord(txt, i, matchType); // 判断是否包含敏感字符
			if (matchFlag > 0) { // 大于0存在，返回true
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 获取文字中的敏感词
	 * 
	 * @param txt
	 *            文字
	 * @param matchType
	 *            匹配规则 1：最小匹配规则，2：最大匹配规则
	 */
	public Set<String> getSensitiveWord(String txt, int matchType) {
		Set<String> sensitiveWordList = new HashSet<String>();

		for (int i = 0; i < txt.length(); i++) {
			int length = CheckSensitiveWord(txt, i, matchType); // 判断是否包含敏感字符
			if (length > 0) { // 存在,加入list中
				sensitiveWordList.add(txt.substring(i, i + length));
				// Scanning resumes just after the match, so words that overlap it are not reported
				// separately.
				i = i + length - 1; // 减1的原因，是因为for会自增
			}
		}

		return sensitiveWordList;
	}

	/**
	 * 替换敏感字字符
	 */
	public String replaceSensitiveWord(String txt, int matchType) {
		Set<String> sensitiveWordList = getSensitiveWord(txt, matchType);
		String resultTxt = txt;
		for (String sensitiveWord : sensitiveWordList) {
			// Each found word ends on an isEnd "1" node, so it is a full word from the file and
			// has an entry in the replacement map.
			resultTxt = resultTxt.replaceAll(sensitiveWord,
					getReplaceChars(sensitiveRePlace.get(sensitiveWord),sensitiveWord.length()));
		}
		return resultTxt;
	}

	/**
	 * 获取替换字符串：将替换字符重复length次
	 */
	private String getReplaceChars(String replaceChar, int length) {
		// Starts with one copy and appends length-1 more; for example, "*" with length 3 gives
		// "***".
		String resultReplace = replaceChar;
		for (int i = 1; i < length; i++) {
			resultReplace += replaceChar;
		}
		return resultReplace;
	}
	

	/**
	 * 检查文字中是否包含敏感字符，检查规则如下：<br>
	 * 如果存在，则返回敏感词字符的长度，不存在返回0
	 * 
	 * @return 如果存在，则返回敏感词字符的长度，不存在返回0
	 */
	@SuppressWarnings("unchecked")
	public int CheckSensitiveWord(String txt, int beginIndex, int matchType) {
		boolean flag = false; // 敏感词结束标识位：用于敏感词只有1位的情况
		int matchFlag = 0; // 匹配标识数默认为0
		int endLength = 0;
		char word = 0;
		Map nowMap = sensitiveWordMap;
		// Example with words "ab" and "abcd" and the text "abcde": the min rule stops at "b" and
		// returns 2. The max rule goes on, records 4 at "d", stops at "e" and returns 4.
		for (int i = beginIndex; i < txt.length(); i++) {
			word = txt.charAt(i);
			nowMap = (Map) nowMap.get(word); // 获取指定key
			if (nowMap != null) { // 存在，则判断是否为最后一个
				matchFlag++; // 找到相应key，匹配标识+1
				if ("1".equals(nowMap.get("isEnd"))) { // 如果为最后一个匹配规则,结束循环，返回匹配标识数
					flag = true; // 结束标志位为true
					endLength = matchFlag;
					if (SensitivewordFilter.minMatchTYpe == matchType) { // 最小规则，直接返回,最大规则还需继续查找
						break;
					}
				}
			} else { // 不存在，直接返回
				break;
			}
		}
		matchFlag = endLength;
		// A one-character match, or a walk that never reached a word end, yields 0, so
		// one-character entries never match.
		if (matchFlag < 2 || !flag) { // 长度必须大于等于2，为词
			matchFlag = 0;
		}
		return matchFlag;
	}
}
