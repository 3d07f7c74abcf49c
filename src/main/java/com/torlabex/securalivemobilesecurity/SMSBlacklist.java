/*
 * SMS blacklist screen. The reject-messages checkbox is stored in the private preferences file
 * msecure_preferences and is passed to the library's SMS blacklist on each change. The
 * edit-blacklist button opens the blacklist editor screen. The stored value is restored in
 * onCreate after the listeners are attached, so the change handler also runs on restore.
 */
package com.torlabex.securalivemobilesecurity;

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

public class SMSBlacklist extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Checkboxes for rejecting messages and for sending an automatic answer.
	 */
	private CheckBox mRejectMessages, mAutomaticAnswer;
	private Button mEditBlacklist, mEditAnswer, mSaveAnswer;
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
		
		// If the stored value differs from the box's current state, setChecked fires
		// onCheckedChanged, which rewrites the preference and enables the blacklist again each
		// time the screen opens.
		SharedPreferences preferences = getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		// The key is the decimal text of the reject_messages id, the same key that
		// onCheckedChanged writes.
		boolean isEnabled = preferences.getBoolean(String.valueOf(R.id.reject_messages), false);
		mRejectMessages.setChecked(isEnabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.reject_messages:
			SharedPreferences.Editor editor = getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
			editor.putBoolean(String.valueOf(R.id.reject_messages), isChecked);
			// apply writes in the background; the library is switched right after, without waiting
			// for the write.
			editor.apply();
			
			IkarusSmsBlacklist.enable(isChecked);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows or hides the answer text, its edit button, the automatic-answer box and both dividers
	 * together; true shows them, false removes them from the layout.
	 */
	private void setVisibility(boolean isChecked) {
		int visibility = isChecked ? View.VISIBLE : View.GONE;

		mBlacklistAnswer.setVisibility(visibility);
		mEditAnswer.setVisibility(visibility);
		mAutomaticAnswer.setVisibility(visibility);
		findViewById(R.id.divider1).setVisibility(visibility);
		findViewById(R.id.divider2).setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; the edit-blacklist button opens the blacklist editor.
		switch (v.getId()) {
		case R.id.edit_blacklist:
			startActivity(new Intent(this, SMSBlacklistEdit.class));
			break;
			
		default:
			break;
		}
	}

}
