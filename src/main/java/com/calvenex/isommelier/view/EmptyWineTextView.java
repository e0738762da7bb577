/*
 * A text view that shows "--" for null or blank text. When the app language is Chinese, it also
 * swaps a few English wine type words for Chinese labels before display.
 */
package com.calvenex.isommelier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvenex.isommelier.common.App;

public class EmptyWineTextView extends TextView {

	public EmptyWineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmptyWineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * TextView's one-argument setText also ends up here, so all text set on the view goes through
	 * these rules. Words are matched after trimming and ignoring case; other text passes through
	 * unchanged.
	 */
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			
			if (text.toString().trim().equals("")) {
				text = "--";
			} else {
				// A language value such as "zh-CN" or "zh_TW" contains one of these markers and
				// turns on the mapping; any other value leaves the text as given.
				if (App.Accept_Language.contains("zh-") || App.Accept_Language.contains("zh_")) {
					if (text.toString().trim().trim().equalsIgnoreCase("Still")) {
						text = "静止葡萄酒";
					} else if (text.toString().trim().equalsIgnoreCase("Sweet")) {
						text = "甜酒";
					} else if (text.toString().trim().equalsIgnoreCase("Sparkling")) {
						text = "起泡酒";
					} else if (text.toString().trim().equalsIgnoreCase("Fortified")) {
						text = "烈酒";
					} else if (text.toString().trim().equalsIgnoreCase("Red")) {
						text = "红酒";
					} else if (text.toString().trim().equalsIgnoreCase("Rose")) {
						text = "玫瑰酒";
					} else if (text.toString().trim().equalsIgnoreCase("White")) {
						text = "白酒";
					}
				}
			}
		} else {
			text = "--";
		}
		
		super.setText(text, type);
	}
}
