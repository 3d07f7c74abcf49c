/*
 * A compound view that inflates the grid menu-item layout into itself, then sets that layout's
 * label text and icon image from resource references given as unnamespaced "label" and "icon"
 * attributes in the XML that declares it.
 */
package com.torlabex.securalievmobilesecuritypaid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.securalievmobilesecuritypaid.R;

public class MenuItem extends LinearLayout {
	
	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_menu_item_grid, this);
		// A missing attribute yields -1, which skips the matching step below and leaves whatever
		// the inflated layout shows by default.
		int labelId =attrs.getAttributeResourceValue(null, "label", -1);
		int iconId = attrs.getAttributeResourceValue(null, "icon", -1);
		
		if(labelId != -1){
			TextView label = (TextView)this.findViewById(R.id.label);
			label.setText(context.getText(labelId));
		}
		if(iconId != -1){
			ImageView icon = (ImageView)this.findViewById(R.id.icon);
			icon.setImageResource(iconId);
		}
	}
	
}
