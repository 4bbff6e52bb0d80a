/*
 * Preference listener that copies each changed per-category status string into
 * ContentSummaryAdapter's status text and redraws the list. A removed key reads as "NA". Changes
 * that arrive before the adapter exists are dropped without being stored.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.SharedPreferences;

import com.minonia.mct.ui.adapters.ContentSummaryAdapter;

class AbstractTransferSummaryActivity$3
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final AbstractTransferSummaryActivity activity;

  AbstractTransferSummaryActivity$3(AbstractTransferSummaryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    String status = preferences.getString(key, "NA");
    if (this.activity.adapter != null)
    {
      ContentSummaryAdapter.setStatusText(key, status);
      this.activity.adapter.notifyDataSetChanged();
    }
  }
}
