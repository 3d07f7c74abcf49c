/*
 * Shows one checkbox that switches the detection library's web filtering between MANUAL_BLOCKING
 * and DISABLED. The box starts checked whenever the current mode is anything other than DISABLED.
 * A change takes effect only when a detection database is present; otherwise a dialog asks for a
 * download and the box is forced back off.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.WebFilteringMode;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;

public class URLFilter extends Activity implements CompoundButton.OnCheckedChangeListener
{
	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.url_filters);
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		// The listener is attached before the initial setChecked below, so restoring a
		// non-disabled mode also runs onCheckedChanged and writes MANUAL_BLOCKING back to the
		// library.
		mCheckBox.setOnCheckedChangeListener(this);

		if (IkarusMalwareDetection.getWebFilteringMode() != WebFilteringMode.DISABLED)
			mCheckBox.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (IkarusMalwareDetection.hasDatabase()){
			IkarusMalwareDetection.setWebFilteringMode(isChecked ? WebFilteringMode.MANUAL_BLOCKING : WebFilteringMode.DISABLED);
		} else {
			Utils.showNeutralDialog(URLFilter.this,"Download a database first!");
			// This fires the listener again with isChecked false; the database is still missing,
			// so that call runs the else branch too.
			buttonView.setChecked(false);
		}
	}

}
