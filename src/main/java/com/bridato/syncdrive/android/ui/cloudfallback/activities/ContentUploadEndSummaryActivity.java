/*
 * Summary screen shown after a cloud upload, built on AbstractTransferSummaryActivity with layout
 * R.layout.n. initViews sets two texts after the base setup. When an action bar exists, onCreate
 * looks up a title view in the window decor, then fills and shows it if found. Clicks on the
 * action button open the home screen.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

/**
 * Summary screen after a cloud upload. Its R.id.action_button button opens the home screen.
 */
public class ContentUploadEndSummaryActivity
  extends AbstractTransferSummaryActivity
{
  @Override
  protected final Object getLogTag()
  {
    return "MCT_CloudUploadSummary";
  }
  
  @Override
  protected final int getLayoutResId()
  {
    return R.layout.n;
  }
  
  @Override
  protected final void initViews()
  {
    super.initViews();
    ((TextView)findViewById(R.id.aY)).setText(R.string.O);
    ((TextView)findViewById(R.id.action_button)).setText(R.string.af);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without an action bar, or if the decor has no R.id.y view, the title is left unchanged.
    if (getSupportActionBar() != null)
    {
      TextView titleView = (TextView)getWindow().getDecorView().findViewById(R.id.y);
      if (titleView != null)
      {
        titleView.setText(R.string.P);
        titleView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @Override
  public void onClick(View v)
  {
    // Only R.id.action_button reacts. Other clicks are ignored and are not passed to the superclass.
    if (v.getId() == R.id.action_button) {
      SyncDrive.openHomeScreen(this);
    }
  }
}
