/*
 * Background task that builds the adapter for the summary list. doInBackground converts the
 * transfer's categories, drops filtered and hidden ones, and keys the rest by name, so a repeated
 * name keeps only its last category. It registers each kept name with the activity, then combines
 * permission categories with the kept ones, sorts them by the configured order and creates the
 * adapter with the category statuses. onPostExecute installs the returned adapter on categoryList.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.ContentSummaryAdapter;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AbstractTransferSummaryActivity$1 extends AsyncTask
{
  final AbstractTransferSummaryActivity activity;

  AbstractTransferSummaryActivity$1(AbstractTransferSummaryActivity activity, Log log)
  {
    super(log);
    this.activity = activity;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    this.activity.categoryList.setAdapter((ContentSummaryAdapter)result);
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    if (this.activity.mMobileContentTransfer != null)
    {
      List categories = this.activity.mMobileContentTransferUtils.toItemCategories(this.activity.mMobileContentTransfer.getTransferCategories());
      Map categoryMap = new HashMap();
      Iterator iterator = categories.iterator();
      while (iterator.hasNext())
      {
        ItemCategory category = (ItemCategory)iterator.next();
        // A category is skipped when the filter value equals the match value (ignoring case) and
        // the name is a filtered category, or whenever isHiddenCategory returns true.
        if (((this.activity.getString(R.string.summary_filter_value).equalsIgnoreCase(this.activity.getString(R.string.summary_filter_match))) && (MobileContentTransferUtils.isFilteredCategory(category.getName()))) || (AbstractTransferSummaryActivity.isHiddenCategory(category)))
          continue;
        categoryMap.put(category.getName(), category);
        // Called for each kept category, so a repeated name is registered more than once.
        this.activity.registerCategory(category.getName());
      }
      // The converted list is reused: it is cleared, then refilled with permission categories
      // followed by the kept categories.
      categories.clear();
      categories.addAll(this.activity.mPermissionHelper.getPermissionCategories());
      categories.addAll(categoryMap.values());
      // Names missing from the order all get the same index, and Collections.sort is stable, so
      // such categories keep their relative order from the refill.
      Collections.sort(categories, new AbstractTransferSummaryActivity$MCTItemCategorySortComparator(this.activity, (byte)0));
      // Stored on the activity as well as returned, so the preference listener and refresh paths
      // can reach it.
      this.activity.adapter = this.activity.createAdapter(categories, this.activity.mMobileContentTransfer.getCategoryStatuses());
      // Music syncing is set only when the source reports the iOS os name (compared ignoring case)
      // and the resource flag is on.
      if ((ContentTransferBaseActivity.sourceInfo != null) && (ContentTransferBaseActivity.sourceInfo.getOs().equalsIgnoreCase(SourceInfo$Os.ios.toString())) && (this.activity.getResources().getBoolean(R.bool.show_ios_music_subscription)))
        this.activity.adapter.setMusicSyncing(ContentTransferBaseActivity.sourceInfo.isMusicSubscriptionAvailable());
      if (this.activity.getResources().getBoolean(R.bool.show_settings_category_list))
        this.activity.adapter.setCustomSettingsMessage(this.activity.buildCategoryNamesText());
    }
    // With no transfer object nothing is built, and whatever adapter the activity already holds,
    // possibly null, is returned and installed.
    return this.activity.adapter;
  }
}
