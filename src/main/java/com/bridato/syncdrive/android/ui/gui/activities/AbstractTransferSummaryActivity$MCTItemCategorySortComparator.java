/*
 * Orders item categories by their index in the activity's categoryOrder list. A null category or a
 * null name compares as an empty name, and when no order is loaded every pair compares equal.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.p2p.containers.ItemCategory;

import java.util.Comparator;

class AbstractTransferSummaryActivity$MCTItemCategorySortComparator
  implements Comparator
{
  final AbstractTransferSummaryActivity activity;

  private AbstractTransferSummaryActivity$MCTItemCategorySortComparator(AbstractTransferSummaryActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor.
   */
  AbstractTransferSummaryActivity$MCTItemCategorySortComparator(AbstractTransferSummaryActivity activity, byte ignored)
  {
    this(activity);
  }

  @Override
  public int compare(Object first, Object second)
  {
    ItemCategory firstCategory = (ItemCategory)first;
    ItemCategory secondCategory = (ItemCategory)second;
    String firstName = firstCategory != null ? firstCategory.getName() : "";
    String secondName = secondCategory != null ? secondCategory.getName() : "";
    if (firstName == null)
      firstName = "";
    if (secondName == null)
      secondName = "";
    // categories follow their position in the configured category order
    if (this.activity.categoryOrder == null)
      return 0;
    // Names missing from the order get index -1, so they sort before every listed name. Example:
    // with order [a, b], comparing b with x gives 1 - (-1) = 2, so x comes first.
    return this.activity.categoryOrder.indexOf(firstName) - this.activity.categoryOrder.indexOf(secondName);
  }
}
