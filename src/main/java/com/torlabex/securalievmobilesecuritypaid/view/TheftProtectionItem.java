/*
 * A compound view holding one checkbox whose checked state persists in the "msecure_preferences"
 * shared preferences, keyed by this view's id as a decimal string. The constructor sets the
 * checkbox text from the "description" attribute and then restores the saved state. setChecked
 * updates the box and writes the value back, and isChecked reads the box itself.
 */
package com.torlabex.securalievmobilesecuritypaid.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlabex.securalievmobilesecuritypaid.R;

public class TheftProtectionItem extends LinearLayout {
	
	/**
	 * Kept so setChecked can reach shared preferences after construction.
	 */
	private Context context;
	
	public TheftProtectionItem(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.theft_protection_item, this);
		
		int descriptionId =attrs.getAttributeResourceValue(null, "description", -1);
		if(descriptionId != -1){
			CheckBox description = (CheckBox)this.findViewById(R.id.reject_messages);
			description.setText(c.getText(descriptionId));
		}
		
		// Must follow inflation, because setChecked looks up the checkbox inside the inflated
		// layout.
		initPreference();
	}
	
	private void initPreference(){
		SharedPreferences pref = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		// The key is the view id as text, e.g. id 2131230800 gives key "2131230800"; an absent key
		// reads as false.
		boolean isChecked = pref.getBoolean(this.getId() + "", false);
		// Restoring goes through setChecked, so it also writes the value back, storing false for
		// this key on a first run.
		setChecked(isChecked);
	}
	
	public void setChecked(boolean isChecked){
		CheckBox description = (CheckBox)this.findViewById(R.id.reject_messages);
		description.setChecked(isChecked);
		SharedPreferences.Editor editor = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean(this.getId() + "", isChecked);
		// apply writes in the background; callers reading state should use isChecked, which asks
		// the checkbox.
		editor.apply();
	}
	
	public boolean isChecked(){
		CheckBox description = (CheckBox)this.findViewById(R.id.reject_messages);
		return description.isChecked();
	}

}
