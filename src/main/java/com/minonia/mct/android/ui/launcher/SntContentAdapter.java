/*
 * Backs a list of MctSelection rows with checkboxes, scan progress and info icons. Callers fill
 * the array slot by slot with putItem. getView binds each row from its item's selectable,
 * scanning, count and key state. Clicks toggle the item's checked flag and report it to the
 * OnItemListener. The MctSelection objects are shared with the caller, so toggles and tablet
 * overrides made here show through them.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.launcher.R;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;
import com.minonia.mct.utils.SpanTokensHelper;

import java.util.ArrayList;

public class SntContentAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Null until the first putItem; until then getCount reports 0, and getItem and
	 * getSelectableItems return null.
	 */
	MctSelection[] selections = null;
	final OnItemListener itemListener;
	Context context;
	/**
	 * Compared, ignoring case, with the content_list_label string when a row is inflated, to
	 * choose the initial checkbox drawable.
	 */
	private final String expectedLabel;

	public SntContentAdapter(Context context, OnItemListener ril, String expectedLabel) {
		itemListener = ril;
		inflater = LayoutInflater.from(context);
		this.expectedLabel = expectedLabel;
		this.context = context;
	}

	@Override
	public int getCount() {
		return selections != null ? selections.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return selections != null ? selections[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole binding sits in a try with an empty catch, so an exception leaves the row
		// partly bound and the view is still returned.
		try {
			ViewHolder holder;
			// A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh
			// row is inflated and its child views are cached in a new holder.
			if (convertView == null || (convertView.getTag() == null)) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.snt_content_item, null);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.content_status_icon);
				holder.name = (TextView) convertView.findViewById(R.id.content_name);
				holder.nonTransferrableName = (TextView) convertView.findViewById(R.id.content_name_non_transferrable);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.content_checkbox);
				holder.infoIcon = (ImageView) convertView.findViewById(R.id.content_info_icon);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.content_progress);

				if (this.expectedLabel
						.equalsIgnoreCase(context.getResources().getString(R.string.content_list_label))) {
					holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position past the array, or a slot putItem has not filled, gives null, and the row
			// is returned without per-item binding.
			MctSelection item = selections != null && selections.length > position ?
					selections[position] : null;
			if (item != null) {
				if (item.isScanning()
						&& holder.progressBar != null) {
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
				}
				// Selectable or scanning rows take clicks on the checkbox only, and the row
				// listener is cleared. An idle row with count 0 is unchecked and disabled. Other
				// rows bind the row view, which bindClickListener accepts only if it is a CheckBox
				// or ImageView.
				if (item.isSelectable() || item.isScanning()) {
					convertView.setOnClickListener(null);
					if (item.getCount() > 0 || item.isScanning()) {
						holder.checkBox.setEnabled(true);
						holder.checkBox.setChecked(item.isChecked());
						bindClickListener(holder.checkBox, item);
					} else {
						holder.checkBox.setChecked(false);
						holder.checkBox.setEnabled(false);
					}
				} else {
					bindClickListener(convertView, item);
				}

				// The nonTransferrable contacts key shows its text in the separate view and hides
				// the normal name; other keys do the reverse, which also resets a recycled row.
				if (item.getKey().equalsIgnoreCase("contacts.sync.nonTransferrable")) {
					bindSummaryText(holder.nonTransferrableName, item);
					holder.name.setVisibility(View.GONE);
					holder.nonTransferrableName.setVisibility(View.VISIBLE);
				} else{
				bindSummaryText(holder.name, item);
				holder.name.setVisibility(View.VISIBLE);
				holder.nonTransferrableName.setVisibility(View.GONE);
				}

				// For rows that are neither selectable nor scanning, the icon follows the
				// selection type. Count 0 with size 2048 keeps checkbox_selector, while count 0
				// and size 0 gives the disabled drawable.
				if (!item.isSelectable() && !item.isScanning()) {
					if (item.getSelectionType() == MctSelection.SelectionType.INFO) {
						holder.statusIcon.setImageResource(R.drawable.ic_info);
					} else if (item.getSelectionType() == MctSelection.SelectionType.TRANSFERRED) {
						holder.statusIcon.setImageResource(R.drawable.ic_transferred);
					}
					if (item.getKey().equalsIgnoreCase("contacts.sync.nonTransferrable")) {
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon.setContentDescription(context.getResources().getString(R.string.non_transferrable_info_description));
						holder.checkBox.setVisibility(View.INVISIBLE);
						bindClickListener(holder.statusIcon, item);
					} else if (item.getCount() > 0 || item.getSize() > 0) {
						holder.statusIcon.setVisibility(View.INVISIBLE);
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox
								.setButtonDrawable(R.drawable.checkbox_selector);
					} else {
						holder.statusIcon.setVisibility(View.INVISIBLE);
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setEnabled(false);
						holder.checkBox.setButtonDrawable(R.drawable.checkbox_disabled);
					}
				} else {// selectable or on scanning
					holder.statusIcon.setVisibility(View.INVISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
						if (!item.isScanning() && item.getCount() <= 0) {
							holder.checkBox.setButtonDrawable(R.drawable.checkbox_disabled);
							holder.checkBox.setEnabled(false);
						}

					if (item.getKey().equalsIgnoreCase("contacts.sync.nonTransferrable")) {
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon.setContentDescription(context.getResources().getString(R.string.non_transferrable_info_description));
						holder.checkBox.setVisibility(View.INVISIBLE);
						bindClickListener(holder.statusIcon, item);
					}
				}
				// Reapplied after the branches above, so a recycled checkbox takes this item's
				// checked flag.
				holder.checkBox.setChecked(item.isChecked());
				// For name "Photos" and count 12 the checkbox reads "Photos (12) ", plus the
				// scanning suffix while a scan runs.
				String contentDescription = item.getName() + " (" + item.getCount() + ") ";
				if (item.isScanning()) {
					contentDescription += context.getResources().getString(R.string.scanning_suffix);
				}
				holder.checkBox.setContentDescription(contentDescription);
				// Hidden first so a recycled row does not keep the icon; only the settings.sync
				// key shows it and makes it clickable.
				holder.infoIcon.setVisibility(View.GONE);
				if (item.getKey().equalsIgnoreCase("settings.sync")) {
					holder.infoIcon.setVisibility(View.VISIBLE);
					holder.infoIcon.setContentDescription(context.getResources().getString(R.string.settings_info_description));
					bindClickListener(holder.infoIcon, item);
				}

				// On tablets the messages.sync item itself is unchecked, zeroed and taken out of
				// scanning, so the change persists in the shared model beyond this row.
				if (item.getKey().equalsIgnoreCase("messages.sync")
						&& (ClientInventoryReceiver.isTablet(context))) {
					item.setChecked(false);
					item.setCount(0);
					item.setScanning(false);
					holder.statusIcon.setVisibility(View.INVISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setEnabled(false);
					holder.checkBox.setButtonDrawable(R.drawable.checkbox_disabled);
				}
				}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Null views are ignored, and only a CheckBox or ImageView gets a listener. On click, the
	 * summary category does nothing, and an ImageView on the uncounted category calls
	 * onInfoClicked. Otherwise a selectable or scanning item flips its checked flag, mirrors it
	 * into a CheckBox and reports through onItemChecked.
	 */
	private void bindClickListener(final View view, final MctSelection item) {
		if(view == null) {
			return;
		}
		if(view instanceof CheckBox || view instanceof ImageView){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.summary_category_name)))
					{
						return;
					}
					if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.uncounted_category_name))) {
						if(v instanceof ImageView) {
							itemListener.onInfoClicked();
							return;
						}
					}
					if (item.isSelectable() || item.isScanning()) {
						item.setChecked(!item.isChecked());
						if(v instanceof CheckBox) {
							((CheckBox) v).setChecked(item.isChecked());
						}
						itemListener.onItemChecked(item);
					}
				}
			});
		}
	}

	/**
	 * The summary category shows getSummaryTitle. The uncounted category, and the scanning
	 * category while scanning, show the bare name; others show "Name (count) ". That text goes to
	 * SpanTokensHelper with "##" tokens and link styling, and the plain text becomes the content
	 * description.
	 */
	private void bindSummaryText(final TextView textView, final MctSelection item) {
		SpanTokensHelper.prepareTextView(textView);
		String normalText;
		if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.summary_category_name))) {
			normalText = item.getSummaryTitle(context);
		} else if (item.getName().equalsIgnoreCase(
				context.getResources().getString(R.string.uncounted_category_name))) {
			normalText = item.getName();
		} else if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.scanning_category_name))
				&& item.isScanning()) {
			normalText = item.getName();
		} else {
			normalText = item.getName() + " (" + item.getCount() + ") ";
		}
		CharSequence sb = SpanTokensHelper.setSpanBetweenTokens(normalText, "##",
				new ForegroundColorSpan(context.getResources().getColor(R.color.link_text)),
				new UnderlineSpan(), new StyleSpan(Typeface.BOLD),
				new ClickableSpan() {
					@Override
					public void onClick(final View widget) {
					}
				});
		String contentDescription = normalText;
		if (item.isScanning()) {
			contentDescription += context.getResources().getString(R.string.scanning_suffix);
		}
		textView.setText(sb);
		textView.setContentDescription(contentDescription);
	}

	/**
	 * Returns the non-null items that are selectable or scanning, in array order; an empty array
	 * when none qualify.
	 */
	public final MctSelection[] getSelectableItems() {
		if (selections != null) {
			ArrayList<MctSelection> items = new ArrayList<MctSelection>();
			for (int i = 0; i < getCount(); i++) {
				MctSelection item = selections[i];
				if (item != null) {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("getItems(): item=")
					   .append(item.getName()).append(", selectable=")
					   .append(item.isSelectable() ? "TRUE, adding..." : "NO");
					
					if (item.isSelectable() || item.isScanning()) {
						items.add(item);
					}
				}
			}
			MctSelection[] tmp_items = new MctSelection[items.size()];
			items.toArray(tmp_items);
			return tmp_items;
		}
		return null;
	}

	/**
	 * Only the first call creates the array, sized by its length; later lengths are ignored, so
	 * putItem(a, 0, 3) then putItem(b, 5, 10) throws ArrayIndexOutOfBoundsException. Nothing here
	 * notifies the adapter.
	 */
	public final void putItem(final MctSelection item, final int index, final int length) {
		if (this.selections == null) {
			this.selections = new MctSelection[length];
		}
		if (this.selections != null) {
			this.selections[index] = item;
		}
	}

}
