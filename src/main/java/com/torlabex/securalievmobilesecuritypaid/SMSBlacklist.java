/*
 * Controls SMS blacklisting: the reject checkbox enables or disables the blacklist and saves its
 * state in the private msecure_preferences file, from which onCreate restores it. The edit button
 * opens the blacklist editor activity.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ikarussecurity.android.smsblacklist.IkarusSmsBlacklist;
import com.torlabex.securalivemobilesecurity.SMSBlacklistEdit;

public class SMSBlacklist extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private CheckBox mAutomaticAnswer;
	private CheckBox mRejectMessages;

	private Button mEditBlacklist;
	private Button mEditAnswer;
	private Button mSaveAnswer;
	private TextView mBlacklistAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_blacklist);
		mRejectMessages = (CheckBox) findViewById(R.id.reject_messages);
		mAutomaticAnswer = (CheckBox) findViewById(R.id.send_answer);
		mEditBlacklist = (Button) findViewById(R.id.edit_blacklist);
		mEditAnswer = (Button) findViewById(R.id.edit_answer);
		mSaveAnswer = (Button) findViewById(R.id.save_answer);
		mBlacklistAnswer = (TextView) findViewById(R.id.blacklist_answer);

		mRejectMessages.setOnCheckedChangeListener(this);
		mAutomaticAnswer.setOnCheckedChangeListener(this);
		mEditBlacklist.setOnClickListener(this);
		mEditAnswer.setOnClickListener(this);
		mSaveAnswer.setOnClickListener(this);

		// The key is the decimal string of the reject_messages resource id, the same key
		// onCheckedChanged writes; a value never saved reads as false.
		SharedPreferences prefs = this.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		boolean isActive = prefs.getBoolean(String.valueOf(R.id.reject_messages), false);
		// The listener is already attached, so a restored true fires onCheckedChanged, which saves
		// it again and calls enable(true); restoring false on an unchecked box fires nothing.
		mRejectMessages.setChecked(isActive);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the reject box acts here; changes to the automatic-answer box fall to default.
		switch (buttonView.getId()) {

		case R.id.reject_messages:
			SharedPreferences.Editor editor = this.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
			editor.putBoolean(String.valueOf(R.id.reject_messages), isChecked);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			editor.apply();
			IkarusSmsBlacklist.enable(isChecked);

			break;
		default:
			break;
		}
	}

	/**
	 * Shows or hides the answer text, edit-answer button, automatic-answer box and both dividers
	 * together; GONE also removes them from the layout.
	 */
	private void setVisibility(boolean visible) {
		int state = View.GONE;
		if (visible)
			state = View.VISIBLE;
		mBlacklistAnswer.setVisibility(state);
		mEditAnswer.setVisibility(state);
		mAutomaticAnswer.setVisibility(state);
		findViewById(R.id.divider1).setVisibility(state);
		findViewById(R.id.divider2).setVisibility(state);
	}

	@Override
	public void onClick(View v) {
		// Only the edit-blacklist button opens another screen; other clicks do nothing.
		switch (v.getId()) {
		case R.id.edit_blacklist:
			startActivity(new Intent(this, SMSBlacklistEdit.class));
			break;
		default:
			break;
		}
	}
}
