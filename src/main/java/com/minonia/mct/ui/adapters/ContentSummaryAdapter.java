/*
 * Drives an expandable list in which each group is an ItemCategory and each child row is either a
 * header line, the file name of an Item, or a partially transferred contact. Group rows combine a
 * count label, a progress bar fed by the static progress, maxProgress and currentCategory fields,
 * and status icons supplied by the Callback. Restore state is read from the
 * "RESTORE_PREF_CATEGORY_STATUS" and "RESTORE_DETAILS" shared preferences. getChildrenCount and
 * getChildView must agree on the row layout: row 0 is the header, rows 1 to the item count are
 * items, and any later rows are partial contacts. Outside transfer code updates the static fields
 * and setters, and the list only reflects them after a refresh.
 */
package com.minonia.mct.ui.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallevel.transfer.IPIMNotTransferredField;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.storage.factory.FileFactory;

import java.util.List;
import java.util.Map;

public class ContentSummaryAdapter extends BaseExpandableListAdapter {
    /**
     * Static progress state is shared by every instance and written from outside; getGroupView
     * reads it only for the group named by currentCategory, and a maxProgress of 0 is replaced
     * there by that category's total file count.
     */
    public static int maxProgress = 100;
    public static int progress = 0;
    public static String currentCategory;
    public static String statusText;
    public static String statusDetail;
    /**
     * Categories keyed here get a single child row with a fixed message, and a warning icon while
     * restoring.
     */
    final Map<String, ItemCategory> specialCategories;
    private static final int[] STATE_EMPTY = new int[0];
    private static final int[] STATE_EXPANDED = new int[] { android.R.attr.state_expanded };
    private static final int[][] STATE_SETS = { STATE_EMPTY, STATE_EXPANDED };
    private final Context context;
    private final Map<String, List<Item>> itemsByCategory;
    private final LayoutInflater inflater;
    private List<ItemCategory> categories;
    private ProgressBar progressBar;
    private final FileFactory fileFactory;
    private final boolean restoring;
    /**
     * Reassigned on every getChildView call, so it is only meaningful after at least one child row
     * has been drawn.
     */
    public SharedPreferences restorePrefs;
    private Callback callback;
    private boolean musicSyncing = false;
    private String customSettingsMessage;

