/*
 * A list adapter for the feedback answers. It turns each item into a row, keeps the items'
 * selected flags, and keeps two summary flags, hasSelection and needsText, that decide whether the
 * fragment's submit button is enabled. Cancel feedback gets single-choice radio rows, and other
 * types get checkbox rows whose changes update their item and recompute the flags. The enable rule
 * is the same everywhere: something is selected and, if a selected item needs text, the comment
 * box is not empty. The fragment's afterTextChanged reads the flags through needsText() and
 * hasSelection() to apply that rule as the user types.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

class InAppFeedbackCommentsFragment$SelectionAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    final List<InAppFeedbackCommentsFragment$Item> items;
    /**
     * True while a selected checkbox item needs a comment. The radio path never sets it, so it
     * stays false for cancel feedback.
     */
    boolean needsText = false;
    /**
     * Set when any item is selected. The radio path never clears it once set.
     */
    boolean hasSelection = false;

    final InAppFeedbackCommentsFragment fragment;

    public InAppFeedbackCommentsFragment$SelectionAdapter(
            final InAppFeedbackCommentsFragment fragment,
            final Context context,
            final List<InAppFeedbackCommentsFragment$Item> items) {
        this.fragment = fragment;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        InAppFeedbackCommentsFragment$Item item = items.get(position);
        // Each call makes a new holder and stores it on the fragment, where the next row built
        // replaces it. A fresh row is inflated each time and convertView is not reused.
        fragment.viewHolder = null;
        fragment.viewHolder = new InAppFeedbackCommentsFragment$ViewHolder();
        View view;
        if (fragment.feedbackType == InAppFeedbackCommentsFragment.FEEDBACK_TYPE_CANCEL) {
            view = layoutInflater.inflate(R.layout.in_app_feedback_radio_item, null, false);

            view.setClickable(true);

            fragment.viewHolder.textView = ((TextView) view.findViewById(R.id.feedback_item_text));

            fragment.viewHolder.radioButton = ((MctRadioButton) view.findViewById(R.id.feedback_item_check));
            // The click listener reads this tag back as an Integer position, so it must stay that
            // type.
            view.setTag(position);
            fragment.viewHolder.textView.setText(item.getText());
            fragment.viewHolder.radioButton.setChecked(item.isSelected());
            fragment.viewHolder.radioButton.setTag(position);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row's tag holds its position
                    int clickedPosition = (Integer) v.getTag();
                    // Clearing every item first keeps at most one selected. notifyDataSetChanged
                    // then rebuilds the rows so the radio buttons show the new choice.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }
                    items.get(clickedPosition).setSelected(true);

                    hasSelection = true;
                    notifyDataSetChanged();
                    // needsText is never true on this path, so submit is enabled as soon as one
                    // answer is chosen.
                    fragment.submitButton.setEnabled((hasSelection && (!needsText || fragment.commentEditText.getText().length() != 0)));
                }
            });

        } else {
            view = layoutInflater.inflate(R.layout.in_app_feedback_checkbox_item, null, false);

            fragment.viewHolder.textView = ((TextView) view.findViewById(R.id.feedback_item_text));
            fragment.viewHolder.checkBox = ((CheckBox) view.findViewById(R.id.feedback_item_check));
            // The checked state is set below before the listener is attached, so restoring a row's
            // state does not run the listener.
            fragment.viewHolder.checkBox.setButtonDrawable(com.minonia.mct.sdk.R.drawable.feedback_checkbox);

            fragment.viewHolder.textView.setText(item.getText());
            fragment.viewHolder.checkBox.setChecked(item.isSelected());
            view.setTag(position);
            // position is captured from this getView call, so the listener always updates the item
            // at that row's position.
            fragment.viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    items.get(position).setSelected(isChecked);
                    if (isChecked) {
                        hasSelection = true;
                        // Checking an item that needs text sets needsText and sends an
                        // accessibility announcement from the submit button. Submit then stays
                        // disabled until a comment is typed.
                        if (items.get(position).needsText()) {
                            needsText = true;
                            if (fragment.submitButton != null) {
                                fragment.submitButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                            }
                        }
                        if (fragment.submitButton != null) {
                            fragment.submitButton.setEnabled((hasSelection && (!needsText || fragment.commentEditText.getText().length() != 0)));
                        }
                    } else {
                        // On uncheck, hasSelection is recomputed from all items. needsText is
                        // rescanned only when the unchecked item needed text. Example: A needs
                        // text and B does not. With both checked, unchecking A leaves hasSelection
                        // true and needsText false.
                        hasSelection = false;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).isSelected()) {
                                hasSelection = true;
                            }
                        }
                        if (items.get(position).needsText()) {
                            needsText = false;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).isSelected()) {
                                    if (items.get(i).needsText()) {
                                        needsText = true;
                                    }
                                }
                            }
                        }
                        // Clearing the comment box also fires the fragment's text watcher, which
                        // checks the submit rule again.
                        fragment.commentEditText.setText("");
                        if (fragment.submitButton != null) {
                            fragment.submitButton.setEnabled((hasSelection && (!needsText || fragment.commentEditText.getText().length() != 0)));
                        }
                    }
                }
            });
        }

        return view;
    }

    public final boolean needsText() {
        return needsText;
    }

    public final boolean hasSelection() {
        return hasSelection;
    }
}
