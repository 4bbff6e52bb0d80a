/*
 * Backs a list of app shortcuts, each shown as a row with an icon, a short label and an on/off
 * switch. The switch state is stored in the item's enabled flag. Flipping a switch writes the new
 * state into the item and then reports it to the optional listener. The bulk methods set the flag
 * on all items, and getSelectedItems reads the flags back. Both the log and the listener may be
 * null, and each use of them is guarded.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.ApplicationShortcut;
import com.minonia.util.Log;

import java.util.ArrayList;

public class MctAppShortcutAdapter extends ArrayAdapter<ApplicationShortcut> {

	final private LayoutInflater inflater;
	final MctAppShortcutAdapter$OnItemListener listener;
	
	Log log;

	/**
	 * Overridden only to log each added item's label and enabled state after the base class stores
	 * it.
	 */
	@Override
	public void add(ApplicationShortcut appItem) {
		super.add(appItem);
		if (log != null) {
			log.d("MctAppShortcutAdapter", "add(): item=%s, checked=%b",
					 appItem.getString("short_label"), appItem.isEnabled()
					);
		}
	
	}

	public MctAppShortcutAdapter(Context context, MctAppShortcutAdapter$OnItemListener listener ,Log log) {
		// Resource id 0 is passed because getView inflates app_shortcut_item itself and never uses
		// a base-class row layout.
		super(context, 0);
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
		this.log = log;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ApplicationShortcut appItem = getItem(position);
		AppShortcutViewHolder viewHolder = new AppShortcutViewHolder();
		
		// Each call inflates a fresh row, so the switch listener set below belongs only to this
		// position's item.
		View rowView = inflater.inflate(R.layout.app_shortcut_item, null);
		viewHolder.imageView = (ImageView) rowView.findViewById(R.id.app_shortcut_icon);
		viewHolder.labelView = (TextView) rowView.findViewById(R.id.app_shortcut_label);
		viewHolder.checkBox = (Switch) rowView.findViewById(R.id.app_shortcut_switch);

		viewHolder.imageView.setImageBitmap(appItem.getIcon());
		viewHolder.labelView.setText(appItem.getString("short_label"));
		// The checked state is set before the listener is attached, so filling the row does not
		// report a change to the listener.
		viewHolder.checkBox.setChecked(appItem.isEnabled());
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					        if (buttonView.isChecked()) {
					        	appItem.setEnabled(true);
								if (listener != null) 
									listener.onItemCheckedChanged(appItem, true);
					        }
							else {
					        	appItem.setEnabled(false);
								if (listener != null) 
									listener.onItemCheckedChanged(appItem, false);
							}
					      }
					    });
		if (log != null) {
			log.d("MctAppShortcutAdapter", "getView: item=%s, checked=%b", appItem.getString("short_label"),
					appItem.isEnabled());

		}
		
		return rowView;
	}

	/**
	 * Sets all items value as checked or unchecked
	 * 
	 * @param selectAll
	 *            boolean
	 */
	public final void setSelectAll(boolean selectAll) {
	
		if (log != null) 
			log.d("MctAppShortcutAdapter", "setSelectAll()");
		// Only the items' flags change here. notifyDataSetChanged is not called, so switches
		// already on screen keep their old state until their rows are rebuilt, unlike
		// setAllChecked.
		for (int i = 0; i < this.getCount(); i++) {
			final ApplicationShortcut item = super.getItem(i);	
			if (item != null) 
				item.setEnabled(selectAll);		
			if (log != null) 
				log.d("MctAppShortcutAdapter", "setSelectAll(): item=%s, checked=%b",  item.getString("short_label"), item.isEnabled());
		}
	}
	
	/**
	 * Gets selected items
	 * 
	 * @return ArrayList<ApplicationShortcut> selected items
	 */
	public final 	ArrayList<ApplicationShortcut> getSelectedItems() {
		if (log != null) 
			log.d("MctAppShortcutAdapter", "getSelectedItems()");
			// Collects enabled items into a new list in adapter order. The list is empty when no
			// item is enabled.
			ArrayList<ApplicationShortcut> selectedItems = new ArrayList<ApplicationShortcut>();
			for (int i = 0; i < this.getCount(); i++) {
				final ApplicationShortcut item = super.getItem(i);
				if (item.isEnabled()) {
					selectedItems.add(item);
					if (log != null) 
						log.d("MctAppShortcutAdapter", "getSelectedItems(): item=%s, checked=%b",  item.getString("short_label"), item.isEnabled());
				}
			}
			return  selectedItems;
	}


	/** Switches every shortcut row on or off. */
	public final void setAllChecked(boolean checked) {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setEnabled(checked);
		}
		// Refreshes the list so visible switches redraw with the new state. Rebinding calls
		// setChecked before attaching a listener, so these changes are not reported to the
		// listener.
		notifyDataSetChanged();
	}
}
