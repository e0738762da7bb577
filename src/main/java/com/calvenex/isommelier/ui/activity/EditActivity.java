/*
 * Single-field editor that is started for a result. onCreate binds the views, fills the field from
 * "edit_value" and titles the banner with "edit_name". Save also sends "edit_name" back, which
 * lets a caller that edits several fields match the result to the right field.
 */
package com.calvenex.isommelier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;

/**
 * Edits one text value. In: "edit_name" (the title) and "edit_value" (the starting text). Save
 * returns RESULT_OK with the trimmed text under "edit_value"; back returns no result.
 */
public class EditActivity extends BaseNormalActivity {

	private EditText et_edit_value;
	private Button btn_edit_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		bindViews();
		bindListener();
		init();
		initBanner(this, getIntent().getStringExtra("edit_name"));
	}

	@Override
	protected void bindViews() {
		et_edit_value = (EditText) findViewById(R.id.et_edit_value);
		btn_edit_save = (Button) findViewById(R.id.btn_edit_save);
	}

	@Override
	protected void bindListener() {
		btn_edit_save.setOnClickListener(this);
	}

	@Override
	protected void init() {
		String value = getIntent().getStringExtra("edit_value");
		// A missing value leaves the field empty. setSelection places the cursor after the last
		// character, so "Merlot" puts it at 6.
		if (value != null) {
			et_edit_value.setText(value);
			et_edit_value.setSelection(value.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_edit_save) {
			Intent data = new Intent();
			data.putExtra("edit_name", getIntent().getStringExtra("edit_name"));
			// Leading and trailing spaces are dropped, so an entry of only spaces comes back as
			// "".
			data.putExtra("edit_value", et_edit_value.getText().toString().trim());
			// The result is set before finish so the caller receives it; leaving with back skips
			// this, and the caller gets RESULT_CANCELED.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
