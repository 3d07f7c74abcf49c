/*
 * Status row built the same way as the menu tile: it inflates its layout into itself and sets the
 * status text and icon from the label and icon resource attributes on the XML tag. Where an
 * attribute is missing, the layout's defaults remain.
 */
package com.torlabex.securalivemobilesecurity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.securalivemobilesecurity.R;

public class ProtectionStatus extends LinearLayout {

	public ProtectionStatus(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.status_bar_normal, this);

		// The lookups use a null namespace, so the attributes must be written without a prefix,
		// and attrs itself must not be null.
		int title = attrs.getAttributeResourceValue(null, "label",
				-1);
		int icon = attrs.getAttributeResourceValue(null, "icon", -1);

		if (title != -1) {
			TextView label = (TextView) findViewById(R.id.status_text);
			label.setText(context.getText(title));
		}

		if (icon != -1) {
			ImageView image = (ImageView)findViewById(R.id.status_icon);
			image.setImageResource(icon);
		}
	}
}
