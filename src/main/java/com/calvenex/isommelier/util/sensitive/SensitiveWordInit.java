/*
 * Loads word-replacement pairs from the app's assets, keeps the replacements in a static map, and
 * turns the words into a nested-map character tree for the filter to walk. initKeyWord reads the
 * file first and then builds the tree, so the static replacement map is filled as a side effect.
 * getSensitiveReplace returns that shared map, which is only populated after initKeyWord has run.
 */
package com.calvenex.isommelier.util.sensitive;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 初始化敏感词库，将敏感词加入到HashMap中，构建DFA算法模型<br>
 */
public class SensitiveWordInit {

	private String ENCODING = "UTF-8";
	/**
	 * Static and replaced on every read, so each call to initKeyWord swaps the map that every
	 * caller of getSensitiveReplace sees.
	 */
	public static HashMap<String, String> wordSetReplace = null;

	/**
	 * 初始化敏感词库
	 */
	public Map initKeyWord(Context context) {
		// 读取敏感词库，并将敏感词库加入到HashMap中
		return addSensitiveWordToHashMap(readSensitiveWordFile(context));
	}
	
	public HashMap getSensitiveReplace() {
		return wordSetReplace;
	}

	/**
	 * 将敏感词放入HashMap中，构建一个DFA算法模型：<br>
	 * 中 = { isEnd = 0 国 = {<br>
	 * isEnd = 1 人 = {isEnd = 0 民 = {isEnd = 1} } 男 = { isEnd = 0 人 = { isEnd =
	 * 1 } } } } 五 = { isEnd = 0 星 = { isEnd = 0 红 = { isEnd = 0 旗 = { isEnd =
	 * 1 } } } }
	 * 
	 * @param keyWordSet
	 *            敏感词库
	 */
	private Map addSensitiveWordToHashMap(Set<String> keyWordSet) {
		// Each node maps a Character to its child node and the String key "isEnd" to "0" or "1";
		// "1" marks the last character of a whole word.
		Map wordMap = new HashMap(keyWordSet.size()); // 初始化敏感词容器，减少扩容操作
		Map nowMap = null;
		Map newWorMap = null;
		// 迭代keyWordSet
		Iterator iterator = keyWordSet.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next(); // 关键字
			nowMap = wordMap;
			// Example: adding "ab" then "abc" reuses the "a" and "b" nodes, sets "b" to "1" and
			// adds "c" with "1". Adding "abc" first and "ab" later just flips "b" to "1". An empty
			// word adds nothing.
			for (int i = 0; i < key.length(); i++) {
				char keyChar = key.charAt(i); // 转换成char型
				Object wordMap2 = nowMap.get(keyChar); // 获取
				// An existing node keeps its isEnd value, so a longer word never clears the end
				// mark of a shorter word that shares its prefix.
				if (wordMap2 != null) { // 如果存在该key，直接赋值
					nowMap = (Map) wordMap2;
				} else { // 不存在则，则构建一个newWorMap，同时将isEnd设置为0，因为他不是最后一个
					newWorMap = new HashMap();
					newWorMap.put("isEnd", "0"); // 不是最后一个
					nowMap.put(keyChar, newWorMap);
					nowMap = newWorMap;
				}
				if (i == key.length() - 1) {
					nowMap.put("isEnd", "1"); // 最后一个
				}
			}
		}
		return wordMap;
	}

	/**
	 * 读取敏感词库中的内容，将内容添加到set集合中
	 */
	private Set<String> readSensitiveWordFile(Context context) {
		Set<String> set = new HashSet<String>();
		wordSetReplace = new HashMap<String, String>();
		InputStreamReader read = null;
		try {
			read = new InputStreamReader(context.getAssets().open("sensitive.dat"), ENCODING);// 考虑到编码格式
			BufferedReader bufferedReader = null;
			StringBuffer stringBuffer = new StringBuffer();
			bufferedReader = new BufferedReader(read);
			while (true) {
				String lineTxt = bufferedReader.readLine();
				if (lineTxt == null) {
					break;
				}
				// Lines are joined with no separator, so a line break never ends an entry, and an
				// entry may run across lines.
				stringBuffer.append(lineTxt);
			}
			bufferedReader.close();
			// 格式：敏感词-替换字符,敏感词-替换字符,...
			String[] iwords = stringBuffer.toString().split(",");
			for (String iword : iwords) {
				// Only the first two pieces around '-' are used, and a duplicate word keeps its
				// last replacement. An entry without '-' throws, and the catch below then returns
				// the words gathered so far.
				String[] item = iword.split("-");
				set.add(item[0]);
				wordSetReplace.put(item[0], item[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}

}
