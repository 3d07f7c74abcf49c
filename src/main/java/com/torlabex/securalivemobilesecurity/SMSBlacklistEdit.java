/*
 * Shows the SMS blacklist held by IkarusSmsBlacklist and lets the user edit it. The add button
 * blocks the trimmed number typed in the field, and tapping a row unblocks that number. Every
 * change goes to the library first. refresh() then rebuilds the whole list from
 * getBlockedNumbers(), so the adapter only mirrors the library's current contents.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ikarussecurity.android.smsblacklist.IkarusSmsBlacklist;

/**
 * Lists the numbers of the SMS blacklist. The add button blocks the entered number, a tap on a
 * listed number removes it.
 */
public class SMSBlacklistEdit extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mNumber;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_blacklist_edit);

		mNumber = (EditText) findViewById(R.id.blacklist_number);
		findViewById(R.id.add_number).setOnClickListener(this);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView numbers = (ListView) findViewById(R.id.blacklist_numbers);
		numbers.setAdapter(mAdapter);
		numbers.setOnItemClickListener(this);
		refresh();
	}

	/**
	 * Clearing before adding means a reload never shows a number twice. Any duplicates or order
	 * come from what getBlockedNumbers() returns.
	 */
	private void refresh() {
		mAdapter.clear();
		mAdapter.addAll(IkarusSmsBlacklist.getBlockedNumbers());
	}

	@Override
	public void onClick(View v) {
		// Trimming makes a field of only spaces count as empty, so it gets the toast instead of
		// being added.
		String number = mNumber.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, R.string.blacklist_number_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		IkarusSmsBlacklist.addBlockedNumber(number);
		mNumber.setText("");
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's text is the number itself, so the tapped position gives the value to remove.
		// refresh() then drops the row.
		IkarusSmsBlacklist.removeBlockedNumber(mAdapter.getItem(position));
		refresh();
	}

}
