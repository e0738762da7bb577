package com.calvenex.isommelier.interf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.Hotkey;

import java.util.ArrayList;

/**
 * Binds the function-key rows of a view (the Fn key dialog): rows layout_F1..layout_F6 show the
 * wine name and year (tv_name1..6) and the duration (tv_duration1..6) of keys "1".."6"; the
 * custom row decant_customer stands for key 0. A click reports the key to the listener. With
 * selectable set, the clicked key's icon (iv_F1..6) is highlighted; selected is the key
 * highlighted at first (0 = none). Rows missing from the view are skipped.
 */
public class FnKeysView implements View.OnClickListener {

	private static final int[] ROW_IDS = { R.id.layout_F1, R.id.layout_F2, R.id.layout_F3,
			R.id.layout_F4, R.id.layout_F5, R.id.layout_F6 };
	private static final int[] NAME_IDS = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3,
			R.id.tv_name4, R.id.tv_name5, R.id.tv_name6 };
	private static final int[] DURATION_IDS = { R.id.tv_duration1, R.id.tv_duration2,
			R.id.tv_duration3, R.id.tv_duration4, R.id.tv_duration5, R.id.tv_duration6 };
	private static final int[] ICON_IDS = { R.id.iv_F1, R.id.iv_F2, R.id.iv_F3, R.id.iv_F4,
			R.id.iv_F5, R.id.iv_F6 };

	private final Context context;
	private final boolean selectable;
	private final ImageView[] icons = new ImageView[6];
	private OnFnKeysListener listener;

	public FnKeysView(ArrayList<Hotkey> fnKeys, View view, Context context,
			boolean selectable, int selected) {
		this.context = context;
		this.selectable = selectable;
		for (int i = 0; i < 6; i++) {
			View row = view.findViewById(ROW_IDS[i]);
			if (row == null) {
				continue;
			}
			row.setTag(i + 1);
			row.setOnClickListener(this);
			icons[i] = (ImageView) view.findViewById(ICON_IDS[i]);
			Hotkey hotkey = findKey(fnKeys, String.valueOf(i + 1));
			TextView tvName = (TextView) view.findViewById(NAME_IDS[i]);
			TextView tvDuration = (TextView) view.findViewById(DURATION_IDS[i]);
			if (hotkey != null) {
				if (tvName != null) {
					tvName.setText(getName(hotkey));
				}
				if (tvDuration != null) {
					tvDuration.setText(getDuration(hotkey.getWtime()));
				}
			}
		}
		View custom = view.findViewById(R.id.decant_customer);
		if (custom != null) {
			custom.setTag(0);
			custom.setOnClickListener(this);
		}
		if (selectable) {
			select(selected);
		}
	}

	public void setOnFnKeysClickListener(OnFnKeysListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int fnkey = (Integer) v.getTag();
		if (selectable) {
			select(fnkey);
		}
		if (listener != null) {
			listener.getFnkeyNo(fnkey);
		}
	}

	private void select(int fnkey) {
		for (int i = 0; i < icons.length; i++) {
			if (icons[i] != null) {
				icons[i].setImageResource(i + 1 == fnkey ? R.drawable.hotkey
						: R.drawable.hotkey_off);
			}
		}
	}

	private static Hotkey findKey(ArrayList<Hotkey> fnKeys, String key) {
		if (fnKeys != null) {
			for (Hotkey hotkey : fnKeys) {
				if (hotkey != null && key.equals(hotkey.getHotkey())) {
					return hotkey;
				}
			}
		}
		return null;
	}

	/**
	 * Name and year; Hotkey's getters throw on null fields, so those are left out.
	 */
	private static String getName(Hotkey hotkey) {
		try {
			return hotkey.getWname() + " " + hotkey.getWyear();
		} catch (NullPointerException e) {
			try {
				return hotkey.getWname();
			} catch (NullPointerException e1) {
				return "";
			}
		}
	}

	/**
	 * Minutes as "HH" + Hr + "MM" + min, as in the Fn key settings; empty when not a number.
	 */
	private String getDuration(String time) {
		try {
			int l = Integer.parseInt(time);
			int min = l % 60;
			int hour = l / 60;
			String strMin = min <= 9 ? "0" + min : "" + min;
			String strHour = hour <= 9 ? "0" + hour : "" + hour;
			return strHour + context.getString(R.string.Hr) + strMin
					+ context.getString(R.string.min);
		} catch (Exception e) {
			return "";
		}
	}
}
