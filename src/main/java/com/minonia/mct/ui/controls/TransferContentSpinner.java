/*
 * Spinner whose labels come from one array resource and whose numeric values come from a parallel
 * array resource, so the selected position maps to an int. loadEntries must run before
 * getSelectedValue or getTimespan is called.
 */
package com.minonia.mct.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class TransferContentSpinner
		extends Spinner {

	private int[] positions;

	public TransferContentSpinner(
			Context context) {
		super(context);
	}

	public TransferContentSpinner(
			Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public TransferContentSpinner(
			Context context,
			AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void loadEntries(
			Context context,
			int entriesResource,
			int valuesResource) {
		ArrayAdapter<CharSequence> aadapter =
				ArrayAdapter
						.createFromResource(
								context,
								entriesResource,
								android.R.layout.simple_spinner_item);

		aadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(aadapter);

		TypedArray values =
				getResources()
						.obtainTypedArray(valuesResource);
		// Holds one int per value entry, read with -1 as the default for entries that are not
		// integers; the index matches the label's position, so both arrays need the same length
		// and order.
		positions =
				new int[values.length()];

		for (int n = 0; n < positions.length; n++) {
			positions[n] =
					values.getInt(n, -1);
		}
		// Returns the TypedArray to the system for reuse; it must not be read after this call.
		values.recycle();
	}

	/**
	 * setItems and setEntries both do nothing beyond calling loadEntries.
	 */
	public final void setItems(Context context, int entriesResource, int valuesResource) {
		loadEntries(context, entriesResource, valuesResource);
	}

	public final void setEntries(Context context, int entriesResource, int valuesResource) {
		loadEntries(context, entriesResource, valuesResource);
	}

	public final int getSelectedValue() {
		// With no selection, getSelectedItemPosition returns -1, and a label position past the end
		// of the values array is also possible; either one makes this index access throw.
		return positions[getSelectedItemPosition()];
	}

	/** The selected value: the time span (in days) of the content to transfer. */
	public final int getTimespan() {
		return getSelectedValue();
	}
}
