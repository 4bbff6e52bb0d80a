/*
 * End screen of a cloud restore. It gives the shared transfer-end screen its log tag and fills the
 * title, icon and message views from resources.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;

public class ContentRestoreEndActivity
  extends AbstractContentTransferEndActivity
{
  @Override
  protected final Object getLogTag()
  {
    return "MCT_ExitRetore";
  }
  
  @Override
  protected final void setUpViews()
  {
    titleView.setText(R.string.q);
    iconView.setImageResource(R.drawable.C);
    messageView.setText(R.string.p);
  }
}
