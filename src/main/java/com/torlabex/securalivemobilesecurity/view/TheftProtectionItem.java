/*
 * Checkbox row whose checked state is saved in shared preferences under the view's own ID. The
 * constructor sets the checkbox text from a description attribute, then restores the saved state.
 * setChecked updates both the checkbox and the stored value, while isChecked reads only the
 * checkbox.
 */
package com.torlabex.securalivemobilesecurity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlabex.securalivemobilesecurity.R;

public class TheftProtectionItem extends LinearLayout {

	private Context context;

	public TheftProtectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept for the preference lookups in initPreference and setChecked.
		this.context = context;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.theft_protection_item, this);

		int description = attrs.getAttributeResourceValue(null,
				"description", -1);
	
		if (description != -1) {
			CheckBox chkBox = (CheckBox) findViewById(R.id.reject_messages);
			chkBox.setText(context.getText(description));
		}
		initPreference();
	}


	private void initPreference() {

		SharedPreferences prefs = context.getSharedPreferences(
				"msecure_preferences", Context.MODE_PRIVATE);

		// getId() already holds the XML android:id because the superclass constructor has run, so
		// each item with its own ID keeps its own flag, and items without an ID share one key; a
		// missing value starts unchecked.
		boolean requestDisableDevice = prefs.getBoolean(
				String.valueOf(getId()), false);

		// Going through setChecked writes the value just read back to preferences.
		setChecked(requestDisableDevice);
	}

	public void setChecked(boolean status) {
		CheckBox chkBox = (CheckBox) findViewById(R.id.reject_messages);
		chkBox.setChecked(status);
		SharedPreferences prefs = context.getSharedPreferences(
				"msecure_preferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(String.valueOf(getId()), status);
		editor.apply();

	}

	public boolean isChecked() {
		CheckBox chkBox = (CheckBox) findViewById(R.id.reject_messages);
		return chkBox.isChecked();

	}

}
