/*
 * Adapter callback that supplies the summary list with icons, labels and special-category messages
 * from the activity's resources. It also forwards the adapter's restore-status reports to
 * updateScreenHeader, which sets the header, refreshes the views and disables the action button.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.ContentSummaryAdapter$Callback;

class AbstractTransferSummaryActivity$2
  implements ContentSummaryAdapter$Callback
{
  final AbstractTransferSummaryActivity activity;

  AbstractTransferSummaryActivity$2(AbstractTransferSummaryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getSuccessIcon()
  {
    return R.drawable.category_icon;
  }

  @Override
  public final int getWarningIcon()
  {
    return R.drawable.category_alt_icon;
  }

  @Override
  public final String getSpecialCategoryMessage(String category)
  {
    // Built as the prefix formatted with the product name, a space, the category title, then the
    // suffix formatted with the title again.
    return this.activity.getResources().getString(R.string.category_summary_prefix, new Object[] { this.activity.getString(R.string.product_name) }) + " " + this.activity.getCategoryTitle(category) + this.activity.getResources().getString(R.string.category_summary_suffix, new Object[] { this.activity.getCategoryTitle(category) });
  }

  @Override
  public final int getCategoryIcon(String category, boolean updated)
  {
    // An updated category gets the small icon, and any other category the regular one.
    if (updated)
      return this.activity.getCategoryIconSmall(category);
    return this.activity.getCategoryIcon(category);
  }

  @Override
  public final String getCategoryLabel(String category)
  {
    return this.activity.getCategoryTitle(category);
  }

  @Override
  public final void onRestoreStatus(boolean finished)
  {
    this.activity.updateScreenHeader(finished);
  }
}
