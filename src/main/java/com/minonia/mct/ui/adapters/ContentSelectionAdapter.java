/*
 * Shows MctSelection entries as list rows where content categories are picked for transfer, and
 * sums what was picked. getView builds each row from the item's selection type. Selectable rows
 * get a switch that writes the checked state back into the item and reports it through
 * OnItemListener. Unselectable rows show a status icon whose taps go to the listener. The
 * aggregate methods walk the same list, skipping unselectable items, to give the checked size and
 * count, and both add paths end in ArrayAdapter's add plus a debug log.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.mct.ui.adapters.MctSelection.SelectionType;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;
import com.minonia.mct.utils.SpanTokensHelper;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * Category selection adapter.
 */
public class ContentSelectionAdapter extends ArrayAdapter<MctSelection> {

    /**
     * meant as individual item's listener. Add onClickListener to the item
     * icon.
     */
    public interface OnItemListener {

        /**
         * On check/uncheck event.
         *
         * @param item checked/unchecked item
         */
        void onItemCheckChanged(MctSelection item);

        /**
         * invoked, when an (unselectable) item is clicked.
         * @param item the clicked item
         */
        void onItemClicked(MctSelection item);

        /**
         * A listener that tells a tap on an unavailable row (not transferable, permission denied,
         * not found) apart from onItemClicked overrides this.
         */
        default void onUnavailableItemClicked(MctSelection item) {
        }

    }

    /**
     * Receives check changes from row switches, taps on status icons, and taps on the linked span
     * inside a summary.
     */
    final OnItemListener listener;
    private final LayoutInflater inflater;
    private final String sourceName;
    /**
     * Optional, and every debug call checks it for null first.
     */
    private Log log;

    /**
     * getView fills in the item's size and time text only when this is true and the size/time view
     * is already visible.
     */
    private boolean showSizeTime;

    /**
     * @param context the context
     * @param listener the "individual item" listener
     */
    public ContentSelectionAdapter(Context context,
                                   OnItemListener listener,
                                   int textViewResourceId,
                                   String sourceName,
                                   Log log) {
        // The base adapter gets a 0 resource id. Rows are inflated by getView, so ArrayAdapter's
        // default view creation is not used.
        super(context, 0);
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.sourceName = sourceName;
        this.log = log;
    }