    public ContentSummaryAdapter(final Context context, final List<ItemCategory> categories, final Map<String, List<Item>> itemsByCategory,
            final Callback callback, final FileFactory fileFactory, final boolean restoring, Map<String, ItemCategory> specialCategories) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.itemsByCategory = itemsByCategory;
        this.fileFactory = fileFactory;
        this.restoring = restoring;
        this.specialCategories = specialCategories;
        // Partial contact rows exist only in transfer mode, so the refresh receiver is registered
        // only when not restoring.
        if (!this.restoring) {
            MCTBroadcastManager.init(context);
            MCTBroadcastManager.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The names in the extra are not shown; a non-empty list only triggers a
                    // refresh, and the rows themselves are rebuilt from RestoreManager's partial
                    // list.
                    List<String> contacts = intent.getStringArrayListExtra("partiallyTransferredContacts");
                    if (contacts != null && !contacts.isEmpty()) {
                        notifyDataSetChanged();
                    }
                }
            }, new IntentFilter("com.minonia.mct.sdk.content.restore.partiallyTransferredContacts"));
        }
    }

    /**
     * True only for "contacts.sync" in transfer mode; this gates the extra partial-contact rows in
     * both the child count and the child views.
     */
    private boolean isContactsPartial(String category) {
        return "contacts.sync".equals(category) && !restoring;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rowView, ViewGroup viewGroup) {
        String item = null;
        // A new row is inflated on every call and rowView is never reused.
        View view = inflater.inflate(R.layout.content_summary_child_item, null);
        restorePrefs = context.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        TextView textView = (TextView) view.findViewById(R.id.child_text);
        ItemCategory ic = categories.get(groupPosition);
        String category = ic.getName();
        // Music rows fall back to the sync info text; any row that later branches don't overwrite
        // keeps this text or the empty string.
        if (category.equalsIgnoreCase("music.sync") && musicSyncing) {
            item = context.getString(R.string.music_sync_info);
        } else {
            item = "";
        }
        // Child 0 is the header row, which carries summary and error text rather than an item.
        if (childPosition == 0) {
            // A missing stop reason reads as 0, which getErrorMessage maps to the generic error
            // text.
            int errorIndex = restorePrefs.getInt("TRANSFER_STOP_REASON", 0);
            if ("application_shortcuts.sync".equalsIgnoreCase(category)) {
                item = getErrorMessage(errorIndex);
            } else if (TransferConstants.SETTINGS_CATEGORIES.containsKey(category)) {
                ItemCategory item3 = (ItemCategory) getGroup(groupPosition);
                if (item3.getName().equals("settings_restore_failed")) {
                    item = context.getString(R.string.settings_restore_failed_message);
                } else if (item3.getName().equals("custom_restore_settings")) {
                    item = customSettingsMessage;
                } else {
                    String group = callback.getCategoryLabel(item3.getName());
                    if(group != null && group.contains("Set")){
                        // Whenever the label contains "Set" anywhere, its last four characters are
                        // cut; for example, a 12-character label keeps its first 8.
                        group = group.substring(0, group.length()-4);
                    }
                    item = context.getString(R.string.settings_category_format, group);
                }
            } else if (restoring && ic.getTotalFiles() != ic.getCompletedFiles()) {
                ItemCategory item1 = (ItemCategory) getGroup(groupPosition);
                item = context.getString(R.string.transferred_count_format, item1.getCompletedFiles(), item1.getTotalFiles());
                TextView errorTv = (TextView) view.findViewById(R.id.child_error_text);
                errorTv.setVisibility(View.VISIBLE);
                errorTv.setText(getErrorMessage(errorIndex));
            }
            // The first item's progress value is treated as a per-item status code; its message
            // replaces any error text set just above. The special-category branch runs only when
            // the category has no items.
            if (restoring && (itemsByCategory.get(category) != null) && (itemsByCategory.get(category).size() > 0)) {
                    int id = itemsByCategory.get(category).get(0).getProgress();
                    int ress = getProperStatusCode(id, errorIndex);
                    if (ress >= 0) {
                        String txt = getErrorMessage(ress);
                        TextView errorTv = (TextView) view.findViewById(R.id.child_error_text);
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(txt);
                    }

            } else if (restoring && (specialCategories.get(category) != null)) {
                // The text view is styled here only when the callback returns a message; otherwise
                // the common setText below still shows the special text.
                item = context.getString(R.string.special_category_message);
                String message = callback.getSpecialCategoryMessage(category);
                if(!TextUtils.isEmpty(message)) {
                    TextView errorTv = (TextView) view.findViewById(R.id.child_error_text);
                    errorTv.setVisibility(View.VISIBLE);
                    errorTv.setText(message);
                    textView.setText(item);
                    textView.setVisibility(View.VISIBLE);
                    textView.setTextColor(Color.BLACK);
                }
            }
        } else {
            // Rows 1 to size map to list index childPosition - 1; later rows map to partial
            // contacts at childPosition - 1 - size. For example, with size 3, childPosition 5
            // reads partial entry 1.
            List<Item> list = itemsByCategory.get(category);
            int size = list != null? list.size() : 0;
            if (childPosition > size) {
                if (isContactsPartial(category)) {
                    List<IPIMPartiallyTransferredItem> partialItems = RestoreManager.getPartiallyTransferredItems();
                    IPIMPartiallyTransferredItem partial = partialItems.get(childPosition - 1 - size);
                    String name = partial.getDisplayName();
                    item = viewGroup.getResources().getString(R.string.partial_contact_format, name);
                    for (IPIMNotTransferredField field : partial.getNotTransferredFields()) {
                        String fieldName = field.getField().name();
                        // Enum names are lowercased with underscores turned into spaces, so a
                        // constant named HOME_PHONE would read "home phone".
                        String fieldType = field.getType().name().toLowerCase().replace("_", " ");
                        item += viewGroup.getResources().getString(R.string.partial_contact_field_format, fieldName, fieldType);
                    }

                }
            } else {
                Item value = list.get(childPosition - 1);
                // Only the file name is shown, taken from the item's path through the FileFactory.
                item = fileFactory.create(value.getPath()).getName();
            }
        }

        textView.setText(item);
        // Slashes are replaced with a spoken word in the content description so screen readers
        // read paths aloud.
        if (item != null && item.contains("/")) {
            textView.setContentDescription(item.replaceAll("/", context.getString(R.string.content_description_slash)));
        }
        // Item and partial rows are forced to black; the header keeps the layout's colour unless
        // the special branch set it.
        if (childPosition > 0) {
            textView.setTextColor(Color.BLACK);
        }
        return view;

    }

    /**
     * Codes 205 and 225 map to a lost-connection message, and 209 and 211 each have their own
     * text. Every other code, including 207 from getProperStatusCode and the default 0, gets the
     * generic message.
     */
    private String getErrorMessage(int errorCode) {
        String res = "";
        switch (errorCode) {

            case 200:
                res = context.getString(R.string.error_generic);
                break;
            case 201:
                res = context.getString(R.string.error_generic);
                break;
            case 202:
                res = context.getString(R.string.error_generic);
                break;
            case 203:
                res = context.getString(R.string.error_generic);
                break;
            case 206:
                res = context.getString(R.string.error_generic);
                break;
            case 205:
            case 225:
                res = context.getString(R.string.error_connection_lost);
                break;
            case 209:
                res = context.getString(R.string.error_code_209);
                break;
            case 211:
                res = context.getString(R.string.error_code_211);
                break;
            default:
                res = context.getString(R.string.error_generic);
                break;
        }
        return res;
    }

    /**
     * Maps an item's HTTP request status to a message code: not found, gone and internal error
     * give 209, unauthorized gives 207, and anything else keeps the stored stop reason.
     */
    private int getProperStatusCode(int itemReason, int genericReason) {
        int statusCode = genericReason;
        if (HttpStatus.NOT_FOUND.getRequestStatus() == itemReason) {
            statusCode = 209;
        } else if (HttpStatus.GONE.getRequestStatus() == itemReason) {
            statusCode = 209;
        } else if (HttpStatus.INTERNAL_ERROR.getRequestStatus() == itemReason) {
            statusCode = 209;
        } else if (HttpStatus.UNAUTHORIZED.getRequestStatus() == itemReason) {
            statusCode = 207;
        }
        return statusCode;

    }

    @Override
    public int getChildrenCount(int position) {
        ItemCategory category = categories.get(position);
        int count = 0;
        boolean hasHeader = false;
        if (category.getErrorFiles() > 0 || (category.getName().equalsIgnoreCase(
                "custom_restore_settings") && !TextUtils.isEmpty(customSettingsMessage))) {
            ++count;
            hasHeader = true;
        }
        List<Item> items = itemsByCategory.get(category.getName());
        if (items != null && !items.isEmpty()) {
            count += items.size();
        }
        if (isContactsPartial(category.getName())) {
            count += RestoreManager.getPartiallyTransferredCount();
        }

        if(specialCategories.containsKey(category.getName())) {
            count = 1;
            hasHeader = false;
        }

        if(items != null && items.size() > 0 && !hasHeader){
            ++count;
        }

        if(category.getName().equalsIgnoreCase("music.sync") && musicSyncing){
            ++count;
        }

        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No child objects or stable ids are exposed; rows are built from positions alone, which
        // matches hasStableIds returning false.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, final ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.content_summary_group_item, null);
        }
        final ItemCategory category = (ItemCategory) getGroup(groupPosition);
        final String categoryName = category.getName();
        String categoryText;

        final ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);

        boolean hasChildren = false;

        List<Item> items = itemsByCategory.get(categoryName);
        if (items != null && !items.isEmpty()) {
            // Items present, error files, or a special category make the group expandable,
            // mirroring getChildrenCount.
            hasChildren = (hasChildren | (items != null && items.size() > 0));
        }
        if (!specialCategories.containsKey(categoryName) && category.getErrorFiles() == 0 && !hasChildren) {
            hasChildren = false;
        } else {
            hasChildren = true;
        }

        if(category.getName().equalsIgnoreCase("music.sync") && musicSyncing){
            hasChildren = true;
        }

        if (categoryName.equalsIgnoreCase("custom_restore_settings") && !TextUtils.isEmpty(customSettingsMessage)) {
            hasChildren = true;
        }

        if (indicator != null) {
            indicator.setImageResource(isExpanded ? R.drawable.ic_group_expanded : R.drawable.ic_group_collapsed);
            // INVISIBLE rather than GONE keeps the indicator's space, so labels stay aligned
            // whether or not a group has children.
            indicator.setVisibility(hasChildren ? View.VISIBLE : View.INVISIBLE);
        }

        // Settings and shortcut groups show only the label. A finished contacts transfer shows
        // maxProgress as its count, and the rest show completed files.
        if (TransferConstants.SETTINGS_CATEGORIES.containsKey(categoryName) || "application_shortcuts.sync".equalsIgnoreCase(categoryName)) {
            categoryText = callback.getCategoryLabel(categoryName);
        } else if (specialCategories.containsKey(categoryName)) {
            categoryText = String.valueOf(category.getCompletedFiles()) + " " + callback.getCategoryLabel(categoryName);
        } else if ("contacts.sync".equalsIgnoreCase(categoryName) && ContentSummaryAdapter.maxProgress == progress) {
            categoryText = String.valueOf(ContentSummaryAdapter.maxProgress) + " " + callback.getCategoryLabel(categoryName);
        } else {
            categoryText = String.valueOf(category.getCompletedFiles()) + " " + callback.getCategoryLabel(categoryName);
        }

        if (isContactsPartial(categoryName)) {
            int contactsPartial = RestoreManager.getPartiallyTransferredCount();
            if (contactsPartial > 0) {
                categoryText += context.getString(R.string.partial_contacts_suffix, contactsPartial);
            }
        }

        ImageView rightIconPending = (ImageView) convertView.findViewById(R.id.right_icon_pending);
        // The field is overwritten on each bind, so it always points to the bar of the group drawn
        // most recently.
        progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        boolean isUpdated = false;
        // A live progress bar is shown only for the current countable, non-special category. For
        // example, progress 40 with max 120 shows "40/120" and the label until restore has ended.
        if (currentCategory != null && currentCategory.equalsIgnoreCase(categoryName) && currentCategory != null
                && isCountableCategory(currentCategory) && !specialCategories.containsKey(categoryName)) {
            // maxProgress is static, so filling it from this category's total also affects every
            // later bind.
            if (maxProgress == 0) {
                maxProgress = category.getTotalFiles();
            }
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            // isUpdated stays true while progress is short of the maximum; it hides the status
            // icons and selects the category icon variant.
            isUpdated = (progress == maxProgress)? false: true;
            if (isUpdated && !isRestoreEnded()) {
                categoryText = String.format("%d/%d %s", progress, maxProgress, callback.getCategoryLabel(categoryName));
                rightIconPending.setVisibility(View.GONE);
            }
        } else {
            // Every other group shows a full bar.
            progressBar.setMax(100);
            progressBar.setProgress(100);
            rightIconPending.setVisibility(View.GONE);
        }

        // Status is stored per category name and defaults to "NA"; "pending" on a countable,
        // non-special category hides the bar and icons in favour of the pending indicator.
        String updatePendingStatus = (context.getSharedPreferences("RESTORE_PREF_CATEGORY_STATUS", Context.MODE_PRIVATE)).getString(
                categoryName, "NA");
        if (isCountableCategory(categoryName) && updatePendingStatus.equalsIgnoreCase("pending") && !specialCategories.containsKey(categoryName)) {
            progressBar.setVisibility(View.INVISIBLE);
            ImageView rightIconRetry = (ImageView) convertView.findViewById(R.id.right_icon_retry);
            rightIconRetry.setVisibility(View.INVISIBLE);
            ImageView rightIcon2 = (ImageView) convertView.findViewById(R.id.right_icon_category);
            rightIcon2.setVisibility(View.INVISIBLE);
            if (rightIconPending != null) {
                // On API 24 and later the looping pending animation is used; the cast relies on
                // the resource being an animation drawable. Older versions get a static icon.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    rightIconPending.setBackgroundResource(R.drawable.pending_animation);
                    AnimationDrawable animation = (AnimationDrawable) rightIconPending.getBackground();
                    animation.setOneShot(false);
                    animation.start();
                } else {
                    rightIconPending.setBackgroundResource(R.drawable.ic_pending);
                }
                rightIconPending.setVisibility(View.VISIBLE);

            }

        } else {
            // Music shows the warning icon while syncing, and only when the icon id is non-zero
            // and no live progress is running.
            if(category.getName().equalsIgnoreCase("music.sync") && musicSyncing){
                ImageView rightIconRetry = (ImageView) convertView.findViewById(R.id.right_icon_retry);
                int musicImage = callback.getWarningIcon();
                if(musicImage != 0 && !isUpdated){
                    rightIconRetry.setVisibility(View.VISIBLE);
                }else{
                    rightIconRetry.setVisibility(View.INVISIBLE);
                }
                rightIconRetry.setImageResource(musicImage);
            }else {
                ImageView rightIconRetry = (ImageView) convertView.findViewById(R.id.right_icon_retry);
                int categoryIcon = 0;
                // Icon choice: error files, or nothing completed out of a non-zero total, gives
                // warning; a special category during restore gives warning; all completed gives
                // success; anything else gives warning. For example, 5 of 5 completed with no
                // errors gives success, and 3 of 5 gives warning.
                if(category.getErrorFiles() > 0
                        || (category.getCompletedFiles() == 0 && category.getTotalFiles() > 0)){
                    categoryIcon = callback.getWarningIcon();
                }else if(restoring && specialCategories != null && specialCategories.get(category.getName()) != null){
                    categoryIcon = callback.getWarningIcon();
                }else if(category.getTotalFiles() == category.getCompletedFiles()){
                    categoryIcon = callback.getSuccessIcon();
                }else{
                    categoryIcon = callback.getWarningIcon();
                }

                if(categoryIcon != 0 && !isUpdated){
                    rightIconRetry.setVisibility(View.VISIBLE);
                }else{
                    rightIconRetry.setVisibility(View.INVISIBLE);
                }
                rightIconRetry.setImageResource(categoryIcon);
            }

            ImageView rightIcon2 = (ImageView) convertView.findViewById(R.id.right_icon_category);
            // The category icon may differ while progress is live, since isUpdated is passed
            // through.
            int categoryIcon = category != null && category.getName() != null? callback.getCategoryIcon(category.getName(), isUpdated): 0;
            rightIcon2.setImageResource(categoryIcon);
            rightIcon2.setVisibility(View.VISIBLE);
            rightIconPending.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        TextView label = (TextView) convertView.findViewById(R.id.group_label);
        label.setText(categoryText);
        // The restore-ended flag is reported to the callback on every group bind, not only when it
        // changes.
        boolean rEnded = isRestoreEnded();
        callback.onRestoreStatus(rEnded);


        return convertView;
    }

    /**
     * Only messages, call logs and contacts carry live counts; the comparison is case-sensitive,
     * unlike most name checks in this adapter.
     */
    private static boolean isCountableCategory(final String category) {
        return ((category != null) && (category.equals("messages.sync") || category.equals("calllogs.sync") || category
                .equals("contacts.sync")));
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Affects child count, child text and group expandability; it does not refresh the list
     * itself.
     */
    public final void setCustomSettingsMessage(String settingsMessage) {
        this.customSettingsMessage = settingsMessage;
    }

    /**
     * Stored in static fields, so the values are shared across all instances.
     */
    public static void setStatusText(String status, String detail) {
        statusText = status;
        statusDetail = detail;
    }

    /**
     * True only when "restore_end" is "YES" in any case; a missing value defaults to "NO" and
     * gives false.
     */
    private boolean isRestoreEnded() {
        Context context = this.context;
        String statusGroup = "RESTORE_PREF_CATEGORY_STATUS";
        final boolean result;
        final String restoreEnd = context.getSharedPreferences(statusGroup, Context.MODE_PRIVATE).getString("restore_end",
                "NO");

        if (restoreEnd.equalsIgnoreCase("YES")) {
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    /**
     * Changes child count, child text and group icons for "music.sync"; the caller must refresh
     * the list.
     */
    public final void setMusicSyncing(final boolean value) {
        this.musicSyncing = value;
    }
}
