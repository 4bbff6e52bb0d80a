/*
 * Reacts to the three events of the content selection list: a checkbox change, a tap on an item
 * that cannot be chosen, and a plain tap. A checkbox change updates the activity's per-category
 * flags for messages, contacts and call logs. It then broadcasts a status for that one category,
 * redraws the list and recomputes the transfer state, in that order. A tap on an unavailable item
 * opens an explanatory dialog chosen by the item's selection type.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.MctSelection.SelectionType;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;

class AbstractSelectDynamicContentActivity$1 implements ContentSelectionAdapter.OnItemListener {
    /**
     * Owning activity; every handler reads and writes its fields directly.
     */
    final AbstractSelectDynamicContentActivity activity;

    AbstractSelectDynamicContentActivity$1(AbstractSelectDynamicContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemCheckChanged(MctSelection selection) {
        // Read only for the debug log below.
        int timespan = this.activity.spinner.getTimespan();
        // Non-selectable items are ignored entirely, so no flag, broadcast or refresh happens for
        // them.
        if (selection.isSelectable()) {
            selection.setChecked(selection.isChecked());
            if (ContentTransferBaseActivity.isMessagesCategory(selection.getKey())) {
                this.activity.messagesSelected = selection.isChecked();
            } else if ("contacts.sync".equals(selection.getKey())) {
                this.activity.contactsSelected = selection.isChecked();
                // The condition holds only when the media permission has not been checked and
                // isIos13() is true; then the contacts permission is updated and a dialog explains
                // it.
                if (!(this.activity.mediaPermissionChecked || !this.activity.isIos13())) {
                    AbstractSelectDynamicContentActivity.updateContactsPermission(this.activity, true);
                    this.activity.showMessage(this.activity.getString(R.string.contacts_permission_dialog_title), this.activity.getString(R.string.contacts_permission_dialog_message));
                }
            } else if ("calllogs.sync".equals(selection.getKey())) {
                this.activity.callLogsSelected = selection.isChecked();
            }
            // A fresh details object carries just this one category, so each broadcast describes
            // only the item that changed.
            RestoreDetails restoreDetails = this.activity.createRestoreDetails();
            // When checked, the category carries the item's count and size. When unchecked, a
            // zeroed category is sent and the item name is passed as the fourth broadcast
            // argument.
            if (selection.isChecked()) {
                restoreDetails.putCategory(selection.getName(), new ItemCategory(selection.getName(), selection.getCount(), 0, 0, selection.getSize(), 0));
                MctUpdateBroadcast.broadcastStatus(this.activity.getApplicationContext(), this.activity.getProgressType(), restoreDetails, null, null);
            } else {
                restoreDetails.putCategory(selection.getName(), new ItemCategory(selection.getName(), 0, 0, 0, 0, 0));
                MctUpdateBroadcast.broadcastStatus(this.activity.getApplicationContext(), this.activity.getProgressType(), restoreDetails, selection.getName(), null);
            }
            this.activity.mLog.debug("MCT-UI-AbstractSelectDynamicContent", "OnItemCheckedChanged(): key=%s, checked=%b, timespan=%d, mIsMessagesSelected=%b, mIsContactsSelected=%b, mIsCallLogsSelected=%b", selection.getKey(), Boolean.valueOf(selection.isChecked()), Integer.valueOf(timespan), Boolean.valueOf(this.activity.messagesSelected), Boolean.valueOf(this.activity.contactsSelected), Boolean.valueOf(this.activity.callLogsSelected));
            // The list is redrawn after the flags change, and then the activity recomputes its
            // transfer state from the new selection.
            this.activity.adapter.notifyDataSetChanged();
            AbstractSelectDynamicContentActivity.refreshTransferState(this.activity);
        }
    }

    @Override
    public final void onUnavailableItemClicked(MctSelection selection) {
        // Only these three selection types open a dialog; any other type is ignored.
        if (selection.getSelectionType() == SelectionType.NON_TRANSFERABLE) {
            AbstractSelectDynamicContentActivity.markNonTransferable(this.activity, true);
            this.activity.showMessage(this.activity.getString(R.string.non_transferable_dialog_title), this.activity.getString(R.string.non_transferable_dialog_message));
        } else if (selection.getSelectionType() == SelectionType.PERMISSION_DENY) {
            String permNames = AbstractSelectDynamicContentActivity.getDeniedPermissionNames(this.activity, selection.getName());
            // After the app name, the denied permission names fill two placeholders in the
            // message.
            this.activity.showMessage(this.activity.getString(R.string.permission_denied_dialog_title), this.activity.getString(R.string.permission_denied_dialog_message, this.activity.getString(R.string.app_name), permNames, permNames));
        } else if (selection.getSelectionType() == SelectionType.NOT_FOUND) {
            this.activity.showMessage(this.activity.getString(R.string.content_not_found_dialog_title), this.activity.getString(R.string.content_not_found_dialog_message, this.activity.getString(R.string.app_name), selection.getName()));
        }
    }

    @Override
    public final void onItemClicked(MctSelection selection) {
        // Plain clicks are handed to showTransferWarning unchanged.
        this.activity.showTransferWarning(selection);
    }
}