    @Override
    public void add(MctSelection object) {
        // Routed through addSelection so that every add is logged.
        addSelection(object);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final MctSelection item = getItem(position);
        final ViewHolder holder = new ViewHolder();
        final View view;
        // The non-transferable contacts row uses a layout with a subtitle line, and every other
        // key uses the plain layout. A fresh view is inflated on each call, and its holder is
        // stored as the view's tag.
        if (item.getKey().equals("contacts.sync.nonTransferrable")) {
            view = inflater.inflate(R.layout.content_selection_item_with_subtitle, null);
        } else {
            view = inflater.inflate(R.layout.content_selection_item, null);
        }
        holder.icon = (ImageView) view.findViewById(R.id.item_icon);
        holder.statusIcon = (ImageView) view.findViewById(R.id.item_status_icon);
        holder.summary = (TextView) view.findViewById(R.id.item_summary);
        holder.notFoundSummary = (TextView) view.findViewById(R.id.item_not_found_summary);
        holder.sizeTime = (TextView) view.findViewById(R.id.item_size_time);
        holder.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        holder.subTitle = (TextView) view.findViewById(R.id.item_subtitle);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        holder.switchView = (Switch) view.findViewById(R.id.item_switch);
        holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
        view.setTag(holder);

        // update ui elements
        holder.icon.setImageResource(item.getIcon());
        // While an item is scanning, the spinner stands in for the icon. INVISIBLE rather than
        // GONE keeps the row's layout from shifting.
        if (item.isScanning() && holder.progressBar != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
        }

        if (!item.isSelectable()) {
            // The tap handler checks isSelectable again at click time. If the item has become
            // selectable by then, the tap toggles its checked state and reports it. Otherwise the
            // tap goes to onItemClicked.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (item.isSelectable()) {
                        boolean isChecked = !item.isChecked();
                        item.setChecked(isChecked);
                        if (v instanceof Switch) {
                            ((Switch) v).setChecked(item.isChecked());
                        }
                        listener.onItemCheckChanged(item);
                    } else {
                        listener.onItemClicked(item);
                    }
                }
            });
        } else {
            // Enabled selectable rows with a count above zero get a live switch. A selectable row
            // with a zero count is turned into NOT_FOUND here, which changes which summary view is
            // used further down in this same call.
            if (isEnabled(position)) {
                if (item.getCount() > 0) {
                    // The listener is attached before setChecked below. So whenever the item's
                    // state differs from the switch's inflated state, binding the row itself fires
                    // onItemCheckChanged once.
                    holder.switchView.setOnCheckedChangeListener(
                            new Switch.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setChecked(isChecked);
                            buttonView.setChecked(isChecked);
                            listener.onItemCheckChanged(item);

                        }
                    });
                    holder.switchView.setEnabled(true);
                    holder.switchView.setChecked(item.isChecked());

                } else {
                    item.setSelectionType(SelectionType.NOT_FOUND);
                }
            } else {
                // Disabled rows lose both listeners, so toggling the switch cannot change the
                // item.
                holder.switchView.setOnCheckedChangeListener(null);
                holder.switchView.setOnClickListener(null);
                holder.switchView.setEnabled(false);
            }
        }

        // NOT_FOUND items use a separate summary view, and the other one is hidden so only one
        // summary shows.
        if (item.getSelectionType() == SelectionType.NOT_FOUND) {
            bindSummary(holder.notFoundSummary, item);
            holder.summary.setVisibility(View.GONE);
            holder.notFoundSummary.setVisibility(View.VISIBLE);
        } else {
            bindSummary(holder.summary, item);
            holder.summary.setVisibility(View.VISIBLE);
            holder.notFoundSummary.setVisibility(View.GONE);
        }
        holder.subTitle.setVisibility(View.GONE);

        // Only the non-transferable contacts layout has a subtitle. It is made non-focusable so
        // that the row, not the text, keeps focus and taps.
        if (item.getKey().equals("contacts.sync.nonTransferrable")) {
            String subTitle = item.getSubTitle();
            holder.subTitle.setText(subTitle);
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setFocusable(false);
        }

        if (holder.sizeTime.getVisibility() == View.VISIBLE && showSizeTime) {
            holder.sizeTime.setText(item.getSizeTime());
        }

        // Selectable rows show the switch and hide the status icon, and unselectable rows do the
        // opposite, with the icon picked by selection type. A type not listed here keeps whatever
        // image the layout gives the status icon.
        if (item.isSelectable()) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.switchView.setVisibility(View.VISIBLE);
        } else {
            // set non-transferred icons over the checkbox
            SelectionType selectionType = item.getSelectionType();
            if (selectionType == SelectionType.INFO || selectionType == SelectionType.NON_TRANSFERABLE
                    || selectionType == SelectionType.NOT_FOUND) {
                holder.statusIcon.setImageResource(R.drawable.ic_info);
            } else if (selectionType == SelectionType.TRANSFERRED) {
                holder.statusIcon.setImageResource(R.drawable.ic_transferred);
            } else if (selectionType == SelectionType.PERMISSION_DENY) {
                holder.statusIcon.setImageResource(R.drawable.ic_permission_denied);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void bindSummary(final TextView titleView, final MctSelection item) {
        // SpanTokensHelper splits the summary text on ## markers. The text between the markers
        // gets link color, underline and bold. Tapping it reports the whole item through
        // onItemClicked, whatever resource id the helper passes.
        SpanTokensHelper.setupTextView(titleView);
        titleView.setText(SpanTokensHelper.spanBetweenTokens(
                item.getSummaryTitle(getContext()), "##",
                new ForegroundColorSpan(getContext().getResources().getColor(
                        R.color.span_link_color)), new UnderlineSpan(),
                new StyleSpan(Typeface.BOLD), new SpanTokensHelper.SpanTokenListener() {

                    @Override
                    public void onSpanTextSelect(final int resId) {
                        listener.onItemClicked(item);
                    }
                }));
    }

    /**
     * @return the item size in bytes for all checked ("selected") MctSelectable
     *          items
     */
    public final long getSizeInBytes() {
        // Example: checked selectable items of 100 and 250 bytes plus an unchecked one of 50 give
        // 350. Unselectable items add nothing, whether or not they are checked.
        if (log != null) {
            log.debug("ContentSelectionAdapter", "getSizeInBytes()");
        }
        long sum = 0;
        for (int i = 0; i < getCount(); i++) {
            MctSelection item = getItem(i);
            long itemSize = item.getSize();
            if (log != null) {
                log.debug("ContentSelectionAdapter", "getSizeInBytes(): item=%s, "
                                + "size=%d, selectable=%b(%s), checked=%b",
                        item.getName(),
                        itemSize,
                        item.isSelectable(),
                        item.getSelectionType().toString(),
                        item.isChecked());
            }
            if (!item.isSelectable()) {
                continue;
            }
            if (!item.isChecked()) {
                itemSize = 0;
            }
            sum += itemSize;
        }
        return sum;
    }

    /**
     * @return the summed count of all the checked ("selected") MctSelectable items
     */
    public final int getCheckedCount() {
        int sum = 0;
        for (int i = 0; i < getCount(); i++) {
            MctSelection item = getItem(i);
            if (!item.isSelectable()) {
                continue;
            }
            // Adds each checked item's own count, so one checked category holding 12 contacts adds
            // 12, not 1.
            sum += item.isChecked() ? item.getCount() : 0;
        }
        return sum;
    }

    /**
     * @return the adapter items, that are selectable
     */
    public final ArrayList<MctSelection> getSelectableItems() {
        if (log != null) {
            log.debug("ContentSelectionAdapter", "getItems()");
        }
        // A new list is built on each call, so editing it does not change the adapter's contents.
        ArrayList<MctSelection> items = new ArrayList<MctSelection>();
        for (int i = 0; i < getCount(); i++) {
            MctSelection item = getItem(i);
            if (log != null) {
                log.debug("ContentSelectionAdapter", "getItems(): item=%s(%s), size=%d,"
                                + " selectable=%b(%s), checked=%b",
                        item.getName(), item.getKey(), item.getSize(),
                        item.isSelectable(), item.getSelectionType().toString(), item.isChecked());
            }
            if (item.isSelectable()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * @return the adapter items (both selectable and unselectable items)
     */
    public final ArrayList<MctSelection> getAllItems() {
        if (log != null) {
            log.debug("ContentSelectionAdapter", "getAllAdapterItems()");
        }
        // Same walk as getSelectableItems but without the selectable filter, logging each item.
        ArrayList<MctSelection> items = new ArrayList<MctSelection>();
        for (int i = 0; i < getCount(); i++) {
            MctSelection item = getItem(i);
            if (log != null) {
                log.debug("ContentSelectionAdapter", "getAllAdapterItems(): "
                                + "item=%s, size=%d, selectable=%b(%s), checked=%b",
                        item.getName(), item.getSize(), item.isSelectable(),
                        item.getSelectionType().toString(),
                        item.isChecked());
            }
            items.add(item);
        }
        return items;
    }

    public final void addSelection(MctSelection item) {
        // Calls ArrayAdapter's add rather than this class's override, which would call back into
        // this method.
        super.add(item);
        if (log != null) {
            log.debug("ContentSelectionAdapter", "added: item=%s, size=%d, selectable=%b(%s), checked=%b",
                    item.getName(),
                    item.getSize(),
                    item.isSelectable(),
                    item.getSelectionType().toString(),
                    item.isChecked());
        }
    }

    /**
     * Gets the item with the key provided in parameter.
     *
     * @param key the key
     * @return the element with the key provided in parameter or
     *         null if not found
     */
    public final MctSelection findByKey(String key) {
        // Linear scan in adapter order where the first item whose key equals the argument wins, so
        // with duplicate keys the later items are never returned.
        for (int i = 0; i < getCount(); i++) {
            MctSelection item = getItem(i);
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }
}
