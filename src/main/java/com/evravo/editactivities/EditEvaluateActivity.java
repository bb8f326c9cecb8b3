/*
 * Collects one text comment for the class given by "batchId" and hands it back with setResult.
 * Empty text is refused with a toast; otherwise the text and batchId go back and the screen
 * finishes.
 */
package com.evravo.editactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evravo.BaseActivity;
import com.evravo.R;
import com.evravo.util.Utils;

/**
 * Writes the comment for one class ("batchId"). Saving returns result code 0 with "evaluate" and
 * "batchId" to CourseManagerActivity; back returns no data, which the caller ignores.
 */
public class EditEvaluateActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_evaluate;
	/**
	 * -1 when the extra is missing; it is returned unchanged.
	 */
	private int batchId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_evaluate);
		batchId = getIntent().getIntExtra("batchId", -1);
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_save:
			String evaluate = et_evaluate.getText().toString();
			// Only an empty string is refused; text made only of spaces is returned.
			if (evaluate.length() == 0) {
				Utils.Short_Toast(this, "请输入评价");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("evaluate", evaluate);
			intent.putExtra("batchId", batchId);
			// Result code 0 has the same value as RESULT_CANCELED, which back also gives, so a
			// caller tells a save apart by the returned data.
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
