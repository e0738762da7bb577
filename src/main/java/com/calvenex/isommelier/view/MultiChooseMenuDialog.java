package com.calvenex.isommelier.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvenex.isommelier.R;

/**
 * Dialog listing choices with check boxes. Each entry is a map with "name" (shown) and a Boolean
 * "checked". The ticks are written back into the maps and the callback is called only when the
 * OK button is pressed; closing the dialog otherwise leaves the maps unchanged.
 */
public class MultiChooseMenuDialog extends Dialog {

	public interface MultiDataCallBack {
		void call();
	}

	private LinearLayout mLayout;
	private ListView mListView;
	private Button btn_ok;

	public MultiChooseMenuDialog(Context context) {
		super(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mListView = new ListView(context);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mLayout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		btn_ok = new Button(context);
		btn_ok.setText(R.string.ok);
		mLayout.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mLayout);
		setCanceledOnTouchOutside(true);
	}

	public void setItems(final List<HashMap<String, Object>> items, final MultiDataCallBack callBack) {
		List<String> names = new ArrayList<String>();
		for (HashMap<String, Object> item : items) {
			names.add(String.valueOf(item.get("name")));
		}
		mListView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < items.size(); i++) {
			mListView.setItemChecked(i, Boolean.TRUE.equals(items.get(i).get("checked")));
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < items.size(); i++) {
					items.get(i).put("checked", mListView.isItemChecked(i));
				}
				dismiss();
				if (callBack != null) {
					callBack.call();
				}
			}
		});
	}
}
