package com.calvenex.isommelier.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog listing choices with the current one checked; tapping a choice reports its index to the
 * callback and closes the dialog.
 */
public class SingleChooseMenuDialog extends Dialog {

	public interface SelectCallBack {
		void call(int index);
	}

	private ListView mListView;

	public SingleChooseMenuDialog(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setContentView(mListView);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * @param items   the choices
	 * @param checked index shown checked, or -1 for none
	 */
	public void setItems(String[] items, int checked, final SelectCallBack callBack) {
		mListView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, items));
		if (checked >= 0 && checked < items.length) {
			mListView.setItemChecked(checked, true);
			mListView.setSelection(checked);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (callBack != null) {
					callBack.call(position);
				}
			}
		});
	}
}
