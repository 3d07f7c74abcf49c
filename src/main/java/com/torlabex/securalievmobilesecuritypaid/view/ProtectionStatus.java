/*
 * A compound view that inflates the normal status-bar layout into itself and fills its status text
 * and status icon from resource references given as unnamespaced "label" and "icon" attributes on
 * the declaring XML element.
 */
package com.torlabex.securalievmobilesecuritypaid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.securalievmobilesecuritypaid.R;

public class ProtectionStatus extends LinearLayout {

	public ProtectionStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.status_bar_normal, this);
		// Both attributes are read with no namespace; -1 marks an absent one, so that part of the
		// status bar keeps the layout's default.
		int labelId =attrs.getAttributeResourceValue(null, "label", -1);
		int iconId = attrs.getAttributeResourceValue(null, "icon", -1);
		
		if(labelId != -1){
			TextView label = (TextView)this.findViewById(R.id.status_text);
			label.setText(context.getText(labelId));
		}
		if(iconId != -1){
			ImageView icon = (ImageView)this.findViewById(R.id.status_icon);
			icon.setImageResource(iconId);
		}
	}
	
}
