/*
 * Shows one checkbox that switches web filtering between MANUAL_BLOCKING and DISABLED through
 * IkarusMalwareDetection; turning it on is refused while no malware database is present.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.WebFilteringMode;
import com.torlabex.securalivemobilesecurity.utils.Utils;

public class URLFilter extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_filters);
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		mCheckBox.setOnCheckedChangeListener(this);

		// The listener is attached before this call, so restoring a checked state fires
		// onCheckedChanged. Any mode other than DISABLED is then written back as MANUAL_BLOCKING.
		if (IkarusMalwareDetection.getWebFilteringMode() != WebFilteringMode.DISABLED) {
			mCheckBox.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (IkarusMalwareDetection.hasDatabase()) {
			IkarusMalwareDetection
					.setWebFilteringMode(isChecked ? WebFilteringMode.MANUAL_BLOCKING
							: WebFilteringMode.DISABLED);
		} else {
			Utils.showNeutralDialog(this, "Download a database first!");
			buttonView.setChecked(false);
		}
	}

}
